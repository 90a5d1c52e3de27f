// Stand-in for Minecraft's net.minecraft.world.entity.player.Abilities (the host is not served here).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;        // invulnerable
    public boolean f_35935_;        // flying
    public boolean f_35936_;        // may fly
    public boolean f_35937_;        // instabuild
    public boolean f_35938_ = true; // may build
    private float flyingSpeed = 0.05F;

    public float m_35942_() { return flyingSpeed; }
}
