// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.MoveControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob f_24974_;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    // tick: with no wanted position (nothing here asks for one) the mob stands: no forward input.
    public void m_8126_() {
        f_24974_.f_20902_ = 0.0F;
    }
}
