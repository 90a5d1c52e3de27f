package com.ralverix.world.sanctum;

import com.ralverix.Ralverix;
import com.ralverix.block.SanctumBlocks;
import com.ralverix.registry.ModBlocks;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Writes the sanctum blueprint into the world.
 */
public final class SanctumStamper {

    private SanctumStamper() {}

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /** setBlock flags: UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE, so no neighbour
     *  updates are triggered.                                                */
    private static final int QUIET = 2 | 16;

    /** Solid fill for cells that must be closed off.                         */
    private static final BlockState ROCK = Blocks.f_50134_.m_49966_();

    /** Blocks a foundation pier is built from, picked per cell by position.  */
    private static final BlockState[] FOUNDATION = {
            Blocks.f_50735_.m_49966_(),
            Blocks.f_50734_.m_49966_(),
            Blocks.f_50735_.m_49966_(),
            Blocks.f_50736_.m_49966_(),
    };

    /** Solid cells a column needs below it to read as ground. */
    public static final int GROUND_DEPTH = 5;

    /** Cells whose shape depends on their neighbours: walls, bars/fences and stairs. */
    public static boolean needsShape(BlockState state) {
        Block b = state.m_60734_();
        return b instanceof WallBlock
                || b instanceof CrossCollisionBlock
                || b instanceof StairBlock;
    }

    /** Solid, stationary ground: occluding, no fluid, and not a falling block. */
    public static boolean isGround(BlockState state) {
        return state.m_280555_()
                && state.m_60819_().m_76178_()
                && !(state.m_60734_() instanceof FallingBlock);
    }

    // ── Generation time ──────────────────────────────────────────────────────
    // Cumulative time, call count and per-stamp peak of worldgen stamps.

    /**
     * Stamp the blueprint cells inside {@code chunkBox}. Worldgen stamps are
     * timed into the counters below.
     */
    public static void stamp(WorldGenLevel level, SanctumLayout.Frame frame, BoundingBox chunkBox,
                             RandomSource random, boolean live) {
        // Timing is recorded in finally, so a stamp that throws is still counted. Fallback stamps
        // (live false) are never counted.
        long t0 = System.nanoTime();
        try {
            stampInner(level, frame, chunkBox, random, live);
        } finally {
            if (live) {
                long dt = System.nanoTime() - t0;
                GEN_NANOS.addAndGet(dt);
                GEN_CALLS.incrementAndGet();
                // Keeps the largest single duration seen. This can race with other threads without
                // losing a peak.
                GEN_MAX.accumulateAndGet(dt, Math::max);
            }
        }
    }

    /** Total nanoseconds, number of calls and longest single call of worldgen stamps. */
    public static final AtomicLong GEN_NANOS = new AtomicLong();
    public static final AtomicLong GEN_CALLS = new AtomicLong();
    public static final AtomicLong GEN_MAX   = new AtomicLong();

    private static void stampInner(WorldGenLevel level, SanctumLayout.Frame frame, BoundingBox chunkBox,
                                   RandomSource random, boolean live) {
        SanctumBlueprint bp = SanctumBlueprint.get();

        int oy = frame.origin().m_123342_();
        int xMin = chunkBox.m_162395_(), xMax = chunkBox.m_162399_();
        int zMin = chunkBox.m_162398_(), zMax = chunkBox.m_162401_();

        // Clamps to the blueprint's local height range -12..58. For example, a box starting 20
        // below the origin still starts at local -12.
        int yLo = Math.max(-12, chunkBox.m_162396_() - oy);
        int yHi = Math.min(58, chunkBox.m_162400_() - oy);

        // Every blueprint cell inside the box.
        stampCells(level, frame, bp, xMin, zMin, xMax, zMax, yLo, yHi, live, false);

        // Piers start at local height -13, one cell below the lowest height stampCells writes.
        foundations(level, frame, bp, chunkBox);

        // During worldgen, also stamp a rim around the box over the full
        // height, leaving block entities and already matching blocks alone.
        if (live) {
            // The north and south strips span the full widened x range, corners included. The west
            // and east strips cover only zMin..zMax, so no corner column is stamped twice.
            int m = 10;
            stampCells(level, frame, bp, xMin - m, zMin - m, xMax + m, zMin - 1,
                       -12, 58, true, true);
            stampCells(level, frame, bp, xMin - m, zMax + 1, xMax + m, zMax + m,
                       -12, 58, true, true);
            stampCells(level, frame, bp, xMin - m, zMin, xMin - 1, zMax,
                       -12, 58, true, true);
            stampCells(level, frame, bp, xMax + 1, zMin, xMax + m, zMax,
                       -12, 58, true, true);
        }

        // Clear liquid from the footprint's chunks.
        if (live || chunkBox.m_162400_() >= oy + 58) {
            purgeLava(level, frame, chunkBox);
        }

        // Assign loot tables to the chests inside the box.
        for (SanctumBlueprint.Special sp : bp.specials()) {
            BlockPos wp = frame.toWorld(sp.x(), sp.y(), sp.z());
            if (!chunkBox.m_71051_(wp)) continue;
            if (sp.kind().startsWith("chest_")) {
                // Strips the prefix, so a kind "chest_hall" uses the table "chests/sanctum_hall".
                ResourceLocation table = Ralverix.id("chests/sanctum_" + sp.kind().substring("chest_".length()));
                RandomizableContainerBlockEntity.m_222766_(level, random, wp, table);
            }
        }
    }

    /** What a seal cell becomes: rock over fluid or falling blocks, an ember
     *  ward over other non-occluding blocks, or nothing to change (null). */
    private static BlockState sealFor(BlockState cur) {
        // Only a cell with no fluid that is not a falling block can stay as it is or become a
        // ward. Everything else is replaced by rock.
        if (cur.m_60819_().m_76178_() && !(cur.m_60734_() instanceof FallingBlock)) {
            if (!cur.m_280555_() && !cur.m_60713_(ModBlocks.EMBER_WARD.get())) {
                return ModBlocks.EMBER_WARD.get().m_49966_();
            }
            // Occluding blocks and existing wards are left unchanged.
            return null;
        }
        return ROCK;
    }

    /**
     * Stamp blueprint cells in the world columns x0..x1, z0..z1 and local
     * heights yLo..yHi. Cell 0 is untouched, 1 and 2 are cleared to air
     * (bedrock is kept), 3 is sealed, anything else is its blueprint state.
     * On the rim, block entities and blocks that already match are skipped.
     */
    private static void stampCells(WorldGenLevel level, SanctumLayout.Frame frame, SanctumBlueprint bp,
                                   int x0, int z0, int x1, int z1, int yLo, int yHi,
                                   boolean live, boolean rim) {
        Rotation rot = frame.rotation();
        int oy = frame.origin().m_123342_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = z0; z <= z1; z++)
        for (int x = x0; x <= x1; x++) {
            int lx = frame.localX(x, z), lz = frame.localZ(x, z);
            // Blueprint extent in local coordinates. Columns outside it are skipped before any
            // cell lookup.
            if (lx < -46 || lx > 46 || lz < -10 || lz > 200) continue;
            for (int ly = yLo; ly <= yHi; ly++) {
                short c = bp.cell(lx, ly, lz);
                // Code 0 never reads or writes the world, so existing terrain shows through.
                if (c == 0) continue;
                pos.m_122178_(x, oy + ly, z);
                BlockState cur = level.m_8055_(pos);
                if (c == 1 || c == 2) {
                    if (!cur.m_60795_() && !cur.m_60713_(Blocks.f_50752_)) {
                        level.m_7731_(pos, AIR, QUIET);
                    }
                } else if (c == 3) {
                    BlockState sealed = sealFor(cur);
                    if (sealed != null) level.m_7731_(pos, sealed, QUIET);
                } else {
                    BlockState st = bp.state(c, rot);
                    // BlockStates are shared instances, so != compares states exactly. On the rim,
                    // a write also requires that the target has no block entity and that the block
                    // type differs. A rim cell with the right block in another state is left
                    // alone.
                    if (cur != st && (!rim || (!st.m_155947_() && cur.m_60734_() != st.m_60734_()))) {
                        level.m_7731_(pos, st, QUIET);
                        // Let the chunk fix neighbour-dependent shapes once generated.
                        if (live && needsShape(st)) level.m_46865_(pos).m_8113_(pos);
                    }
                }
            }
        }
    }

    // ── Foundations ──────────────────────────────────────────────────────────

    /**
     * Build piers under the footprint's foundation columns: each column is
     * walked down from below the sanctum's floor until it has rested on
     * {@link #GROUND_DEPTH} ground cells, and every gap on the way is filled.
     */
    private static void foundations(WorldGenLevel level, SanctumLayout.Frame frame,
                                     SanctumBlueprint bp, BoundingBox box) {
        int oy = frame.origin().m_123342_();
        // A box wholly above the pier's start has nothing to build.
        if (box.m_162396_() > oy - 12 - 1) return;
        // Piers never reach the world's lowest layer. A column that never finds GROUND_DEPTH
        // ground cells is filled all the way down to this limit.
        int floorLimit = level.m_141937_() + 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                int lx = frame.localX(x, z), lz = frame.localZ(x, z);
                if (lx < -46 || lx > 46) continue;
                if (lz < -10 || lz > 200) continue;
                if (bp.foundation(lx, lz) == 0) continue;

                // Counts consecutive ground cells walking downward. Any gap resets the count.
                int ground = 0;
                for (int y = oy - 12 - 1; y >= floorLimit; y--) {
                    pos.m_122178_(x, y, z);
                    BlockState cur = level.m_8055_(pos);
                    if (isGround(cur)) {
                        // The column settles only on the fifth ground cell in a row.
                        if (++ground < GROUND_DEPTH) continue;
                        if (DEBUG_FOUNDATIONS) {
                            Ralverix.LOGGER.info(
                                    "[foundation] local {},{} world {},{} rests on {} at y {}",
                                    lx, lz, x, z, level.m_8055_(
                                            pos.m_122178_(x, y + GROUND_DEPTH - 1, z)).m_60734_(),
                                    y + GROUND_DEPTH - 1);
                        }
                        break;  // settled on real ground
                    }
                    // Not ground: fill this cell and the ground cells counted above it.
                    int top = y + ground;
                    for (int fy = top; fy >= y; fy--) {
                        pos.m_122178_(x, fy, z);
                        // floorMod keeps the index in 0..3 for negative coordinates. For x = -1,
                        // fy = 0, z = 0 the sum is -31, giving index 1. Entry 0 is repeated at
                        // index 2, so it occurs twice as often as the others.
                        level.m_7731_(pos, FOUNDATION[Math.floorMod(x * 31 + fy * 17 + z * 13, FOUNDATION.length)], QUIET);
                    }
                    ground = 0;
                }
            }
        }
    }

    /** Logs where each foundation column comes to rest. */
    public static boolean DEBUG_FOUNDATIONS = false;

    /**
     * What a fluid cell becomes: flowing fluid goes to air; a source enclosed
     * by ground on all six sides stays (null); a roofed source becomes rock;
     * otherwise air if nothing solid or fluid is below, else crust.
     */
    private static BlockState lavaReplacement(WorldGenLevel level, BlockPos.MutableBlockPos pos,
                                              int wx, int y, int wz, BlockState cur) {
        // Flowing fluid is always cleared to air, whatever surrounds it.
        if (!cur.m_60819_().m_76170_()) return AIR;
        // pos is moved to each neighbour in turn. Callers must reset it before writing.
        boolean roofed = isGround(level.m_8055_(pos.m_122178_(wx, y + 1, wz)));
        BlockState floor = level.m_8055_(pos.m_122178_(wx, y - 1, wz));
        boolean grounded = isGround(floor);
        // A source fully enclosed by ground on all six sides is left in place.
        if (roofed && grounded && isGround(level.m_8055_(pos.m_122178_(wx + 1, y, wz)))
                && isGround(level.m_8055_(pos.m_122178_(wx - 1, y, wz)))
                && isGround(level.m_8055_(pos.m_122178_(wx, y, wz + 1)))
                && isGround(level.m_8055_(pos.m_122178_(wx, y, wz - 1)))) return null;
        if (roofed) return ROCK;
        // An unroofed source with no ground and no fluid beneath becomes air. Otherwise a crust
        // caps it.
        return (!grounded && floor.m_60819_().m_76178_()) ? AIR : CRUST;
    }

    /** Width of the rim stamped around a worldgen box. */
    public static final int MARGIN = 10;

    /** Reach of the liquid purge and of {@link #stampAll} past the footprint. */
    public static final int PURGE = 16;

    private static final BlockState CRUST = Blocks.f_50450_.m_49966_();

    // ── Arena core ───────────────────────────────────────────────────────────
    // Bounds of the arena core in local coordinates.
    private static final int CORE_X = 32;
    private static final int CORE_Z0 = 128;
    private static final int CORE_Y0 = -7;
    private static final int CORE_Y1 = 42;

    /** Replace fluid in the box's chunks, within the footprint plus its purge margin. */
    private static void purgeLava(WorldGenLevel level, SanctumLayout.Frame frame,
                                  BoundingBox box) {
        int oy = frame.origin().m_123342_();
        int yLo = Math.max(oy - 12, level.m_141937_() + 1);
        // Capped at world height 127 and one below the world's top, whichever is lower.
        int yHi = Math.min(level.m_151558_() - 1, 127);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // >> 4 floors toward negative infinity, so x = -1 maps to chunk -1. Division by 16 would
        // give chunk 0.
        for (int cx = box.m_162395_() >> 4; cx <= box.m_162399_() >> 4; cx++) {
        for (int cz = box.m_162398_() >> 4; cz <= box.m_162401_() >> 4; cz++) {
            ChunkAccess chunk = level.m_6325_(cx, cz);
            for (int csy = yLo >> 4; csy <= yHi >> 4; csy++) {
                int idx = chunk.m_151566_(csy);
                // Section indices outside the chunk's range are skipped for heights outside the
                // world.
                if (idx < 0 || idx >= chunk.m_151559_()) continue;
                LevelChunkSection section = chunk.m_183278_(idx);
                // Skip sections that cannot hold any fluid.
                if (section.m_188008_() || !section.m_63002_(st -> !st.m_60819_().m_76178_())) continue;
                for (int dy = 0; dy < 16; dy++) {
                    int y = (csy << 4) + dy;
                    if (y < yLo || y > yHi) continue;
                for (int dz = 0; dz < 16; dz++) {
                    int z = (cz << 4) + dz;
                    // z is checked before the x loop, so a whole row outside the box is skipped. x
                    // is checked only after the fluid test.
                    if (z < box.m_162398_() || z > box.m_162401_()) continue;
                for (int dx = 0; dx < 16; dx++) {
                    BlockState cur = section.m_62982_(dx, dy, dz);
                    if (cur.m_60819_().m_76178_()) continue;
                    int x = (cx << 4) + dx;
                    if (x < box.m_162395_() || x > box.m_162399_()) continue;
                    int fx = frame.localX(x, z), fz = frame.localZ(x, z);
                    // Only columns within the footprint plus the purge margin.
                    if (fx < -62 || fx > 62) continue;
                    if (fz < -26 || fz > 216) continue;
                    BlockState out = lavaReplacement(level, pos, x, y, z, cur);
                    // lavaReplacement leaves pos on a neighbour, so it is reset to x, y, z before
                    // the write.
                    if (out != null) level.m_7731_(pos.m_122178_(x, y, z), out, QUIET);
                }}}
            }
        }}
    }

    // ── Fallback ─────────────────────────────────────────────────────────────

    /**
     * Write the whole build in one sweep, chunk by chunk, then fix the shapes
     * of neighbour-dependent cells.
     */
    public static void stampAll(ServerLevel level, SanctumLayout.Frame frame) {
        BoundingBox b = fullBox(level, frame);
        // Widened by PURGE on x and z, matching the purge reach.
        BoundingBox full = new BoundingBox(b.m_162395_() - 16, b.m_162396_(), b.m_162398_() - 16,
                                           b.m_162399_() + 16, b.m_162400_(), b.m_162401_() + 16);

        RandomSource random = RandomSource.m_216335_(frame.origin().m_121878_());
        for (int cx = full.m_162395_() >> 4; cx <= full.m_162399_() >> 4; cx++)
        for (int cz = full.m_162398_() >> 4; cz <= full.m_162401_() >> 4; cz++) {
            // Load the chunk before stamping it.
            level.m_6325_(cx, cz);
            // One chunk's columns at full height. For example, cx = -2 covers x -32..-17.
            BoundingBox chunkBox = new BoundingBox(cx << 4, full.m_162396_(), cz << 4, (cx << 4) + 15, full.m_162400_(), (cz << 4) + 15);
            // live is false, so there is no rim, no timing and no shape marking. The purge runs
            // only if the box reaches local 58.
            stamp(level, frame, chunkBox, random, false);
        }
        // Runs after every chunk is stamped, so each shaped cell sees its final neighbours. The
        // bounds are the blueprint's full local extent.
        fixShapes(level, frame, -46, -12, -10, 46, 58, 200);
    }

    /** The frame's world box, extended down to just above the world's minimum height. */
    public static BoundingBox fullBox(LevelHeightAccessor heights, SanctumLayout.Frame frame) {
        BoundingBox b = frame.worldBox();
        return new BoundingBox(b.m_162395_(), heights.m_141937_() + 1, b.m_162398_(),
                               b.m_162399_(), b.m_162400_(), b.m_162401_());
    }

    /** Recompute neighbour-dependent shapes of shaped cells, writing only those that change. */
    private static void fixShapes(ServerLevel level, SanctumLayout.Frame frame,
                                  int x0, int y0, int z0, int x1, int y1, int z1) {
        SanctumBlueprint bp = SanctumBlueprint.get();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = y0; y <= y1; y++)
        for (int z = z0; z <= z1; z++)
        for (int x = x0; x <= x1; x++) {
            short c = bp.cell(x, y, z);
            // Codes below 4 (untouched, cleared, sealed) have no blueprint state and are skipped.
            if (c < 4 || !needsShape(bp.state(c, frame.rotation()))) continue;
            pos.m_122190_(frame.toWorld(x, y, z));
            BlockState cur = level.m_8055_(pos);
            BlockState fixed = Block.m_49931_(cur, level, pos);
            if (fixed != cur) level.m_7731_(pos, fixed, QUIET);
        }
    }

    // ── Core restore and ritual state ────────────────────────────────────────

    /** Blocks whose full state, not only their type, is restored. */
    private static boolean reactive(Block b) {
        return b == ModBlocks.EMBERGLASS.get()
                || b == ModBlocks.SUNRAY_TILE.get()
                || b == ModBlocks.VIGIL_BRAZIER.get()
                || b == ModBlocks.SANCTUM_ALTAR.get()
                || b == Blocks.f_152480_;
    }

    /**
     * Bring the loaded cells of the arena core back to their blueprint state.
     * Returns the number of cells changed.
     */
    public static int restoreCore(ServerLevel level, SanctumLayout.Frame frame) {
        SanctumBlueprint bp = SanctumBlueprint.get();
        Rotation rot = frame.rotation();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int fixed = 0;
        for (int y = CORE_Y0; y <= CORE_Y1; y++)
        for (int z = CORE_Z0; z <= 200; z++)
        for (int x = -CORE_X; x <= CORE_X; x++) {
            short c = bp.cell(x, y, z);
            // Unlike stampCells, only code 1 is cleared here. Code 2 cells and seals are not
            // restored.
            if (c == 0 || c == 2 || c == 3) continue;
            pos.m_122190_(frame.toWorld(x, y, z));
            if (!frame.inCore(pos) || !level.m_46749_(pos)) continue;
            BlockState cur = level.m_8055_(pos);
            if (c == 1) {
                if (!cur.m_60795_()) { level.m_7731_(pos, AIR, QUIET); fixed++; }
            } else {
                BlockState want = bp.state(c, rot);
                // A wrong block is always restored; a right block only when
                // it is reactive and its state differs.
                if (cur.m_60734_() != want.m_60734_()
                        || (cur != want && reactive(want.m_60734_()))) {
                    level.m_7731_(pos, want, QUIET); fixed++;
                }
            }
        }
        // Shapes are recomputed over the whole core only when something changed.
        if (fixed > 0) fixShapes(level, frame, -CORE_X, CORE_Y0, CORE_Z0, CORE_X, CORE_Y1, 200);
        return fixed;
    }

    /** Switch the arena's emberglass, sunray tiles and lit braziers between
     *  their blighted and normal states, in loaded chunks only. */
    public static void setArenaBlight(ServerLevel level, SanctumLayout.Frame frame, boolean blighted) {
        SanctumBlueprint bp = SanctumBlueprint.get();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = CORE_Y0; y <= CORE_Y1; y++)
        for (int z = CORE_Z0; z <= 200; z++)
        for (int x = -CORE_X; x <= CORE_X; x++) {
            short c = bp.cell(x, y, z);
            if (c < 4) continue;
            // Only the block type is needed, and rotation does not change it, so NONE is used.
            Block b = bp.state(c, Rotation.NONE).m_60734_();
            if (b != ModBlocks.EMBERGLASS.get() && b != ModBlocks.SUNRAY_TILE.get()
                    && b != ModBlocks.VIGIL_BRAZIER.get()) continue;
            pos.m_122190_(frame.toWorld(x, y, z));
            if (!frame.inCore(pos) || !level.m_46749_(pos)) continue;
            BlockState cur = level.m_8055_(pos);
            BlockState next = cur;
            if (cur.m_60713_(ModBlocks.EMBERGLASS.get())) {
                next = cur.m_61124_(SanctumBlocks.Emberglass.BLIGHTED, blighted);
            } else if (cur.m_60713_(ModBlocks.SUNRAY_TILE.get())) {
                // Mode 2 is blighted and 0 is normal. Modes set by setRays are overwritten.
                next = cur.m_61124_(SanctumBlocks.SunrayTile.MODE, blighted ? 2 : 0);
            } else if (cur.m_60713_(ModBlocks.VIGIL_BRAZIER.get())
                    && cur.m_61143_(SanctumBlocks.Brazier.STATE) != 0) {
                // Unlit braziers stay unlit.
                next = cur.m_61124_(SanctumBlocks.Brazier.STATE, blighted ? 2 : 1);
            }
            // Flag 2 without 16, unlike QUIET.
            if (next != cur) level.m_7731_(pos, next, 2);
        }
    }

    /** Set the mode of the sunray tiles selected by {@code rayMask}. Only
     *  tiles whose mode changes are written.                                 */
    public static void setRays(ServerLevel level, SanctumLayout.Frame frame, int rayMask, int mode) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int z = 136; z <= 184; z++)
        for (int x = -24; x <= 24; x++) {
            // A negative k means the column belongs to no ray.
            int k = SanctumBlueprint.rayAt(x, z);
            // Low bits select rays; 0x80 selects the sun disc, 0x100 the horizon.
            boolean hit = (k >= 0 && (rayMask & (1 << k)) != 0)
                    || ((rayMask & 0x80) != 0 && SanctumBlueprint.isSunDisc(x, z))
                    || ((rayMask & 0x100) != 0 && SanctumBlueprint.isHorizon(x, z));
            if (!hit) continue;
            // The tiles lie at local height -1.
            pos.m_122190_(frame.toWorld(x, -1, z));
            BlockState cur = level.m_8055_(pos);
            if (cur.m_60713_(ModBlocks.SUNRAY_TILE.get())
                    && cur.m_61143_(SanctumBlocks.SunrayTile.MODE) != mode) {
                level.m_7731_(pos, cur.m_61124_(SanctumBlocks.SunrayTile.MODE, mode), 2);
            }
        }
    }

    /** Set the altar's state if its chunk is loaded and the state differs. */
    public static void setAltarState(ServerLevel level, SanctumLayout.Frame frame, int stateOrdinal) {
        BlockPos pos = frame.toWorld(SanctumLayout.ALTAR);
        // The state is read only when the chunk is loaded.
        if (!level.m_46749_(pos)) return;
        BlockState cur = level.m_8055_(pos);
        if (cur.m_60713_(ModBlocks.SANCTUM_ALTAR.get())
                && cur.m_61143_(SanctumBlocks.Altar.STATE) != stateOrdinal) {
            // Unlike the other writes, flag 3 includes neighbour updates.
            level.m_7731_(pos, cur.m_61124_(SanctumBlocks.Altar.STATE, stateOrdinal), 3);
        }
    }
}
