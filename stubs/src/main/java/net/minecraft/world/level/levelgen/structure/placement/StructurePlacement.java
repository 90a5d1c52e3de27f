// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (the host is not served here).
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

// The host also applies a frequency reduction and exclusion zones; neither is modelled here.
public abstract class StructurePlacement {
    private final int salt;

    protected StructurePlacement(int salt) {
        this.salt = salt;
    }

    protected int salt() {
        return salt;
    }

    // isStructureChunk
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);
}
