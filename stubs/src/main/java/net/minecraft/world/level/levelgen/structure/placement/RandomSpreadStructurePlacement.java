// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement (the host is not served here).
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;
    private final RandomSpreadType spreadType;

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt) {
        this(spacing, separation, spreadType, salt, java.util.Optional.empty());
    }

    public RandomSpreadStructurePlacement(int spacing, int separation, RandomSpreadType spreadType, int salt,
                                          java.util.Optional<ExclusionZone> exclusionZone) {
        super(salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    // spacing
    public int m_205003_() {
        return spacing;
    }

    // getPotentialStructureChunk: one candidate per spacing-sized cell, from the salted seed.
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        // The host seeds a WorldgenRandom through setLargeFeatureWithSalt with this same sum; here
        // RandomSource.m_216335_ takes it directly.
        RandomSource random = RandomSource.m_216335_((long) cellX * 341873128712L + (long) cellZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        int dx = spreadType.evaluate(random, range);
        int dz = spreadType.evaluate(random, range);
        return new ChunkPos(cellX * spacing + dx, cellZ * spacing + dz);
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos c = m_227008_(state.getLevelSeed(), chunkX, chunkZ);
        return c.f_45578_ == chunkX && c.f_45579_ == chunkZ;
    }
}
