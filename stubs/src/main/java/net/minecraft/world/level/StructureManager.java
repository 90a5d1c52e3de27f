// Stand-in for Minecraft's net.minecraft.world.level.StructureManager (the host is not served here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The level's structure starts. The host keeps them in the chunks (a start in its start chunk,
 * references in the chunks it reaches) as generation reaches them; here a start chunk's starts are
 * worked out once, when anything first asks (generation, a lookup, a search), by the same placement
 * and site rules, and kept; their pieces are stamped as each chunk they reach generates.
 */
public class StructureManager {
    /** How far (in chunks) a start's pieces may reach from its start chunk, as the host's references. */
    public static final int REACH = 8;

    private final LevelAccessor level;
    private final Map<Long, Map<Structure, StructureStart>> startsByChunk = new HashMap<>();
    private final Map<Long, List<StructureStart>> reachingByChunk = new HashMap<>();

    public StructureManager(LevelAccessor level) {
        this.level = level;
    }

    /**
     * The valid starts whose start chunk is {@code pos}: each structure set whose placement picks
     * this chunk, its structure chosen by weight (the others tried in turn when it does not fit),
     * built from a generation context at this chunk.
     */
    public Map<Structure, StructureStart> startsAt(ChunkPos pos) {
        Map<Structure, StructureStart> known = startsByChunk.get(pos.m_45588_());
        if (known != null) return known;
        Map<Structure, StructureStart> out = new LinkedHashMap<>();
        if (level instanceof ServerLevel sl) {
            ChunkGenerator generator = sl.m_7726_().m_8481_();
            ChunkGeneratorStructureState state = sl.m_7726_().m_255415_();
            for (Holder<StructureSet> holder : state.possibleStructureSets()) {
                StructureSet set = holder.m_203334_();
                if (!set.f_210004_().m_255071_(state, pos.f_45578_, pos.f_45579_)) continue;
                List<StructureSet.StructureSelectionEntry> entries = new ArrayList<>(set.f_210003_());
                RandomSource random = largeFeatureRandom(state.getLevelSeed(), pos);
                while (!entries.isEmpty()) {
                    StructureSet.StructureSelectionEntry pick = entries.get(0);
                    if (entries.size() > 1) {
                        int total = 0;
                        for (StructureSet.StructureSelectionEntry e : entries) total += e.weight();
                        int roll = random.m_188503_(total);
                        for (StructureSet.StructureSelectionEntry e : entries) {
                            pick = e;
                            if ((roll -= e.weight()) < 0) break;
                        }
                    }
                    Structure structure = pick.f_210026_().m_203334_();
                    StructureStart start = structure.generate(new Structure.GenerationContext(sl.m_9598_(), generator,
                            generator.m_62218_(), state.m_255046_(), sl.m_215082_(), state.getLevelSeed(), pos, sl,
                            structure.m_226559_()::m_203333_));
                    if (start.m_73603_()) {
                        out.put(structure, start);
                        break;
                    }
                    entries.remove(pick);
                }
            }
        }
        startsByChunk.put(pos.m_45588_(), out);
        return out;
    }

    // The host's large-feature seed for the chunk (as the generation context's).
    private static RandomSource largeFeatureRandom(long seed, ChunkPos pos) {
        java.util.Random r = new java.util.Random(seed);
        long a = r.nextLong();
        long b = r.nextLong();
        return RandomSource.m_216335_((long) pos.f_45578_ * a ^ (long) pos.f_45579_ * b ^ seed);
    }

    /** The valid starts within {@link #REACH} chunks whose bounding box reaches the chunk's columns. */
    public List<StructureStart> startsReaching(ChunkPos chunk) {
        List<StructureStart> known = reachingByChunk.get(chunk.m_45588_());
        if (known != null) return known;
        List<StructureStart> out = new ArrayList<>();
        for (int cx = chunk.f_45578_ - REACH; cx <= chunk.f_45578_ + REACH; cx++) {
            for (int cz = chunk.f_45579_ - REACH; cz <= chunk.f_45579_ + REACH; cz++) {
                for (StructureStart start : startsAt(new ChunkPos(cx, cz)).values()) {
                    if (start.m_73601_().m_71019_(chunk.m_45604_(), chunk.m_45605_(), chunk.m_45608_(), chunk.m_45609_())) {
                        out.add(start);
                    }
                }
            }
        }
        reachingByChunk.put(chunk.m_45588_(), out);
        return out;
    }

    // getStructureAt: the start of the structure whose bounding box holds the position.
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : startsReaching(new ChunkPos(pos))) {
            if (start.m_226861_() == structure && start.m_73601_().m_71051_(pos)) return start;
        }
        return StructureStart.f_73561_;
    }

    // getStructureWithPieceAt: the start of a structure of the tag with a piece holding the position.
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> structures) {
        for (StructureStart start : startsReaching(new ChunkPos(pos))) {
            if (!isIn(start.m_226861_(), structures) || !start.m_73601_().m_71051_(pos)) continue;
            for (StructurePiece piece : start.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return start;
            }
        }
        return StructureStart.f_73561_;
    }

    private boolean isIn(Structure structure, TagKey<Structure> tag) {
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        ResourceLocation id = registry.m_7981_(structure);
        return id != null && registry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, id))
                .map(h -> h.m_203656_(tag)).orElse(false);
    }
}
