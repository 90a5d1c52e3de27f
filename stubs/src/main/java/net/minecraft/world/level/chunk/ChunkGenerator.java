// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (the host is not served here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }

    // getBaseHeight
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random);

    // getBaseColumn
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random);
}
