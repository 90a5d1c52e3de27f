// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (the host is not served here).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only eleven biome keys are declared here; Minecraft's class holds a key for every built-in
 * biome.
 */
public abstract class Biomes {
    public static final ResourceKey<Biome> f_48162_ = register("small_end_islands");
    public static final ResourceKey<Biome> f_48165_ = register("end_barrens");
    // The biomes of the stand-in's plain levels.
    public static final ResourceKey<Biome> f_48202_ = register("plains");
    public static final ResourceKey<Biome> f_48209_ = register("nether_wastes");
    public static final ResourceKey<Biome> f_48210_ = register("the_end");
    public static final ResourceKey<Biome> f_48199_ = register("soul_sand_valley");
    public static final ResourceKey<Biome> f_48200_ = register("crimson_forest");
    public static final ResourceKey<Biome> f_48201_ = register("warped_forest");
    public static final ResourceKey<Biome> f_48175_ = register("basalt_deltas");
    public static final ResourceKey<Biome> f_48163_ = register("end_midlands");
    public static final ResourceKey<Biome> f_48164_ = register("end_highlands");

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }
}
