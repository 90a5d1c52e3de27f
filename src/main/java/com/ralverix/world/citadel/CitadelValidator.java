package com.ralverix.world.citadel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Consistency checks for the citadel.
 *
 * <p>{@link #design()} works on the blueprint alone: it floods the solid part
 * of the model from the main island and reports every piece that is not
 * connected to it. Island fragments, thin columns, floating built blocks and
 * loose hanging blocks make the design fail; blocks marked adrift are only
 * counted.
 *
 * <p>{@link #validate(ServerLevel, CitadelLayout.Frame)} compares a citadel
 * that has already been stamped into a level against the blueprint: missing
 * built blocks, holes in the island, solid blocks in space that must stay
 * clear, and air gaps between the island and the ground below it. It also
 * counts the non-air blocks within {@link #AROUND} of the footprint. The
 * results are reported, not asserted.
 */
public final class CitadelValidator {

    private CitadelValidator() {}

    /** What the geometry promises, measured from the blueprint alone. */
    public static final class Design {
        public long islandBlocks;
        public int islandColumns;
        /** Island blocks not connected to the main island. */
        public long islandFragments;
        /** Island columns less than three blocks deep. */
        public int thinColumns;
        public int built;
        public int grounded;
        public int adrift;
        public int floating;
        public int hanging;
        public int hangingLoose;
        public final List<String> notes = new ArrayList<>();

        /**
         * Only these four counts fail the design. Adrift and hanging totals are informational.
         */
        public boolean ok() {
            return islandFragments == 0 && thinColumns == 0 && floating == 0 && hangingLoose == 0;
        }

        @Override
        public String toString() {
            return (ok() ? "OK" : "PROBLEMS")
                    + " | island " + islandBlocks + " blocks in " + islandColumns
                    + " columns, fragments " + islandFragments + ", thin columns " + thinColumns
                    + " | built " + built + ", grounded " + grounded + ", adrift on purpose " + adrift
                    + ", floating " + floating
                    + " | hanging " + hanging + ", loose " + hangingLoose;
        }
    }

    /** What a stamped citadel actually contains and touches. */
    public static final class Report {
        public Design design;
        public long islandBlocks;
        /** Island blocks of the blueprint not found in the level. */
        public long islandMissing;
        public int built;
        public int builtMissing;
        /** Solid blocks in space of the footprint that must stay clear. */
        public int intrusions;
        /** Island columns with air between the keel and the ground below. */
        public int shelves;
        /** Island columns resting directly on the ground below. */
        public int joined;
        /** Non-air blocks in the columns around the footprint. */
        public int neighbours;
        public final List<String> notes = new ArrayList<>();

        void note(String s) {
            // At most 14 notes are kept. The counters still include every case past the cap.
            if (notes.size() < 14) notes.add(s);
        }

        public boolean ok() {
            return design.ok() && islandMissing == 0 && builtMissing == 0
                    && intrusions == 0 && shelves == 0;
        }

        @Override
        public String toString() {
            return (ok() ? "OK" : "PROBLEMS")
                    + " | island " + islandBlocks + ", holes " + islandMissing
                    + " | built " + built + ", missing " + builtMissing
                    + " | intrusions " + intrusions + ", shelves " + shelves
                    + " | columns joined to natural ground " + joined + ", natural blocks within "
                    + AROUND + " of it: " + neighbours
                    + " | design: " + design;
        }
    }

    // ------------------------------------------------------------------
    // Design-only metrics.
    // ------------------------------------------------------------------

    // Indexed volume: local x -76..76, z -8..248, y -62..66.
    private static final int SX = 153;
    private static final int SZ = 257;
    private static final int Y0 = -62;
    private static final int SY = 129;

    /**
     * Flattens a local position with x fastest, then z, then y. The corner -76, -62, -8 maps to 0
     * and 76, 66, 248 maps to 5072408, one below SX * SY * SZ, so callers must stay inside that
     * span.
     */
    private static int vi(int x, int y, int z) {
        return ((y - Y0) * SZ + (z + 8)) * SX + (x + 76);
    }

    /**
     * Assigned only after every field and note is filled, so a reader never sees a half-built
     * Design. Concurrent first calls may each compute their own.
     */
    private static volatile Design design;

    /** Metrics of the blueprint, computed once and cached. */
    public static Design design() {
        Design d = design;
        if (d != null) return d;
        d = new Design();
        CitadelBlueprint bp = CitadelBlueprint.get();

        int volume = SX * SY * SZ;
        BitSet solid = new BitSet(volume); // island, built blocks and hanging extras
        BitSet body = new BitSet(volume);  // island blocks only

        for (int z = -8; z <= 248; z++) {
            for (int x = -76; x <= 76; x++) {
                int top = bp.islandTop(x, z);
                int bottom = bp.islandBottom(x, z);
                boolean land = top != -32768; // -32768: no island in this column
                if (land) {
                    d.islandColumns++;
                    // Depth counts both ends: top 5 and bottom 3 make 3 blocks, which passes.
                    if (top - bottom + 1 < 3) d.thinColumns++;
                }
                for (int y = Y0; y <= 66; y++) {
                    // cell 0 is empty, 4 and above are built blocks
                    short c = y >= -16 ? bp.cell(x, y, z) : 0;
                    // Cells 1 to 3 are neither built nor island, and they stay out of both sets.
                    if (c >= 4) {
                        solid.set(vi(x, y, z));
                        d.built++;
                        if (bp.isAdrift(x, y, z)) d.adrift++;
                    } else if (c == 0
                            && land && y >= bottom && y <= top) {
                        solid.set(vi(x, y, z));
                        body.set(vi(x, y, z));
                        d.islandBlocks++;
                    }
                }
            }
        }
        // Extras below Y0 lie outside the indexed volume and are skipped. An extra on a cell that
        // is already solid still counts toward hanging.
        for (CitadelBlueprint.Extra e : bp.extras()) {
            if (e.y() >= Y0) {
                solid.set(vi(e.x(), e.y(), e.z()));
                d.hanging++;
            }
        }

        // Every solid block must touch the rest by a face or an edge, or it is
        // left unconnected to the main island.
        Map<String, int[]> floatingKinds = new TreeMap<>(); // kind -> {n, minX,minY,minZ, maxX,maxY,maxZ}
        BitSet seen = new BitSet(volume);
        // The queue is capped; cells beyond its length are not explored.
        int[] queue = new int[1268102];
        int head = 0, tail = 0;
        // Flood from a cell of the main island.
        int seed = vi(0, -6, 176);
        if (solid.get(seed)) {
            seen.set(seed);
            queue[tail++] = seed;
        }
        int layer = SX * SZ;
        while (head < tail) {
            int idx = queue[head++];
            // These stay as offsets from the volume corner (x 0..152, z 0..256, y 0..128). That is
            // why the bounds test uses 0 and the sizes, and why nidx is built without vi.
            int x = idx % SX;
            int z = (idx / SX) % SZ;
            int y = idx / layer;
            for (int k = 0; k < 27; k++) {
                // k walks the 3x3x3 block. Skipping the centre and the eight corners leaves 6 face
                // and 12 edge neighbours.
                int dx = k % 3 - 1, dy = (k / 3) % 3 - 1, dz = k / 9 - 1;
                int h = Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
                if (h == 0 || h == 3) continue; // faces and edges only, no corners
                int nx = x + dx, ny = y + dy, nz = z + dz;
                if (nx < 0 || nx >= SX || ny < 0 || ny >= SY || nz < 0 || nz >= SZ) continue;
                int nidx = (ny * SZ + nz) * SX + nx;
                // Marking seen on enqueue rather than on dequeue keeps each cell in the queue at
                // most once.
                if (solid.get(nidx) && !seen.get(nidx)) {
                    seen.set(nidx);
                    if (tail < queue.length) queue[tail++] = nidx;
                }
            }
        }
        for (int idx = solid.nextSetBit(0); idx >= 0; idx = solid.nextSetBit(idx + 1)) {
            if (seen.get(idx)) continue;
            // The offsets are removed again so the notes report local coordinates.
            int x = idx % SX - 76;
            int z = (idx / SX) % SZ - 8;
            int y = idx / layer + Y0;
            if (body.get(idx)) {
                d.islandFragments++;
                if (d.notes.size() < 10)
                    d.notes.add("island fragment at local " + x + ", " + y + ", " + z);
            } else if (y < -16 || bp.cell(x, y, z) < 4) {
                // neither island nor built: an unconnected hanging extra
                d.hangingLoose++;
                // The notes list is shared, so loose-block notes are added only while fewer than
                // three notes of any kind exist.
                if (d.notes.size() < 3) d.notes.add("loose hanging block at local " + x + ", " + y + ", " + z);
            } else if (!bp.isAdrift(x, y, z)) {
                d.floating++;
                // Floating cells are grouped by the block of their unrotated state. The TreeMap
                // orders the resulting lines by that name.
                String kind = bp.state(bp.cell(x, y, z), Rotation.NONE).m_60734_().toString();
                int[] row = floatingKinds.computeIfAbsent(kind,
                        k -> new int[]{0, x, y, z, x, y, z});
                row[0]++;
                row[1] = Math.min(row[1], x); row[2] = Math.min(row[2], y); row[3] = Math.min(row[3], z);
                row[4] = Math.max(row[4], x); row[5] = Math.max(row[5], y); row[6] = Math.max(row[6], z);
            }
        }
        // One line per distinct block with the bounds of its floating cells.
        for (Map.Entry<String, int[]> e : floatingKinds.entrySet()) {
            int[] row = e.getValue();
            // These lines are not capped, unlike the per-cell notes above.
            d.notes.add("floating: " + row[0] + " x " + e.getKey()
                    + " in local " + row[1] + ", " + row[2] + ", " + row[3]
                    + " .. " + row[4] + ", " + row[5] + ", " + row[6]);
        }
        // For example, 1000 built, 20 adrift and 5 floating give 975. Connected adrift blocks are
        // excluded too.
        d.grounded = d.built - d.adrift - d.floating;
        design = d;
        return d;
    }

    // ------------------------------------------------------------------
    // Stamped-citadel metrics.
    // ------------------------------------------------------------------

    /** How far around the citadel the "no other material" check looks. */
    public static final int AROUND = 32;

    /** Walks the whole stamped region and the margin around it. */
    public static Report validate(ServerLevel level, CitadelLayout.Frame f) {
        Report r = new Report();
        r.design = design();
        CitadelBlueprint bp = CitadelBlueprint.get();
        Rotation rot = f.rotation();
        f.origin().m_123342_();

        // Extras below the blueprint cells do not count as intrusions.
        BitSet extras = new BitSet(SX * SY * SZ);
        // Only extras in Y0..-17 are recorded: the range where blueprint cells read as 0 and the
        // exception below applies.
        for (CitadelBlueprint.Extra e : bp.extras()) {
            if (e.y() >= Y0 && e.y() < -16) extras.set(vi(e.x(), e.y(), e.z()));
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Scans local x -108..108 and z -40..280, the blueprint span widened by AROUND on each
        // side.
        int margin = AROUND;
        for (int lz = -8 - margin; lz <= 248 + margin; lz++) {
            for (int lx = -76 - margin; lx <= 76 + margin; lx++) {
                boolean building = bp.claims(lx, lz);
                int top = bp.islandTop(lx, lz);
                int bottom = bp.islandBottom(lx, lz);
                boolean land = top != -32768;
                // A value of -32768 from carveFrom means the column has no carved space.
                int carve = land ? top + 1 : bp.carveFrom(lx, lz); // carved space must stay clear

                // Look up to 40 blocks below the keel for ground and count the
                // air between.
                if (land) {
                    int gap = 0;
                    boolean held = false;
                    // Walks at most 40 blocks down from bottom - 1, stopping at the first block of
                    // the island's own type or at the level's lowest y. Other non-air blocks
                    // neither end the search nor add to the gap.
                    for (int y = bottom - 1; y >= bottom - 40 && !held; y--) {
                        BlockPos w = f.toWorld(lx, y, lz);
                        if (w.m_123342_() <= level.m_141937_()) break;
                        BlockState under = level.m_8055_(pos.m_122190_(w));
                        if (under.m_60713_(Blocks.f_50259_)) held = true;
                        else if (under.m_60795_()) gap++;
                    }
                    // A column with no such block within 40 counts as neither a shelf nor joined.
                    if (held && gap > 0) {
                        r.shelves++;
                        r.note("shelf: " + gap + " blocks of air under the keel at local "
                                + lx + ", " + lz);
                    } else if (held) {
                        r.joined++;
                    }
                }

                for (int y = -61; y <= 66; y++) {
                    BlockPos w = f.toWorld(lx, y, lz);
                    if (w.m_123342_() <= level.m_141937_() || w.m_123342_() >= level.m_151558_()) continue;
                    BlockState cur = level.m_8055_(pos.m_122190_(w));

                    // The count covers every y of the column, so one unclaimed column can add up
                    // to 128.
                    if (!building) {
                        // Outside the footprint: count every non-air block.
                        if (!cur.m_60795_()) r.neighbours++;
                        continue;
                    }

                    short c = y >= -16 ? bp.cell(lx, y, lz) : 0;
                    if (c >= 4) {
                        r.built++;
                        // Only block types are compared, against the state turned by the frame's
                        // rotation. Block properties are ignored.
                        if (cur.m_60734_() != bp.state(c, rot).m_60734_()) {
                            r.builtMissing++;
                            r.note("built " + bp.state(c, rot).m_60734_() + " missing at local "
                                    + lx + ", " + y + ", " + lz + " (found " + cur.m_60734_() + ")");
                        }
                    } else if (c == 0
                            && land && y >= bottom && y <= top) {
                        r.islandBlocks++;
                        // Any other block in an island cell, air or not, counts as a hole.
                        if (!cur.m_60713_(Blocks.f_50259_)) {
                            r.islandMissing++;
                            r.note("hole in the island at local " + lx + ", " + y + ", " + lz
                                    + " (found " + cur.m_60734_() + ")");
                        }
                    } else {
                        // Cells marked 1 and carved space must stay clear,
                        // except for extras below the blueprint cells.
                        boolean overhang = c == 1
                                || (carve != -32768 && y >= carve);
                        // Cells 2 and 3 below the carve line, and empty cells below it, are not
                        // checked at all.
                        if (overhang && !(y < -16 && extras.get(vi(lx, y, lz)))
                                && !cur.m_60795_()) {
                            r.intrusions++;
                            r.note("intrusion: " + cur.m_60734_() + " at local " + lx + ", " + y + ", " + lz);
                        }
                    }
                }
            }
        }
        return r;
    }
}
