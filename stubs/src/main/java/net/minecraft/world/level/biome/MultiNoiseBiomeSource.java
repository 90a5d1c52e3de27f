// Stand-in for Minecraft's net.minecraft.world.level.biome.MultiNoiseBiomeSource (the host is not served here).
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;

// The host picks the biome nearest to the climate its noise gives at each point; the stand-in lays
// a coarse pattern instead: squares of CELL x CELL blocks, each one of the biomes, hashed from the
// seed (the same at every height).
public class MultiNoiseBiomeSource extends BiomeSource {
    public static final int CELL = 128;
    private final List<Holder<Biome>> biomes;

    public MultiNoiseBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = List.copyOf(biomes);
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long cx = Math.floorDiv(quartX << 2, CELL), cz = Math.floorDiv(quartZ << 2, CELL);
        long h = sampler.seed() ^ cx * 0x9E3779B97F4A7C15L ^ cz * 0xC2B2AE3D27D4EB4FL;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return biomes.get((int) Math.floorMod(h ^ (h >>> 31), biomes.size()));
    }

    @Override
    public Set<Holder<Biome>> m_207840_() {
        return new LinkedHashSet<>(biomes);
    }
}
