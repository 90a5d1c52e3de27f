// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer (the host is not served here).
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
