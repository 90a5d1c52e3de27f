// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (the host is not served here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
