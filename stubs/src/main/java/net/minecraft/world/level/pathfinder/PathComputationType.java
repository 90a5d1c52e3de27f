// Stand-in for Minecraft's net.minecraft.world.level.pathfinder.PathComputationType (the host is not served here).
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
