// Stand-in for Minecraft's net.minecraft.world.level.biome.Biomes (the host is not served here).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public abstract class Biomes {
    public static final ResourceKey<Biome> f_48162_ = register("small_end_islands");
    public static final ResourceKey<Biome> f_48165_ = register("end_barrens");

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }
}
