// Stand-in for Minecraft's net.minecraft.world.level.BaseSpawner (the host is not served here).
package net.minecraft.world.level;

public abstract class BaseSpawner {
}
