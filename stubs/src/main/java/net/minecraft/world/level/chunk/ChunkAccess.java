// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (the host is not served here).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    protected final LevelChunkSection[] sections;
    private final Map<Structure, StructureStart> structureStarts = new HashMap<>();
    private final Set<BlockPos> postProcessing = new HashSet<>();

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) {
        this.chunkPos = pos;
        this.levelHeightAccessor = heights;
        this.sections = new LevelChunkSection[heights.m_151559_()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    // setBlockState: returns the previous state, or null when nothing changed.
    @Nullable
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);

    // getPos
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    // getSection
    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    // markPosForPostprocessing
    public void m_8113_(BlockPos pos) {
        // Unlike Minecraft, which logs a warning and skips positions outside the build height and
        // stores the rest as packed offsets per section, this stub keeps every position as an
        // immutable BlockPos.
        postProcessing.add(pos.m_7949_());
    }

    // The positions marked for post-processing, fitted to their neighbours when the chunk is done.
    public Set<BlockPos> postProcessing() {
        return postProcessing;
    }

    // getStartForStructure
    @Nullable
    public StructureStart m_213652_(Structure structure) {
        return structureStarts.get(structure);
    }

    // getAllStarts
    public Map<Structure, StructureStart> m_6633_() {
        return structureStarts;
    }

    @Override
    public int m_141937_() {
        return levelHeightAccessor.m_141937_();
    }

    @Override
    public int m_141928_() {
        return levelHeightAccessor.m_141928_();
    }
}
