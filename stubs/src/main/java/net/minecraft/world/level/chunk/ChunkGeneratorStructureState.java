// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGeneratorStructureState (the host is not served here).
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final BiomeSource biomeSource;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    public ChunkGeneratorStructureState(RandomState randomState, BiomeSource biomeSource, long levelSeed,
                                        List<Holder<StructureSet>> possibleStructureSets) {
        this.randomState = randomState;
        this.biomeSource = biomeSource;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    // getPlacementsForStructure: the placement of every set that lists the structure.
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) {
        // Scans every set on each call; the host builds a structure-to-placements map once, when
        // it first generates positions, and answers from this map afterwards.
        List<StructurePlacement> out = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (StructureSet.StructureSelectionEntry e : set.m_203334_().f_210003_()) {
                if (e.f_210026_().m_203334_() == structure.m_203334_()) {
                    out.add(set.m_203334_().f_210004_());
                    break;
                }
            }
        }
        return out;
    }

    // hasStructureChunkInRange
    public boolean m_254936_(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        StructurePlacement placement = set.m_203334_().f_210004_();
        for (int x = chunkX - range; x <= chunkX + range; x++) {
            for (int z = chunkZ - range; z <= chunkZ + range; z++) {
                if (placement.m_255071_(this, x, z)) return true;
            }
        }
        return false;
    }

    // randomState
    public RandomState m_255046_() {
        return randomState;
    }

    // possibleStructureSets
    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    public long getLevelSeed() {
        return levelSeed;
    }
}
