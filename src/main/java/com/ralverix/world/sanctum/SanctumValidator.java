package com.ralverix.world.sanctum;

import com.ralverix.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Checks a placed sanctum against its blueprint: every blueprint block is in place, nothing stands in
 * its space, every foundation column reaches ground (no floating walls), and interior air is closed —
 * a flood-fill from inside the hall reaches no passable cell outside the interior.
 */
public final class SanctumValidator {

    private SanctumValidator() {
    }

    /** Result of one validation pass. */
    public static final class Report {
        public int owned;                // blueprint block cells checked
        public int missing;              // owned cells holding the wrong block
        public int intruded;             // non-air blocks inside the interior or approach
        public int foundationColumns;
        public int floating;             // columns whose foundation does not end on ground
        public int deepest;              // longest run of foundation blocks below a column top
        public int leaks;                // passable cells the flood-fill reached outside the interior
        public int interiorAir;          // cells the flood-fill reached
        public int fluids;               // intrusions in the interior or approach that hold a fluid
        public int unsealed;             // cut-surface cells holding a fluid, a falling block or a non-solid block
        public int carved;               // approach cells
        public int carvedFromRock;
        public int sealedCells;          // cut-surface cells
        public int wards;
        public int sealFixed;
        public BlockPos firstFloating;
        public final List<String> notes = new ArrayList<>();

        void note(String s) {
            // At most 14 notes are kept. The counters still cover every problem.
            if (notes.size() < 14) notes.add(s);
        }

        /** Does the structure hold together — present, seated on ground, and airtight. */
        public boolean ok() {
            // Approach size, wards and foundation depth are reported but do not affect the result.
            return missing == 0 && intruded == 0 && floating == 0 && leaks == 0 && fluids == 0 && unsealed == 0;
        }

        /** Share of the approach cells that were carved from rock. */
        public float buriedShare() {
            // Returns 0 when there are no approach cells, which avoids dividing by zero.
            return carved == 0 ? 0f : (float) carvedFromRock / carved;
        }

        @Override
        public String toString() {
            return (ok() ? "OK" : "PROBLEMS")
                    + " | owned blocks " + owned + ", missing " + missing + ", intrusions " + intruded
                    + " | foundations " + foundationColumns + ", floating " + floating + ", deepest " + deepest
                    + " | interior air " + interiorAir + ", leaks " + leaks + ", fluids inside " + fluids
                    + ", unsealed " + unsealed
                    + " | approach cells " + carved + ", cut surface " + sealedCells + " (" + wards + " open to the Nether)";
        }
    }

    /** Blocks that count as part of a foundation column. */
    private static boolean foundationBlock(BlockState s) {
        return s.m_60713_(Blocks.f_50734_) || s.m_60713_(Blocks.f_50735_) || s.m_60713_(Blocks.f_50736_);
    }

    public static Report validate(ServerLevel level, SanctumLayout.Frame frame) {
        SanctumBlueprint bp = SanctumBlueprint.get();
        Report r = new Report();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        int oy = frame.origin().m_123342_();

        // 1. Everything owned is in place, and nothing stands where the sanctum belongs.
        // Cell codes: 0 = not part of the sanctum, 1 = interior, 2 = approach, 3 = cut surface, else a block.
        for (int y = -12; y <= 58; y++) {
            for (int z = -10; z <= 200; z++) {
                for (int x = -46; x <= 46; x++) {
                    short c = bp.cell(x, y, z);
                    if (c == 0) continue;
                    mp.m_122190_(frame.toWorld(x, y, z));
                    BlockState cur = level.m_8055_(mp);
                    if (c == 1) {
                        // Interior must be entirely clear.
                        if (!cur.m_60795_()) {
                            r.intruded++;
                            r.note("interior " + x + "," + y + "," + z + " holds " + cur.m_60734_());
                            // Blocks.f_50083_ counts as a fluid inside the interior but not in the
                            // approach.
                            if (!cur.m_60819_().m_76178_() || cur.m_60713_(Blocks.f_50083_)) r.fluids++;
                        }
                        continue;
                    }
                    if (c == 2) {
                        r.carved++;
                        if (!cur.m_60795_()) {
                            r.intruded++;
                            r.note("approach " + x + "," + y + "," + z + " holds " + cur.m_60734_());
                            if (!cur.m_60819_().m_76178_()) r.fluids++;
                        }
                        continue;
                    }
                    if (c == 3) {
                        // Cut surface: a ward, or a solid block that is neither a fluid nor affected by gravity.
                        r.sealedCells++;
                        // A ward is accepted here before the fluid, gravity and solidity tests.
                        if (cur.m_60713_(ModBlocks.EMBER_WARD.get())) {
                            r.wards++;
                        } else if (!cur.m_60819_().m_76178_() || cur.m_60734_() instanceof FallingBlock
                                || !cur.m_280555_()) {
                            r.unsealed++;
                            r.note("cut surface " + x + "," + y + "," + z + " holds " + cur.m_60734_());
                        }
                        continue;
                    }
                    r.owned++;
                    // Only the block type is compared, so state properties such as rotation are
                    // not checked.
                    if (cur.m_60734_() != bp.state(c, frame.rotation()).m_60734_()) {
                        r.missing++;
                        r.note("missing " + x + "," + y + "," + z + ": "
                                + bp.state(c, frame.rotation()).m_60734_() + " is " + cur.m_60734_());
                    }
                }
            }
        }

        // 2. Every foundation column runs down through foundation blocks and ends on ground.
        int floor = level.m_141937_() + 1;
        for (int z = -10; z <= 200; z++) {
            for (int x = -46; x <= 46; x++) {
                if (bp.foundation(x, z) == 0) continue;
                r.foundationColumns++;
                BlockPos base = frame.toWorld(x, -12, z);
                // The walk starts one block below the blueprint's lowest layer.
                int wy = oy - 12 - 1;
                int depth = 0;
                while (wy >= floor) {
                    mp.m_122178_(base.m_123341_(), wy, base.m_123343_());
                    BlockState s = level.m_8055_(mp);
                    if (!foundationBlock(s)) break;
                    wy--;
                    depth++;
                }
                r.deepest = Math.max(r.deepest, depth);
                // Real ground after a run of gravity blocks still counts as anchored: slide down
                // through them.
                while (wy >= floor) {
                    mp.m_122178_(base.m_123341_(), wy, base.m_123343_());
                    if (!(level.m_8055_(mp).m_60734_() instanceof FallingBlock)) break;
                    wy--;
                }
                // If the walk ran out at the floor, the column is left as anchored.
                if (wy >= floor) {
                    mp.m_122178_(base.m_123341_(), wy, base.m_123343_());
                    if (!SanctumStamper.isGround(level.m_8055_(mp))) {
                        r.floating++;
                        // Record the blocks around where the column ended, so a floating wall can be
                        // diagnosed from the notes alone.
                        StringBuilder col = new StringBuilder();
                        // Only the first floating column is recorded: the lowest foundation or
                        // falling block above the non-ground cell.
                        if (r.firstFloating == null) r.firstFloating = new BlockPos(base.m_123341_(), wy + 1, base.m_123343_());
                        // Lists 20 cells, from 7 above to 12 below the cell where the column
                        // stopped.
                        for (int yy = 7; yy >= -12; yy--) {
                            BlockState ss = level.m_8055_(mp.m_122178_(base.m_123341_(), wy + yy, base.m_123343_()));
                            col.append(' ').append(wy + yy).append('=')
                                    .append(ForgeRegistries.BLOCKS.getKey(ss.m_60734_()).m_135815_());
                        }
                        r.note("foundation " + x + "," + z + " ends at world y " + (wy + 1) + ":" + col);
                    }
                }
            }
        }

        // 3. Interior air is closed: a flood-fill from inside the hall, kept beyond the approach,
        // must reach no passable cell outside the interior.
        BitSet seen = new BitSet(93 * 71 * 211);
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(new int[]{0, 1, 160});
        seen.set(index(0, 1, 160));
        int[][] n = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        while (!queue.isEmpty()) {
            int[] p = queue.poll();
            // The start cell counts toward interiorAir whatever it holds.
            r.interiorAir++;
            for (int[] d : n) {
                int x = p[0] + d[0], y = p[1] + d[1], z = p[2] + d[2];
                // Cells at z 86 or below are never entered, so the fill stays beyond the approach.
                // The range test must come first because index() only maps coordinates inside the
                // blueprint box.
                if (!SanctumBlueprint.inRange(x, y, z) || z <= 86) continue;
                int idx = index(x, y, z);
                if (seen.get(idx)) continue;
                // A cell is marked seen before its block is tested, so solid neighbours are looked
                // up only once.
                seen.set(idx);
                short c = bp.cell(x, y, z);
                mp.m_122190_(frame.toWorld(x, y, z));
                BlockState cur = level.m_8055_(mp);
                boolean passable = cur.m_60795_() || !cur.m_60819_().m_76178_() || !cur.m_280555_();
                if (!passable) continue;
                // A passable cell outside the interior, approach or cut surface included, is a leak.
                if (c == 0 || c == 3 || c == 2) { r.leaks++; continue; }
                queue.add(new int[]{x, y, z});
            }
        }
        return r;
    }

    /**
     * Packs x in -46..46, y in -12..58 and z in -10..200 into 0..1,393,232, so the bitset needs 93
     * * 71 * 211 bits. For example, the start cell (0, 1, 160) maps to ((13 * 211 + 170) * 93 +
     * 46) = 270,955.
     */
    private static int index(int x, int y, int z) {
        return ((y - -12) * 211 + (z - -10)) * 93 + (x - -46);
    }
}
