// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    // tick: with nothing to look at, the head turns back to the body, 10 degrees a tick.
    public void m_8128_() {
        f_24937_.f_20885_ = Mth.m_14148_(f_24937_.f_20885_, f_24937_.f_20883_, 10.0F);
        f_24937_.f_20885_ = f_24937_.f_20883_ + Mth.m_14036_(Mth.m_14177_(f_24937_.f_20885_ - f_24937_.f_20883_), -75.0F, 75.0F);
    }
}
