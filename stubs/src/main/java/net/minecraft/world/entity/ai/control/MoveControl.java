// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    private double wantedX, wantedY, wantedZ, speedModifier;
    private boolean moving;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    // setWantedPosition
    public void m_6849_(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        moving = true;
    }

    // tick: a wanted position turns the mob toward it and sets its speed once; otherwise it stands.
    public void m_8126_() {
        if (!moving) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        moving = false;
        double dx = wantedX - f_24974_.m_20185_(), dy = wantedY - f_24974_.m_20186_(), dz = wantedZ - f_24974_.m_20189_();
        if (dx * dx + dy * dy + dz * dz < 2.5000003E-7) {
            f_24974_.f_20902_ = 0.0F;
            return;
        }
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        f_24974_.m_146922_(Mth.m_14148_(f_24974_.m_146908_(), yaw, 90.0F));
        f_24974_.m_7910_((float) (speedModifier * f_24974_.m_21133_(Attributes.f_22279_)));
    }
}
