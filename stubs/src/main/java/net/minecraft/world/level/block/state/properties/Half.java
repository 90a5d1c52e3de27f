// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Half (the host is not served here).
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
