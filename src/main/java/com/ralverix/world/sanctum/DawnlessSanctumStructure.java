/*
 * Places one sanctum per generation point. The structure anchors a frame at a fixed floor height
 * on the start chunk and scores each of the four rotations by sampling the generator's noise
 * columns at fixed points in front of the frame. It keeps the best-scoring rotation. The chosen
 * origin and rotation go into a single Piece, which saves them to NBT, rebuilds the same frame
 * whenever a chunk is filled, and hands block placement to SanctumStamper. Frame math and local
 * offsets come from SanctumLayout, so FLOOR_Y, CENTER_Z and the frame conventions must agree
 * between both.
 */
package com.ralverix.world.sanctum;

import com.ralverix.registry.ModStructures;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public class DawnlessSanctumStructure extends Structure {

    public static final Codec<DawnlessSanctumStructure> CODEC =
            m_226607_(DawnlessSanctumStructure::new);

    public DawnlessSanctumStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos chunk = context.f_226628_();
        // The candidate center sits at FLOOR_Y on chunk-derived x and z, and this one point drives
        // both the mouth sampling and the returned stub position.
        BlockPos center = new BlockPos(chunk.m_151390_(), SanctumLayout.FLOOR_Y, chunk.m_151393_());
        Rotation rotation = pickRotation(context.f_226622_(), context.f_226629_(), context.f_226624_(), center, context.f_226626_());
        // A null rotation means no rotation scored above zero, so this chunk yields no structure.
        if (rotation == null) return Optional.empty();
        SanctumLayout.Frame frame = frameAround(center, rotation);
        // frameAround is called again with the chosen rotation, so the piece's origin matches the
        // frame that was scored.
        return Optional.of(new GenerationStub(center, builder -> builder.m_142679_(new Piece(frame.origin(), rotation))));
    }

    // Local (x, z) sample points in front of the entrance.
    private static final int[][] MOUTH = {{0, -9}, {0, -16}, {0, -26}, {-8, -12}, {8, -12}};
    /**
     * This is the minimum open fraction of the 45 samples in mouthScore (5 points times 9
     * heights). 0.7 needs at least 32 open, since 31/45 is about 0.689.
     */
    public static final float MOUTH_OPEN = 0.7F;

    // Tries all four rotations starting from a random one; null when no rotation has an open mouth.
    public static Rotation pickRotation(ChunkGenerator gen, LevelHeightAccessor level, RandomState rs, BlockPos mapPos, RandomSource rand) {
        // The random start only matters for ties, because all four rotations are always tried.
        Rotation first = Rotation.m_221990_(rand);
        Rotation best = null; float bestScore = 0f;
        for (int i = 0; i < 4; ++i) {
            // The & 3 wraps the index; for example, a first ordinal of 2 tries 2, 3, 0, 1.
            Rotation r = Rotation.values()[(first.ordinal() + i) & 3];
            float s = mouthScore(gen, level, rs, frameAround(mapPos, r));
            // Strict > keeps the earliest-tried rotation on a tie, so the random start decides
            // ties. Starting bestScore at 0 means a zero score never wins, while any passing score
            // is at least 7.11.
            if (s > bestScore) { bestScore = s; best = r; }
        }
        return best;
    }

    // Share of air above the floor at the mouth samples, plus one point per sample with a dry surface below.
    public static float mouthScore(ChunkGenerator gen, LevelHeightAccessor level, RandomState rs, SanctumLayout.Frame frame) {
        int fy = SanctumLayout.FLOOR_Y;
        int open = 0, total = 0, walk = 0;
        for (int[] m : MOUTH) {
            BlockPos g = frame.toWorld(m[0], 0, m[1]);
            NoiseColumn col = gen.m_214184_(g.m_123341_(), g.m_123343_(), level, rs);
            // This counts heights 1 to 9 above the floor at each point, so total always ends at
            // 45.
            for (int y = 1; y <= 9; ++y) { ++total; if (col.m_183556_(fy + y).m_60795_()) ++open; }
            // The scan goes down from one above the floor to nine below, skipping blocks that pass
            // the same check as the open count. Only the first block that fails that check is
            // tested for walk. A column whose 11 blocks all pass adds nothing.
            for (int y = 1; y >= -9; --y) {
                BlockState b = col.m_183556_(fy + y);
                if (b.m_60795_()) continue;
                if (b.m_60819_().m_76178_()) ++walk;
                break;
            }
        }
        float frac = (float) open / total;
        // Example: 36 of 45 open gives 0.8, so the score is 8 plus walk (at most 5). Below the
        // threshold, walk points are dropped and 0 is returned.
        return frac < MOUTH_OPEN ? 0f : frac * 10.0F + walk;
    }

    public static SanctumLayout.Frame frameAround(BlockPos mapPos, Rotation rotation) {
        // Rotating local (0, 0, CENTER_Z) around a zero origin gives its world offset, and
        // subtracting that offset puts this local point on mapPos. Under NONE the origin is mapPos
        // minus (0, 0, 96); under CLOCKWISE_90 the offset is (-96, 0, 0), so the origin is mapPos
        // plus (96, 0, 0).
        SanctumLayout.Frame zero = new SanctumLayout.Frame(BlockPos.f_121853_, rotation);
        BlockPos boxOffset = zero.toWorld(0, 0, SanctumLayout.CENTER_Z);
        return new SanctumLayout.Frame(mapPos.m_121996_(boxOffset), rotation);
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.SANCTUM.get();
    }

    public static class Piece extends StructurePiece {
        /**
         * Origin and rotation are the piece's whole saved state, and frame() rebuilds the layout
         * frame from them.
         */
        private final BlockPos origin;
        private final Rotation rotation;

        public Piece(BlockPos origin, Rotation rotation) {
            super(ModStructures.SANCTUM_PIECE.get(), 0, box(origin, rotation));
            this.origin = origin;
            this.rotation = rotation;
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.SANCTUM_PIECE.get(), tag);
            this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
            // floorMod keeps any stored int a valid index; for example, -1 reads as 3.
            this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        }

        private static net.minecraft.world.level.levelgen.structure.BoundingBox box(BlockPos origin, Rotation rotation) {
            net.minecraft.world.level.levelgen.structure.BoundingBox b =
                    new SanctumLayout.Frame(origin, rotation).worldBox();
            // The frame box is widened by 16 on x and z and its bottom is dropped to y 1 while its
            // top is kept. With origin y 50 the frame box spans y 38 to 108, so the piece spans 1
            // to 108.
            int m = 16;
            return new net.minecraft.world.level.levelgen.structure.BoundingBox(
                    b.m_162395_() - m, 1, b.m_162398_() - m, b.m_162399_() + m, b.m_162400_(), b.m_162401_() + m);
        }

        public SanctumLayout.Frame frame() {
            return new SanctumLayout.Frame(origin, rotation);
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
            // These keys must match the ones read in the CompoundTag constructor, or a reloaded
            // piece gets a different frame.
            tag.m_128405_("OX", origin.m_123341_());
            tag.m_128405_("OY", origin.m_123342_());
            tag.m_128405_("OZ", origin.m_123343_());
            tag.m_128405_("Rot", rotation.ordinal());
        }

        @Override
        public void m_213694_(WorldGenLevel level, StructureManager sm, ChunkGenerator gen,
                              RandomSource rand, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
            // Each chunk call rebuilds the same frame from the saved fields and passes the chunk's
            // box along with it.
            SanctumStamper.stamp(level, frame(), chunkBox, rand, true);
        }
    }
}
