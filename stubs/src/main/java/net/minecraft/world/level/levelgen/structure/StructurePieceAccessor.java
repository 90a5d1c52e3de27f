// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePieceAccessor (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

public interface StructurePieceAccessor {
    // addPiece
    void m_142679_(StructurePiece piece);
}
