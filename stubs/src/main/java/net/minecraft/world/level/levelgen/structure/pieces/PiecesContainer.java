// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer (the host is not served here).
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

/**
 * Keeps the given list; the host's constructor stores an unmodifiable List.copyOf.
 */
public record PiecesContainer(List<StructurePiece> pieces) {
    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    public BoundingBox calculateBoundingBox() {
        List<BoundingBox> boxes = new ArrayList<>();
        for (StructurePiece p : pieces) boxes.add(p.m_73547_());
        return BoundingBox.encapsulatingBoxes(boxes).orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }
}
