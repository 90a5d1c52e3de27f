// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (the host is not served here).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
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

    // fillFromNoise: the chunk's base terrain, column by column (the host fills it from its noise).
    public void fillFromNoise(ChunkAccess chunk, RandomState random) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                NoiseColumn column = m_214184_(x0 + dx, z0 + dz, chunk, random);
                for (int y = chunk.m_141937_(); y < chunk.m_151558_(); y++) {
                    BlockState state = column.m_183556_(y);
                    if (!state.m_60795_()) chunk.m_183278_(chunk.m_151564_(y)).m_62986_(dx, y & 15, dz, state);
                }
            }
        }
    }
}
