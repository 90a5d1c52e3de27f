// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the host is not served here).
package net.minecraft.world.item;

public interface TooltipFlag {
}
