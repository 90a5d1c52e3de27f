// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (the host is not served here).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = m_118093_(0, 10);
    public static final int f_118083_ = NO_OVERLAY;

    public static int m_118093_(int u, int v) {
        return u | v << 16;
    }
}
