// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    private boolean moveTo, jumping;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    // setWantedPosition: walk toward the point at this multiple of the movement speed (this tick).
    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.moveTo = true;
    }

    // tick: with a wanted position the mob turns toward it (90 degrees a tick at most), walks, and
    // jumps when the point is higher than a step and close by; with none it stands.
    public void m_8126_() {
        if (jumping) {
            f_24974_.m_6862_(false);
            jumping = false;
        }
        if (!moveTo) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        moveTo = false;
        double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float turn = Mth.m_14036_(Mth.m_14177_(yaw - f_24974_.m_146908_()), -90.0F, 90.0F);
        f_24974_.m_146922_(f_24974_.m_146908_() + turn);
        f_24974_.m_7910_((float) (f_24978_ * f_24974_.m_21133_(Attributes.f_22279_)));
        if (dy > f_24974_.m_274421_() && dx * dx + dz * dz < Math.max(1.0F, f_24974_.m_20205_())) {
            f_24974_.m_6862_(true);
            jumping = true;
        }
    }
}
