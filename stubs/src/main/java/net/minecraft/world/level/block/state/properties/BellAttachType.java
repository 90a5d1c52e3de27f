// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.BellAttachType (the host is not served here).
package net.minecraft.world.level.block.state.properties;

public enum BellAttachType {
    FLOOR, CEILING, SINGLE_WALL, DOUBLE_WALL
}
