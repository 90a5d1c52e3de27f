// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource (the host is not served here).
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    // getNoiseBiome, in quart (4-block) coordinates
    public abstract Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    // possibleBiomes: every biome this source can give.
    public abstract Set<Holder<Biome>> m_207840_();
}
