// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (the host is not served here).
package net.minecraft.core.particles;

public class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
}
