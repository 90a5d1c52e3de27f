// Stand-in for Minecraft's net.minecraft.world.level.levelgen.FlatLevelSource (the host is not served here).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

// The same column everywhere: layers[i] is the block at minY + i, air above the last layer.
public class FlatLevelSource extends ChunkGenerator {
    private final int minY;
    private final BlockState[] layers;

    public FlatLevelSource(BiomeSource biomeSource, int minY, BlockState[] layers) {
        super(biomeSource);
        this.minY = minY;
        this.layers = layers.clone();
    }

    // getBaseHeight: one above the highest layer the heightmap type counts.
    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        for (int i = layers.length - 1; i >= 0; i--) {
            if (type.m_64299_().test(layers[i])) return minY + i + 1;
        }
        return heights.m_141937_();
    }

    // getBaseColumn
    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        return new NoiseColumn(minY, layers.clone());
    }
}
