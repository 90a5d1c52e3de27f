// Stand-in for Minecraft's net.minecraft.world.entity.ai.control.BodyRotationControl (the host is not served here).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    public void m_8121_() { }
}
