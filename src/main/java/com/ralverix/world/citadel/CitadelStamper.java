package com.ralverix.world.citadel;

import com.ralverix.Ralverix;
import com.ralverix.block.CitadelBlocks;
import com.ralverix.registry.ModBlocks;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Writes the citadel into the world.
 *
 * <ul>
 *   <li>{@link #stamp} writes one box: during worldgen a chunk, plus a rim
 *       around it in a limited height band.</li>
 *   <li>{@link #stampAll} stamps every chunk of the envelope and then settles
 *       neighbour-dependent shapes.</li>
 *   <li>{@link #restoreCore} puts the loaded core back to the blueprint.</li>
 *   <li>{@link #setDial}, {@link #setAltarState} and {@link #setDoor} drive
 *       the dial tiles, the altar and the shrine door.</li>
 * </ul>
 */
public final class CitadelStamper {

    private CitadelStamper() {
    }

    private static final BlockState AIR = Blocks.f_50016_.m_49966_();

    /**
     * foundation searches for this same block as the ground to fill down to.
     */
    private static final BlockState BODY = Blocks.f_50259_.m_49966_();

    /** Block flags: send to clients, skip neighbour shape updates. */
    private static final int QUIET = 2 | 16;

    /** How far around a generated chunk worldgen also stamps the rim. */
    public static final int MARGIN = 10;

    /** Height band the worldgen rim is stamped in. */
    private static final int SPILL_Y0 = 40, SPILL_Y1 = 75;

    /** How far below an island column to look for stone to fill down to. */
    public static final int FOUNDATION = 40;

    /** Worldgen stamping timings: total nanoseconds, call count and the slowest single call. */
    public static final AtomicLong GEN_NANOS = new AtomicLong(), GEN_CALLS = new AtomicLong(), GEN_MAX = new AtomicLong();

    /** Bounds of the core that {@link #restoreCore} walks. */
    private static final int CORE_R = 35;

    /**
     * These must match the y limits in Frame.inCore. Positions outside them are never restored.
     */
    private static final int CORE_Y0 = -7, CORE_Y1 = 66;

    /** Whether the block's shape depends on its neighbours: walls, fences and panes, and stairs. */
    public static boolean needsShape(BlockState state) {
        Block block = state.m_60734_();
        // Only these get a shape pass after quiet writes. Any other neighbour-shaped block would
        // keep whatever shape it was written with.
        return block instanceof WallBlock || block instanceof CrossCollisionBlock || block instanceof StairBlock;
    }

    /**
     * Stamps the parts of the citadel inside {@code box}; during worldgen also
     * the rim around it. Columns the blueprint claims are made to match it,
     * including clearing to air, and chests inside the box get their loot
     * tables.
     */
    public static void stamp(WorldGenLevel level, CitadelLayout.Frame frame, BoundingBox box, RandomSource random, boolean worldgen) {
        // Worldgen calls are timed; for other calls t stays 0 and is never read.
        long t = worldgen ? System.nanoTime() : 0;
        try {
            stampChunk(level, frame, box, random, worldgen);
        } finally {
            // Recorded in finally, so a call that throws still counts.
            if (worldgen) {
                long dt = System.nanoTime() - t;
                GEN_NANOS.addAndGet(dt);
                GEN_CALLS.incrementAndGet();
                // Worldgen may run on several threads, so the maximum is kept with an atomic
                // compare-and-set rather than read-then-write.
                GEN_MAX.accumulateAndGet(dt, Math::max);
            }
        }
    }

    private static void stampChunk(WorldGenLevel level, CitadelLayout.Frame frame, BoundingBox box, RandomSource random, boolean worldgen) {
        CitadelBlueprint bp = CitadelBlueprint.get();
        int oy = frame.origin().m_123342_();

        // ── The box itself ───────────────────────────────────────────────────
        int yLo = Math.max(level.m_141937_() + 1, oy + CitadelLayout.KEEL_Y);

        // Writes stay between one above the minimum build height and the top buildable layer
        // (maximum minus one), even when the keel or MAX_Y reach past them.
        int yHi = Math.min(level.m_151558_() - 1, oy + CitadelLayout.MAX_Y);

        stampColumns(level, frame, bp, box.m_162395_(), box.m_162398_(), box.m_162399_(), box.m_162401_(), yLo, yHi, worldgen, false);

        // ── The rim: the margin ring around a worldgen-stamped chunk, within
        // the spill band only.
        if (worldgen) {
            // The spill band is in world Y, not local. The rim is written only where [yLo, yHi]
            // overlaps 40..75, and is skipped entirely if they don't overlap.
            int m = MARGIN, rLo = Math.max(yLo, SPILL_Y0), rHi = Math.min(yHi, SPILL_Y1);

            // The four strips tile the ring without overlap: north and south take the corners. For
            // a 16×16 chunk that is 2·36·10 + 2·10·16 = 1040 columns.
            stampColumns(level, frame, bp, box.m_162395_() - m, box.m_162398_() - m, box.m_162399_() + m, box.m_162398_() - 1, rLo, rHi, true, true);

            stampColumns(level, frame, bp, box.m_162395_() - m, box.m_162401_() + 1, box.m_162399_() + m, box.m_162401_() + m, rLo, rHi, true, true);

            stampColumns(level, frame, bp, box.m_162395_() - m, box.m_162398_(), box.m_162395_() - 1, box.m_162401_(), rLo, rHi, true, true);

            stampColumns(level, frame, bp, box.m_162399_() + 1, box.m_162398_(), box.m_162399_() + m, box.m_162401_(), rLo, rHi, true, true);
        }

        // Give the blueprint's chests inside this box their loot tables.
        for (CitadelBlueprint.Special special : bp.specials()) {
            BlockPos wp = frame.toWorld(special.x(), special.y(), special.z());

            // Only chests inside the box itself, never in the rim, so each one gets its table from
            // the call that owns its chunk.
            if (!box.m_71051_(wp)) {
                continue;
            }

            if (!special.kind().startsWith("chest_")) {
                continue;
            }

            // For example, kind "chest_cache" gives "chests/citadel_cache". substring(6) strips
            // the six-character prefix.
            ResourceLocation table = Ralverix.id("chests/citadel_" + special.kind().substring(6));

            RandomizableContainerBlockEntity.m_222766_(level, random, wp, table);
        }
    }

    /**
     * Stamps every claimed citadel column with world X in [x0..x1] and world Z
     * in [z0..z1], between {@code yLo} and {@code yHi}. Blueprint cells are
     * written as given; an island column is filled with body stone between its
     * bottom and top, and other columns are cleared from their carve line up.
     * With {@code rim} set, non-air blocks are written only where they carry
     * no block entity and a different block stands. Extras go only into air.
     */
    private static void stampColumns(WorldGenLevel level, CitadelLayout.Frame frame, CitadelBlueprint bp, int x0, int z0, int x1, int z1, int yLo, int yHi, boolean worldgen, boolean rim) {
        Rotation rot = frame.rotation();
        int oy = frame.origin().m_123342_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int wz = z0; wz <= z1; wz++) {
            for (int wx = x0; wx <= x1; wx++) {
                // Each world column is taken back to local space, so the loop works for any
                // rotation.
                int lx = frame.localX(wx, wz);

                int lz = frame.localZ(wx, wz);

                // Only columns inside the envelope that the blueprint claims.
                if (lx < CitadelLayout.MIN_X || lx > CitadelLayout.MAX_X || lz < CitadelLayout.MIN_Z || lz > CitadelLayout.MAX_Z) {
                    continue;
                }

                // Unclaimed columns inside the envelope are left entirely as the world has them.
                if (!bp.claims(lx, lz)) {
                    continue;
                }

                // Short.MIN_VALUE marks a column without an island top or carve line.
                int top = bp.islandTop(lx, lz);

                int bottom = bp.islandBottom(lx, lz);

                boolean island = top != Short.MIN_VALUE;

                // An island's carve line is just above its top, so everything over the island not
                // given by a cell is cleared.
                int carve = island ? top + 1 : bp.carveFrom(lx, lz);

                // The loop starts at MIN_Y or lower. For example, an island with bottom -30 starts
                // at -30, and a carve line at -20 starts there, so keel body and clearing below
                // the grid are reached.
                int lowest = island ? Math.min(bottom, CitadelLayout.MIN_Y) : carve == Short.MIN_VALUE ? CitadelLayout.MIN_Y : Math.min(carve, CitadelLayout.MIN_Y);

                for (int wy = Math.max(yLo, oy + lowest); wy <= yHi; wy++) {
                    int ly = wy - oy;

                    // Below the grid there are no cells.
                    short cell = ly >= CitadelLayout.MIN_Y ? bp.cell(lx, ly, lz) : 0;

                    BlockState want;

                    // Values 0, 2 and 3 fall through to the island and carve rules. Only 1 forces
                    // air, and 4 and up are blueprint states.
                    if (cell >= 4) {
                        want = bp.state(cell, rot);
                    } else if (cell == 1) {
                        want = AIR;
                    } else if (island && ly >= bottom && ly <= top) {
                        // Inside the island's span, cells with no state are filled with body
                        // stone.
                        want = BODY;
                    } else {
                        // Below the carve line, or with none, the world is left as it is.
                        if (carve == Short.MIN_VALUE || ly < carve) {
                            continue;
                        }

                        want = AIR;
                    }

                    pos.m_122178_(wx, wy, wz);

                    BlockState cur = level.m_8055_(pos);

                    // Block states are shared instances, so == is state equality here.
                    if (cur == want) {
                        continue;
                    }

                    // Clearing to air applies in the rim too; only non-air writes are restricted
                    // there.
                    if (want.m_60795_()) {
                        if (!cur.m_60795_()) {
                            level.m_7731_(pos, AIR, QUIET);
                        }
                    } else {
                        // Rim: never a block entity, and never over the same block.
                        if (rim && (want.m_155947_() || cur.m_60734_() == want.m_60734_())) {
                            continue;
                        }

                        level.m_7731_(pos, want, QUIET);

                        if (worldgen && needsShape(want)) {
                            // A quiet write during worldgen leaves the shape unsettled, so the
                            // position is flagged on its chunk for a later shape pass.
                            level.m_46865_(pos).m_8113_(pos);
                        }
                    }
                }

                if (island) {
                    // Starts one block under the island's lowest layer.
                    foundation(level, pos, wx, wz, oy + bottom - 1);
                }
            }
        }

        for (CitadelBlueprint.Extra extra : bp.extras()) {
            BlockPos wp = frame.toWorld(extra.x(), extra.y(), extra.z());

            // Extras are filtered by world X/Z and Y, so the rim strips and the main box each
            // place only their own.
            if (wp.m_123341_() < x0 || wp.m_123341_() > x1 || wp.m_123343_() < z0 || wp.m_123343_() > z1) {
                continue;
            }

            if (wp.m_123342_() < yLo || wp.m_123342_() > yHi) {
                continue;
            }

            BlockState want = bp.state(extra.id(), rot);

            BlockState cur = level.m_8055_(wp);

            // Extras only go into air.
            if (cur != want && cur.m_60795_()) {
                level.m_7731_(wp, want, QUIET);
            }
        }
    }

    /**
     * Fills the air under an island column, from {@code fromY} down to the
     * first stone found within {@link #FOUNDATION} blocks. If no stone is
     * found, or it lies directly at {@code fromY}, nothing changes.
     */
    private static void foundation(WorldGenLevel level, BlockPos.MutableBlockPos pos, int wx, int wz, int fromY) {
        // The search covers at most FOUNDATION blocks. For example, fromY = 30 searches 30 down to
        // -9, 40 blocks, and never goes below the lowest build layer plus one.
        int floor = Math.max(level.m_141937_() + 1, fromY - FOUNDATION + 1);

        int ground = Integer.MIN_VALUE;

        for (int wy = fromY; wy >= floor; wy--) {
            BlockState cur = level.m_8055_(pos.m_122178_(wx, wy, wz));

            // Any state of the body block counts as ground, so a fill also stops on another
            // island's body.
            if (cur.m_60713_(Blocks.f_50259_)) {
                ground = wy;
                break;
            }
        }

        // Without ground nothing is written, so an island over open void stays hanging.
        if (ground == Integer.MIN_VALUE || ground == fromY) {
            return;
        }

        for (int wy = fromY; wy > ground; wy--) {
            // Only air is filled; water or other blocks in the gap stay.
            if (level.m_8055_(pos.m_122178_(wx, wy, wz)).m_60795_()) {
                level.m_7731_(pos, BODY, QUIET);
            }
        }
    }

    /**
     * Stamps every chunk under the citadel's world box, loading each one.
     */
    public static void stampAll(ServerLevel level, CitadelLayout.Frame frame) {
        BoundingBox full = frame.worldBox();

        // Seeded from the origin, so the same placement gives the same loot seeds every time.
        RandomSource random = RandomSource.m_216335_(frame.origin().m_121878_());

        // >> 4 floors for negatives too (-1 >> 4 = -1), so chunks west or north of 0 are included.
        for (int cx = full.m_162395_() >> 4; cx <= full.m_162399_() >> 4; cx++) {
            for (int cz = full.m_162398_() >> 4; cz <= full.m_162401_() >> 4; cz++) {
                // Loading the chunk first means stamp writes and reads real blocks rather than
                // skipping unloaded ones.
                level.m_6325_(cx, cz);

                BoundingBox chunk = new BoundingBox(cx << 4, full.m_162396_(), cz << 4, (cx << 4) + 15, full.m_162400_(), (cz << 4) + 15);

                // Not worldgen: there is no rim (neighbouring chunks are stamped in full
                // themselves) and no postprocessing marks. fixShapes replaces them.
                stamp(level, frame, chunk, random, false);
            }
        }

        // Settle neighbour-dependent shapes across the whole blueprint grid.
        fixShapes(level, frame, CitadelLayout.MIN_X, CitadelLayout.MIN_Y, CitadelLayout.MIN_Z, CitadelLayout.MAX_X, CitadelLayout.MAX_Y, CitadelLayout.MAX_Z);
    }

    /**
     * Recomputes the shape of every loaded blueprint block in the given local
     * range whose shape depends on its neighbours.
     */
    private static void fixShapes(ServerLevel level, CitadelLayout.Frame frame, int x0, int y0, int z0, int x1, int y1, int z1) {
        CitadelBlueprint bp = CitadelBlueprint.get();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int ly = y0; ly <= y1; ly++) {
            for (int lz = z0; lz <= z1; lz++) {
                for (int lx = x0; lx <= x1; lx++) {
                    short cell = bp.cell(lx, ly, lz);

                    // Only states from the blueprint are reshaped. Air, and cells without a state,
                    // are skipped.
                    if (cell < 4) {
                        continue;
                    }

                    if (!needsShape(bp.state(cell, frame.rotation()))) {
                        continue;
                    }

                    pos.m_122190_(frame.toWorld(lx, ly, lz));

                    // Unloaded positions are skipped, not loaded; their shape stays as written.
                    if (!level.m_46749_(pos)) {
                        continue;
                    }

                    BlockState cur = level.m_8055_(pos);

                    // Shape from the neighbours as they stand; written quietly
                    // so the neighbours get no updates of their own.
                    BlockState fixed = Block.m_49931_(cur, level, pos);

                    if (fixed != cur) {
                        level.m_7731_(pos, fixed, QUIET);
                    }
                }
            }
        }
    }

    private static boolean reactive(Block block) {
        // These blocks carry play state. restoreCore rewrites them even when the block already
        // matches, which resets their properties.
        return block == ModBlocks.DIAL_TILE.get() || block == ModBlocks.HOUR_ALTAR.get();
    }

    // ── The lazy path ───────────────────────────────────────────────────
    /**
     * Puts loaded positions within {@code CitadelLayout.Frame#inCore} back to
     * the blueprint. A block of the right kind is left alone unless it is a
     * dial tile or the altar, which are reset to their blueprint state.
     * Returns the number of blocks changed.
     */
    public static int restoreCore(ServerLevel level, CitadelLayout.Frame frame) {
        CitadelBlueprint bp = CitadelBlueprint.get();
        Rotation rot = frame.rotation();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        int fixed = 0;

        // The box around the arena circle and the shrine; inCore narrows it.
        for (int lz = CitadelLayout.ARENA_Z - CORE_R; lz <= CitadelLayout.SHRINE_Z + 19; lz++) {
            // Covers the inCore box: x -35..35 and z 141..245.
            for (int lx = -CORE_R; lx <= CORE_R; lx++) {
                int top = bp.islandTop(lx, lz);

                int bottom = bp.islandBottom(lx, lz);

                for (int ly = CORE_Y0; ly <= CORE_Y1; ly++) {
                    pos.m_122190_(frame.toWorld(lx, ly, lz));

                    if (!frame.inCore(pos)) {
                        continue;
                    }

                    if (!level.m_46749_(pos)) {
                        continue;
                    }

                    short cell = bp.cell(lx, ly, lz);

                    BlockState want;

                    if (cell >= 4) {
                        want = bp.state(cell, rot);
                    } else if (cell == 0 && top != Short.MIN_VALUE && ly >= bottom && ly <= top) {
                        // Here only a plain 0 cell becomes body. Cells 1 to 3 are cleared anywhere
                        // in the core.
                        want = BODY;
                    } else {
                        want = AIR;
                    }

                    BlockState cur = level.m_8055_(pos);

                    if (cur == want) {
                        continue;
                    }

                    if (want.m_60795_()) {
                        if (!cur.m_60795_()) {
                            level.m_7731_(pos, AIR, QUIET);
                            fixed++;
                        }
                    } else if (cur.m_60734_() != want.m_60734_() || reactive(want.m_60734_())) {
                        // Any other block of the right kind keeps its current state, for example a
                        // stair's shape or facing.
                        level.m_7731_(pos, want, QUIET);
                        fixed++;
                    }
                }
            }
        }

        if (fixed > 0) {
            // The shape pass runs only when something was written, over the same box the loop
            // walked.
            fixShapes(level, frame, -CORE_R, CORE_Y0, CitadelLayout.ARENA_Z - CORE_R, CORE_R, CORE_Y1, CitadelLayout.SHRINE_Z + 19);
        }

        return fixed;
    }

    /** Sets the mode of the dial tiles selected by {@code mask}; dials 7 and above share bit 7. Skips tiles already at that mode. */
    public static void setDial(ServerLevel level, CitadelLayout.Frame frame, int mask, int mode) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The dial floor's square around the arena centre, one below the floor level.
        for (int lz = CitadelLayout.ARENA_Z - CitadelLayout.FLOOR_RADIUS; lz <= CitadelLayout.ARENA_Z + CitadelLayout.FLOOR_RADIUS; lz++) {
            for (int lx = -CitadelLayout.FLOOR_RADIUS; lx <= CitadelLayout.FLOOR_RADIUS; lx++) {
                int dial = CitadelBlueprint.dialAt(lx, lz);

                if (dial == -1) {
                    continue;
                }

                // Dials 0 to 6 each have their own bit. For example, mask 0b1000_0001 selects dial
                // 0 and every dial from 7 up.
                int bit = dial >= 7 ? 7 : dial;

                if ((mask & (1 << bit)) == 0) {
                    continue;
                }

                // The tiles sit one below local level 0, the arena floor.
                pos.m_122190_(frame.toWorld(lx, -1, lz));

                if (!level.m_46749_(pos)) {
                    continue;
                }

                BlockState cur = level.m_8055_(pos);

                if (!cur.m_60713_(ModBlocks.DIAL_TILE.get())) {
                    continue;
                }

                if (cur.m_61143_(CitadelBlocks.DialTile.MODE) != mode) {
                    // Flag 2 without 16: clients are told and neighbour shapes are updated, unlike
                    // QUIET writes.
                    level.m_7731_(pos, cur.m_61124_(CitadelBlocks.DialTile.MODE, mode), 2);
                }
            }
        }
    }

    /** Sets the altar's {@code state}. Only writes when it actually changes. */
    public static void setAltarState(ServerLevel level, CitadelLayout.Frame frame, int state) {
        BlockPos pos = frame.toWorld(CitadelLayout.ALTAR);

        if (!level.m_46749_(pos)) {
            return;
        }

        BlockState cur = level.m_8055_(pos);
        // Does nothing if the altar has been replaced, or if its chunk isn't loaded.
        if (!cur.m_60713_(ModBlocks.HOUR_ALTAR.get()) || cur.m_61143_(CitadelBlocks.HourAltar.STATE) == state) {
            return;
        }

        // Flag 3 also sends block updates to neighbours, which the dial tiles don't get.
        level.m_7731_(pos, cur.m_61124_(CitadelBlocks.HourAltar.STATE, state), 3);
    }

    /**
     * Opens the shrine door from the middle outward: columns with
     * |x| &lt; {@code open} are cleared, and {@code open} of at least
     * {@code DOOR_HALF_WIDTH} clears them all; the rest are set from the
     * blueprint. Only writes the doorway slots, and only when they differ.
     */
    public static void setDoor(ServerLevel level, CitadelLayout.Frame frame, int open) {
        CitadelBlueprint bp = CitadelBlueprint.get();

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int lx = -CitadelLayout.DOOR_HALF_WIDTH; lx <= CitadelLayout.DOOR_HALF_WIDTH; lx++) {
            // For example, open 1 clears only x = 0, and open 2 jumps straight to all five
            // columns. Open 0 or below restores the whole doorway.
            boolean gone = Math.abs(lx) < open || (open >= CitadelLayout.DOOR_HALF_WIDTH && Math.abs(lx) <= CitadelLayout.DOOR_HALF_WIDTH);

            // Level 3 is SHRINE_LEVEL, so the rows run 3..9.
            for (int ly = 3; ly < 3 + CitadelLayout.DOOR_HEIGHT; ly++) {
                pos.m_122190_(frame.toWorld(lx, ly, CitadelLayout.DOOR_Z));

                if (!level.m_46749_(pos)) {
                    continue;
                }

                // A closed slot goes back to its blueprint state at DOOR_Z, so whatever stood
                // there before is overwritten.
                BlockState want = gone ? AIR : bp.state(bp.cell(lx, ly, CitadelLayout.DOOR_Z), frame.rotation());

                if (level.m_8055_(pos) != want) {
                    level.m_7731_(pos, want, 2);
                }
            }
        }
    }
}
