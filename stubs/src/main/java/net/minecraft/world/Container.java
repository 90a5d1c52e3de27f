// Stand-in for Minecraft's net.minecraft.world.Container (the host is not served here).
package net.minecraft.world;

public interface Container {
}
