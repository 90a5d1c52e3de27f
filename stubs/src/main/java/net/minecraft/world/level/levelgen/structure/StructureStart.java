// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureStart (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0,
            new PiecesContainer(List.of()));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    private int references;
    private final PiecesContainer pieceContainer;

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
        return pieceContainer.calculateBoundingBox();
    }

    // isValid
    public boolean m_73603_() {
        return !pieceContainer.isEmpty();
    }
}
