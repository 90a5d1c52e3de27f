// Stand-in for Minecraft's net.minecraft.world.level.levelgen.presets.WorldPreset (the host is not served here).
package net.minecraft.world.level.levelgen.presets;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private final Map<ResourceKey<LevelStem>, LevelStem> dimensions;

    public WorldPreset(Map<ResourceKey<LevelStem>, LevelStem> dimensions) {
        this.dimensions = dimensions;
    }

    // createWorldDimensions
    public WorldDimensions m_247748_() {
        // Keeps the given map's order; the host puts overworld, nether and end first.
        return new WorldDimensions(Collections.unmodifiableMap(new LinkedHashMap<>(dimensions)));
    }
}
