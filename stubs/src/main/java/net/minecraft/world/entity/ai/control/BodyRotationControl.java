// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.BodyRotationControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    // clientTick: a moving mob's body faces its yaw; a standing one keeps its body within 75
    // degrees of its head.
    public void m_8121_() {
        double dx = mob.m_20185_() - mob.f_19854_, dz = mob.m_20189_() - mob.f_19856_;
        if (dx * dx + dz * dz > 2.5000003E-7) {
            mob.f_20883_ = mob.m_146908_();
            mob.f_20885_ = mob.f_20883_ + Mth.m_14036_(Mth.m_14177_(mob.f_20885_ - mob.f_20883_), -75.0F, 75.0F);
        } else {
            mob.f_20883_ = mob.f_20885_ - Mth.m_14036_(Mth.m_14177_(mob.f_20885_ - mob.f_20883_), -75.0F, 75.0F);
        }
    }
}
