// Stand-in for Minecraft's net.minecraft.world.level.dimension.LevelStem (the host is not served here).
package net.minecraft.world.level.dimension;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkGenerator;

// The host holds the dimension type through the registry; here it is held directly.
public record LevelStem(DimensionType type, ChunkGenerator generator) {
    public static final ResourceKey<LevelStem> f_63971_ = key("overworld");
    public static final ResourceKey<LevelStem> f_63972_ = key("the_nether");
    public static final ResourceKey<LevelStem> f_63973_ = key("the_end");

    private static ResourceKey<LevelStem> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation(name));
    }
}
