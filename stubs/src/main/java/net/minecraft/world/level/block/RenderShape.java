// Stand-in for Minecraft's net.minecraft.world.level.block.RenderShape (the host is not served here).
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
