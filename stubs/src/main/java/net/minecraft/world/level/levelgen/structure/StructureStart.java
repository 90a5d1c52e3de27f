// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0,
            new PiecesContainer(List.of()));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieceContainer;
    @Nullable
    private BoundingBox cachedBoundingBox;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieces;
    }

    // getPieces
    public List<StructurePiece> m_73602_() {
        return pieceContainer.pieces();
    }

    // getBoundingBox
    public BoundingBox m_73601_() {
        // The game passes the merged box through the structure's adjustBoundingBox before caching
        // it, but this stub caches the pieces' merged box unchanged.
        if (cachedBoundingBox == null) cachedBoundingBox = pieceContainer.calculateBoundingBox();
        return cachedBoundingBox;
    }

    // isValid
    public boolean m_73603_() {
        return !pieceContainer.isEmpty();
    }

    // getStructure
    @Nullable
    public Structure m_226861_() {
        return structure;
    }

    // getChunkPos
    public ChunkPos m_163625_() {
        return chunkPos;
    }

    // canBeReferenced: a start is handed out once to a search that skips known ones
    public boolean m_73606_() {
        return references < 1;
    }

    // addReference
    public void m_73605_() {
        references++;
    }

    // placeInChunk: every piece that reaches the box writes its part there, pivoting on the
    // middle of the first piece's floor.
    public void placeInChunk(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                             RandomSource random, BoundingBox box, ChunkPos chunk) {
        List<StructurePiece> pieces = pieceContainer.pieces();
        if (pieces.isEmpty()) return;
        BoundingBox first = pieces.get(0).m_73547_();
        BlockPos centre = first.m_162394_();
        BlockPos pivot = new BlockPos(centre.m_123341_(), first.m_162396_(), centre.m_123343_());
        // In the game this loop is followed by the structure's afterPlace call over the pieces,
        // but this stub only places the pieces.
        for (StructurePiece piece : pieces) {
            if (piece.m_73547_().m_71049_(box)) piece.m_213694_(level, structures, generator, random, box, chunk, pivot);
        }
    }
}
