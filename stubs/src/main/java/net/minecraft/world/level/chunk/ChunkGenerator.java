// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator (the host is not served here).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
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

    // applyBiomeDecoration: the stand-in has no features; it places the structures. The chunk keeps
    // the starts it is the start chunk of, and every start reaching it writes its pieces' part into
    // the chunk's columns (one above the floor to one below the top), then the chunk's marked
    // positions take their neighbour-fitted shapes.
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
        ChunkPos pos = chunk.m_7697_();
        chunk.m_6633_().putAll(structures.startsAt(pos));
        BoundingBox box = new BoundingBox(pos.m_45604_(), level.m_141937_() + 1, pos.m_45605_(),
                pos.m_45608_(), level.m_151558_() - 1, pos.m_45609_());
        long seed = level.m_7328_() ^ pos.m_45588_() * 0x9E3779B97F4A7C15L;
        for (StructureStart start : structures.startsReaching(pos)) {
            start.placeInChunk(level, structures, this, RandomSource.m_216335_(seed ^ start.m_163625_().m_45588_()), box, pos);
        }
        for (BlockPos p : chunk.postProcessing()) {
            BlockState state = level.m_8055_(p);
            BlockState fitted = Block.m_49931_(state, level, p);
            if (fitted != state) level.m_7731_(p, fitted, 2 | 16);
        }
        chunk.postProcessing().clear();
    }

    // findNearestMapStructure: the nearest start of the structures, searched as the host does: for
    // each random-spread placement, ring by ring of placement cells around the position (radius in
    // cells); at each cell's potential chunk, whether the structure would start there (its site
    // rules included). The first ring with a find ends the search. Null when none within the radius.
    @Nullable
    public BlockPos findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos pos,
                                            int radius, boolean skipKnown) {
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        Map<RandomSpreadStructurePlacement, Set<Holder<Structure>>> byPlacement = new LinkedHashMap<>();
        for (Holder<Structure> holder : structures) {
            for (StructurePlacement placement : state.m_255260_(holder)) {
                if (placement instanceof RandomSpreadStructurePlacement spread) {
                    byPlacement.computeIfAbsent(spread, k -> new LinkedHashSet<>()).add(holder);
                }
            }
        }
        if (byPlacement.isEmpty()) return null;
        int cx = pos.m_123341_() >> 4, cz = pos.m_123343_() >> 4;
        for (int ring = 0; ring <= radius; ring++) {
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            for (Map.Entry<RandomSpreadStructurePlacement, Set<Holder<Structure>>> e : byPlacement.entrySet()) {
                BlockPos found = nearestInRing(e.getValue(), level, cx, cz, ring, skipKnown, state.getLevelSeed(), e.getKey());
                if (found == null) continue;
                double d = pos.m_123331_(found);
                if (d < bestD) {
                    bestD = d;
                    best = found;
                }
            }
            if (best != null) return best;
        }
        return null;
    }

    @Nullable
    private static BlockPos nearestInRing(Set<Holder<Structure>> structures, ServerLevel level, int cx, int cz, int ring,
                                          boolean skipKnown, long seed, RandomSpreadStructurePlacement placement) {
        int spacing = placement.m_205003_();
        for (int dx = -ring; dx <= ring; dx++) {
            boolean edgeX = dx == -ring || dx == ring;
            for (int dz = -ring; dz <= ring; dz++) {
                if (!edgeX && dz != -ring && dz != ring) continue;
                ChunkPos chunk = placement.m_227008_(seed, cx + spacing * dx, cz + spacing * dz);
                if (!placement.m_255071_(level.m_7726_().m_255415_(), chunk.f_45578_, chunk.f_45579_)) continue;
                Map<Structure, StructureStart> starts = level.m_215010_().startsAt(chunk);
                for (Holder<Structure> holder : structures) {
                    StructureStart start = starts.get(holder.m_203334_());
                    if (start == null || !start.m_73603_()) continue;
                    if (skipKnown) {
                        if (!start.m_73606_()) continue;
                        start.m_73605_();
                    }
                    return new BlockPos(chunk.m_45604_(), 0, chunk.m_45605_());
                }
            }
        }
        return null;
    }
}
