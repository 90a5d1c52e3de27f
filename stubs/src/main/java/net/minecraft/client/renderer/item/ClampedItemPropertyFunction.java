// Stand-in for Minecraft's net.minecraft.client.renderer.item.ClampedItemPropertyFunction (the host is not served here).
package net.minecraft.client.renderer.item;

public interface ClampedItemPropertyFunction {
}
