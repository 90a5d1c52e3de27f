// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.LookControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;

    public LookControl(Mob mob) {
        this.f_24937_ = mob;
    }

    public void m_8128_() { }
}
