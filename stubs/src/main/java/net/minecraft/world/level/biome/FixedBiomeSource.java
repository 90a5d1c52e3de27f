// Stand-in for Minecraft's net.minecraft.world.level.biome.FixedBiomeSource (the host is not served here).
package net.minecraft.world.level.biome;

import java.util.Set;

import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biome;
    }

    @Override
    public Set<Holder<Biome>> m_207840_() {
        return Set.of(biome);
    }
}
