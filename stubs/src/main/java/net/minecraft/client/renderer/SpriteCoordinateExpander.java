// Stand-in for Minecraft's net.minecraft.client.renderer.SpriteCoordinateExpander (the host is not served here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Passes vertices on, mapping their UVs into a sprite's region of the atlas. */
public class SpriteCoordinateExpander implements VertexConsumer {
    private final VertexConsumer delegate;
    private final TextureAtlasSprite sprite;

    public SpriteCoordinateExpander(VertexConsumer delegate, TextureAtlasSprite sprite) {
        this.delegate = delegate;
        this.sprite = sprite;
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { delegate.m_5483_(x, y, z); return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { delegate.m_6122_(r, g, b, a); return this; }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        delegate.m_7421_(sprite.m_118409_() + (sprite.m_118410_() - sprite.m_118409_()) * u,
                sprite.m_118411_() + (sprite.m_118412_() - sprite.m_118411_()) * v);
        return this;
    }

    @Override public VertexConsumer m_7122_(int u, int v) { delegate.m_7122_(u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { delegate.m_7120_(u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { delegate.m_5601_(x, y, z); return this; }
    @Override public void m_5752_() { delegate.m_5752_(); }
}
