// Stand-in for blaze3d's com.mojang.blaze3d.vertex.BufferBuilder (the host is not served here).
package com.mojang.blaze3d.vertex;

import javax.annotation.Nullable;

/** Collects vertices and counts them; nothing is uploaded or drawn. */
public class BufferBuilder implements VertexConsumer {
    private boolean building;
    @Nullable private VertexFormat.Mode mode;
    @Nullable private VertexFormat format;
    private int vertices;

    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        RenderedBuffer out = new RenderedBuffer(mode, format, vertices);
        vertices = 0;
        return out;
    }

    public boolean m_85732_() { return building; }

    /**
     * Element values are dropped rather than written into a buffer.
     */
    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    /**
     * This only counts the vertex, whereas the library's version throws unless every element of
     * the format was written first.
     */
    @Override public void m_5752_() { vertices++; }

    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
    }
}
