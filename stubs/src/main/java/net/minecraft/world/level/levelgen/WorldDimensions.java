// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldDimensions (the host is not served here).
package net.minecraft.world.level.levelgen;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

// The host keeps the stems in a registry; a map does here.
public record WorldDimensions(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
}
