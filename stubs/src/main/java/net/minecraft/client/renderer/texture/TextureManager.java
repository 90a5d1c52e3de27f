// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (the host is not served here).
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
