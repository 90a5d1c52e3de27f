// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator (the host is not served here).
package net.minecraft.world.level.levelgen;

import javax.annotation.Nullable;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

// The host shapes its terrain from the noise settings' density functions. The stand-in has the
// End's terrain only, plainly: end stone lenses, the main island (radius 96) at the centre and the
// outer islands where TheEndBiomeSource lays them; void everywhere else.
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private static final int MAIN_RADIUS = 96, MAIN_TOP = 60;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    // The end stone at x, z as {bottom, top}, or null over the void.
    @Nullable
    private static int[] span(int x, int z, long seed) {
        double r = Math.sqrt((double) x * x + (double) z * z);
        if (r < MAIN_RADIUS) return lens(r, MAIN_RADIUS, MAIN_TOP, 40);
        TheEndBiomeSource.Island island = TheEndBiomeSource.islandNear(seed, x, z);
        if (island == null) return null;
        double d = Math.sqrt((double) (x - island.x()) * (x - island.x()) + (double) (z - island.z()) * (z - island.z()));
        return d < island.radius() ? lens(d, island.radius(), island.top(), island.radius() * 3 / 5) : null;
    }

    // A lens: a domed top and a deeper keel, both thinning to the rim.
    private static int[] lens(double d, int radius, int top, int depth) {
        double t = 1.0 - (d / radius) * (d / radius);
        int y1 = top + (int) Math.round(3 * t);
        return new int[]{y1 - Math.max(1, (int) Math.round(depth * t)), y1};
    }

    // getBaseHeight: one above the island's top, or the floor over the void.
    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heights, RandomState random) {
        int[] s = span(x, z, random.m_224579_().seed());
        return s == null ? heights.m_141937_() : s[1] + 1;
    }

    // getBaseColumn
    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        BlockState[] column = new BlockState[heights.m_141928_()];
        java.util.Arrays.fill(column, Blocks.f_50016_.m_49966_());
        int[] s = span(x, z, random.m_224579_().seed());
        if (s != null) {
            for (int y = Math.max(s[0], heights.m_141937_()); y <= s[1] && y < heights.m_151558_(); y++) {
                column[y - heights.m_141937_()] = Blocks.f_50259_.m_49966_();
            }
        }
        return new NoiseColumn(heights.m_141937_(), column);
    }

    @Override
    public void fillFromNoise(ChunkAccess chunk, RandomState random) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        BlockState stone = Blocks.f_50259_.m_49966_();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int[] s = span(x0 + dx, z0 + dz, random.m_224579_().seed());
                if (s == null) continue;
                for (int y = Math.max(s[0], chunk.m_141937_()); y <= s[1] && y < chunk.m_151558_(); y++) {
                    chunk.m_183278_(chunk.m_151564_(y)).m_62986_(dx, y & 15, dz, stone);
                }
            }
        }
    }
}
