// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType (the host is not served here).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = new ParticleRenderType() {
        @Override
        public void m_6505_(BufferBuilder buffer, TextureManager textures) {
            // Only begins the quad buffer and ignores the texture manager; the game's begin here
            // also binds the particle atlas and sets blending and the depth mask.
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
        }

        @Override
        public void m_6294_(Tesselator tesselator) {
            tesselator.m_85914_();
        }

        @Override
        public String toString() { return "PARTICLE_SHEET_TRANSLUCENT"; }
    };

    void m_6505_(BufferBuilder buffer, TextureManager textures);

    void m_6294_(Tesselator tesselator);
}
