// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (the host is not served here).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    /** Packed light at a position. There is no light engine here, so every position is fully lit. */
    public static int getLightColor(BlockGetter level, BlockPos pos) {
        int sky = 15;
        int block = 15;
        return sky << 20 | block << 4;
    }
}
