// Stand-in for Minecraft's net.minecraft.client.particle.SingleQuadParticle (the host is not served here).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/** A camera-facing quad; drawing writes its four vertices to the consumer. */
public abstract class SingleQuadParticle extends Particle {
    /** quadSize */
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1f * (this.f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;
    }

    public float m_5902_(float partialTick) { return this.f_107663_; }

    protected abstract float m_5970_();

    protected abstract float m_5952_();

    protected abstract float m_5951_();

    protected abstract float m_5950_();

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
    }
}
