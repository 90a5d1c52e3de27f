// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (the host is not served here).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

// A chunk starts a structure when the placement picks it and no exclusion zone forbids it (a
// candidate chunk of the other set within chunkCount chunks). The host also applies a frequency
// reduction; the stand-in reads none (a frequency of 1).
public abstract class StructurePlacement {
    private final int salt;
    private final Optional<ExclusionZone> exclusionZone;

    protected StructurePlacement(int salt) {
        this(salt, Optional.empty());
    }

    protected StructurePlacement(int salt, Optional<ExclusionZone> exclusionZone) {
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    protected int salt() {
        return salt;
    }

    // isStructureChunk
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (!isPlacementChunk(state, chunkX, chunkZ)) return false;
        return exclusionZone.isEmpty() || !exclusionZone.get().isPlacementForbidden(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    public record ExclusionZone(Holder<StructureSet> otherSet, int chunkCount) {
        boolean isPlacementForbidden(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
            return state.m_254936_(otherSet, chunkX, chunkZ, chunkCount);
        }
    }
}
