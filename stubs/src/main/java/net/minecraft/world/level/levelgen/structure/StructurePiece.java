// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructurePiece (the host is not served here).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    protected final StructurePieceType type;
    protected BoundingBox f_73383_;
    protected int genDepth;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.f_73383_ = box;
    }

    // Reads the box ("BB": min x, y, z, max x, y, z) and depth ("GD") written on save.
    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.m_128451_("GD"), readBox(tag.m_128465_("BB")));
    }

    /**
     * Any BB array whose length is not six becomes an all-zero box in this stub, where the game
     * throws on an invalid box.
     */
    private static BoundingBox readBox(int[] bb) {
        return bb.length == 6 ? new BoundingBox(bb[0], bb[1], bb[2], bb[3], bb[4], bb[5])
                : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    // addAdditionalSaveData
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    // postProcess
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                                   RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot);

    // getBoundingBox
    public BoundingBox m_73547_() {
        return f_73383_;
    }
}
