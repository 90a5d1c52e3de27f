// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers (the host is not served here).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }

    public MultiBufferSource.BufferSource bufferSource() { return m_110104_(); }
}
