// Stand-in for Minecraft's net.minecraft.world.level.dimension.LevelStem (the host is not served here).
package net.minecraft.world.level.dimension;

import net.minecraft.world.level.chunk.ChunkGenerator;

// The host pairs the generator with a dimension type; dimension types are not modelled here.
public record LevelStem(ChunkGenerator generator) {
}
