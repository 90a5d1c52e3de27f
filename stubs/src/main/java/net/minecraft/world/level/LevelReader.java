// Stand-in for Minecraft's net.minecraft.world.level.LevelReader (the host is not served here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    // getChunk(x, z, status, nonnull)
    ChunkAccess m_6522_(int chunkX, int chunkZ, ChunkStatus status, boolean nonnull);

    // hasChunk
    boolean m_7232_(int chunkX, int chunkZ);

    // getHeight(type, x, z)
    int m_6924_(Heightmap.Types type, int x, int z);

    // getUncachedNoiseBiome
    Holder<Biome> m_203675_(int quartX, int quartY, int quartZ);

    RegistryAccess m_9598_();

    // getBiome
    default Holder<Biome> m_204166_(BlockPos pos) {
        // Reads the biome straight from the position's quart cell; Minecraft goes through the
        // level's biome manager, which picks among neighbouring cells with seeded jitter.
        return m_203675_(QuartPos.m_175400_(pos.m_123341_()), QuartPos.m_175400_(pos.m_123342_()),
                QuartPos.m_175400_(pos.m_123343_()));
    }

    default ChunkAccess m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    default ChunkAccess m_6325_(int chunkX, int chunkZ) {
        return m_6522_(chunkX, chunkZ, ChunkStatus.f_62315_, true);
    }

    default ChunkAccess m_46819_(int chunkX, int chunkZ, ChunkStatus status) {
        return m_6522_(chunkX, chunkZ, status, true);
    }

    // hasChunkAt
    default boolean m_46805_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }
}
