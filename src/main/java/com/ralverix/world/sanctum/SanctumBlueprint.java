package com.ralverix.world.sanctum;

import com.ralverix.Ralverix;
import com.ralverix.block.SanctumBlocks;
import com.ralverix.block.SanctumHeartBlock;
import com.ralverix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.LightningRodBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The Dawnless Sanctum as a precomputed block model in sanctum-local coordinates: a grid of cell
 * codes and palette ids, plus per-column foundation and top tables. It is built once, lazily, on
 * first use.
 */
public final class SanctumBlueprint {

    /** Cell code: leave the cell untouched. */
    public static final short KEEP = 0;
    /** Cell code: open interior air. */
    public static final short AIR = 1;
    /** Cell code: carved cavern space. */
    public static final short CARVE = 2;
    /** Cell code: untouched cell that borders open space. */
    public static final short SEAL = 3;

    /** First palette id of a real block; anything below is a cell code. */
    private static final int FIRST = 4;

    // ---- extent (sanctum-local, cells) -----------------------------------------------------------
    public static final int SX = 93;
    /**
     * SX, SY and SZ must equal the spans of the hard-coded bounds: x -46..46 is 93 cells, y
     * -12..58 is 71 and z -10..200 is 211.
     */
    public static final int SY = 71;
    public static final int SZ = 211;

    /**
     * A cell needing handling beyond its state, in sanctum-local coordinates. The build adds only
     * the kinds "chest_chapel" and "chest_reliquary".
     */
    public record Special(int x, int y, int z, String kind) {}

    /**
     * Volatile so the unlocked read in get() never sees the reference before the constructor's
     * writes are visible.
     */
    private static volatile SanctumBlueprint instance;

    // ---- model -----------------------------------------------------------------------------------
    /** Code per cell: {@link #KEEP}, {@link #AIR}, {@link #CARVE}, {@link #SEAL} or a palette id. */
    private final short[] cells = new short[SX * SY * SZ];
    /** Per column: palette id of the block just below the model under a pier that reaches the bottom, else 0. */
    private final short[] foundation = new short[SX * SZ];
    /** Per column: the highest cell that is not {@link #KEEP}, or {@link Integer#MIN_VALUE} if there is none. */
    private final int[] columnTop = new int[SX * SZ];

    /** Palette id → state at rotation {@code NONE}. Ids 0..3 are air placeholders for the cell codes. */
    private final List<BlockState> palette = new ArrayList<>();
    /**
     * Reverse of palette. id() uses it to hand out one id per distinct state.
     */
    private final Map<BlockState, Integer> ids = new HashMap<>();
    /** Pre-rotated palette, indexed by {@link Rotation} ordinal. */
    private final BlockState[][] rotated = new BlockState[4][];

    /** Positions with a kind tag that need extra handling (the loot chests). */
    private final List<Special> specials = new ArrayList<>();

    /**
     * Cells holding a palette block (code at least FIRST), counted once after the build. The four
     * cell codes are not included.
     */
    private int solidCount;

    // palette shorthands used by the painter (filled in the constructor)
    private Mix wall, floor, roof, found, deck, crypt;
    /**
     * These are palette ids, not cell codes. Each is at least FIRST because ids 0..3 are taken
     * before any of them is assigned.
     */
    private int trim, gold, basalt, rib, dark, glass, veined, ray, chain, carpet;
    private int light11, light9, light15;

    public static SanctumBlueprint get() {
        var bp = instance;
        if (bp == null) {
            synchronized (SanctumBlueprint.class) {
                bp = instance;
                if (bp == null) {
                    long t0 = System.nanoTime();
                    // The constructor finishes before the volatile write, so a thread that reads a
                    // non-null instance sees the complete model. The logged time covers the whole
                    // build.
                    bp = instance = new SanctumBlueprint();
                    Ralverix.LOGGER.info("Dawnless Sanctum blueprint built in {} ms: {} blocks, {} palette entries",
                            (System.nanoTime() - t0) / 1_000_000L, bp.solidCount, bp.palette.size() - FIRST);
                }
            }
        }
        return bp;
    }

    // =================================================================================================
    // Public reads used by the per-chunk applier
    // =================================================================================================

    public static boolean inRange(int x, int y, int z) {
        // Bounds are inclusive and match SX, SY and SZ. idx, foundation, columnTop and the build
        // loops repeat the same numbers, so they all change together.
        return x >= -46 && x <= 46 && y >= -12 && y <= 58 && z >= -10 && z <= 200;
    }

    private static int idx(int x, int y, int z) {
        // Layout is x fastest, then z, then y. Example: (-46, -12, -10) maps to 0 and (46, 58,
        // 200) maps to (70*211 + 210)*93 + 92 = 1393232, the last of the 93*71*211 = 1393233
        // cells. Callers check inRange first.
        return ((y + 12) * SZ + (z + 10)) * SX + (x + 46);
    }

    public short cell(int x, int y, int z) {
        return inRange(x, y, z) ? cells[idx(x, y, z)] : KEEP;
    }

    /** Palette state for {@code id} under {@code rot}. */
    public BlockState state(short id, Rotation rot) {
        // id must be below the palette size fixed when rotated was filled. Codes 0..3 resolve to
        // the air placeholders, so passing a code yields air rather than failing.
        return rotated[rot.ordinal()][id];
    }

    public short foundation(int x, int z) {
        // 0, the value of KEEP, means no foundation block: outside the model, or in a column where
        // no pier reached y -12.
        return (x < -46 || x > 46 || z < -10 || z > 200) ? KEEP : foundation[(z + 10) * SX + (x + 46)];
    }

    public int columnTop(int x, int z) {
        // Integer.MIN_VALUE outside the model, the same value stored for columns that are entirely
        // KEEP.
        return (x < -46 || x > 46 || z < -10 || z > 200) ? Integer.MIN_VALUE : columnTop[(z + 10) * SX + (x + 46)];
    }

    public List<Special> specials() {
        return specials;
    }

    public int solidCount() {
        return solidCount;
    }

    /** Index (0..6) of the rotunda floor ray under (x, z), or -1 if the column is not on a ray. */
    public static int rayAt(int x, int z) {
        // Rays cover only the half of the floor with z above 160. They run between radius 4.5 and
        // 21.5, starting clear of the sun disc and ending short of the trim ring at 23.
        double dx = x, dz = z - 160, d = Math.sqrt(dx * dx + dz * dz);
        if (dz < 0.5 || d < 4.5 || d > 21.5) return -1;
        for (int k = 0; k < 7; k++) {
            // Ray k points at angle pi*(k + 0.5)/7 from +x toward +z, splitting the half circle
            // into seven equal sectors. Example: (0, 170) gives across 0 and along 10 for k 3,
            // which points straight along +z.
            double ang = Math.PI * (k + 0.5) / 7;
            double cx = Math.cos(ang), cz = Math.sin(ang);
            double across = Math.abs(dx * cz - dz * cx);
            double along = dx * cx + dz * cz;
            // across is the distance from the ray's line, so 0.75 makes a strip about one and a
            // half cells wide. along > 0 rejects the opposite end of the line.
            if (along > 0 && across <= 0.75) return k;
        }
        return -1;
    }

    /** The small sun disc at the rotunda centre. */
    public static boolean isSunDisc(int x, int z) {
        double dz = z - 160;
        // 6.76 is 2.6 squared. Example: (2, 161) gives 5 and is inside; (2, 162) gives 8 and is
        // outside.
        return x * x + dz * dz <= 6.760000000000001;
    }

    /** The horizon line across the rotunda floor, broken around the disc. */
    public static boolean isHorizon(int x, int z) {
        // The gap at |x| <= 2 falls inside the sun disc.
        return z == 160 && Math.abs(x) >= 3 && Math.abs(x) <= 22;
    }

    /** Deterministic 0..1 value per integer coordinate and salt. */
    private static float hash(int x, int y, int z, int salt) {
        // Integer multiplication wraps in Java, so the overflow is part of the mix. Equal inputs
        // give the same value on every run, which keeps every painted pattern identical between
        // builds.
        int n = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ salt * -1640531527;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= n >>> 16;
        // The low 24 bits divided by 2^24 give a value in [0, 1). It is never exactly 1.
        return (n & 0xFFFFFF) / 16777216f;
    }

    // =================================================================================================
    // Build
    // =================================================================================================

    private int id(BlockState s) {
        // Equal states share one id. Ids keep growing and are stored in cells as short, so the
        // palette must stay at or below Short.MAX_VALUE entries; otherwise the cast in set() wraps
        // negative and the cell reads as a code.
        var existing = ids.get(s);
        if (existing != null) return existing;
        int id = palette.size();
        palette.add(s);
        ids.put(s, id);
        return id;
    }

    private int id(Block b) {
        return id(b.m_49966_());
    }

    // ---- painters --------------------------------------------------------------------------------

    /** A weighted palette with deterministic, position-dependent selection. */
    private final class Mix {
        private final int[] idsOf;
        private final float[] cum;
        private final int salt;

        /**
         * Arguments alternate a Block or BlockState with a numeric weight; an odd trailing element
         * is ignored because n rounds down. Weights are normalised, so wall's 70, 20, 10 give
         * cumulative bounds 0.7, 0.9, 1.0. Creating a Mix registers its blocks in the palette.
         */
        Mix(int salt, Object... blocksAndWeights) {
            this.salt = salt;
            int n = blocksAndWeights.length / 2;
            idsOf = new int[n];
            cum = new float[n];
            float total = 0;
            for (int i = 0; i < n; i++) total += ((Number) blocksAndWeights[i * 2 + 1]).floatValue();
            float run = 0;
            for (int i = 0; i < n; i++) {
                Object b = blocksAndWeights[i * 2];
                idsOf[i] = b instanceof BlockState s ? id(s) : id((Block) b);
                run += ((Number) blocksAndWeights[i * 2 + 1]).floatValue() / total;
                cum[i] = run;
            }
        }

        int at(int x, int y, int z) {
            float r = hash(x, y, z, salt);
            for (int i = 0; i < cum.length; i++) if (r < cum[i]) return idsOf[i];
            // Float rounding can leave the last bound just below 1, so a hash above it falls back
            // to the last entry.
            return idsOf[idsOf.length - 1];
        }
    }

    private void set(int x, int y, int z, int v) {
        // Writes outside the model are dropped silently, so shapes may run past the edges.
        if (inRange(x, y, z)) cells[idx(x, y, z)] = (short) v;
    }

    private void set(int x, int y, int z, Mix m) {
        set(x, y, z, m.at(x, y, z));
    }

    private short get(int x, int y, int z) {
        return inRange(x, y, z) ? cells[idx(x, y, z)] : KEEP;
    }

    private void box(int x1, int y1, int z1, int x2, int y2, int z2, int v) {
        // Corners may come in either order; both ends are inclusive.
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) set(x, y, z, v);
    }

    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Mix m) {
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) set(x, y, z, m.at(x, y, z));
    }

    /**
     * A column of masonry from {@code fromY} down to the bottom of the model, filling only untouched
     * or carved cells; if it reaches the bottom, the block below is recorded in the foundation table.
     */
    private void pier(int x, int z, int fromY, Mix m) {
        if (x < -46 || x > 46 || z < -10 || z > 200) return;
        for (int y = fromY; y >= -12; y--) {
            short c = get(x, y, z);
            // Existing blocks and AIR are never overwritten. The loop still continues below a room
            // it passes through.
            if (c == KEEP || c == CARVE) set(x, y, z, m.at(x, y, z));
        }
        short bottom = get(x, -12, z);
        // The foundation block is picked as if at y -13, one below the model. It is recorded only
        // when the bottom cell holds a block, whether this pier put it there or earlier work did.
        if (bottom >= FIRST) foundation[(z + 10) * SX + (x + 46)] = (short) m.at(x, -13, z);
    }

    // ---- block factories -------------------------------------------------------------------------

    private BlockState stairs(Block block, Direction facing, boolean top) {
        return block.m_49966_().m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, top ? Half.TOP : Half.BOTTOM);
    }

    private BlockState slab(Block m, boolean top) {
        return m.m_49966_().m_61124_(SlabBlock.f_56353_, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /** Height of a circular arch profile at horizontal offset {@code dx} for half-span {@code w}. */
    private static double arch(double dx, double w) {
        // This is an arc of radius 2w centred at |dx| = -w, so the two mirrored halves meet in a
        // point at dx 0. The height is w*sqrt(3) there and falls to 0 from |dx| = w outward.
        // Example: arch(0, 4) is about 6.93 and arch(3, 4) is sqrt(15), about 3.87.
        double a = Math.abs(dx) + w;
        double v = 4 * w * w - a * a;
        return v <= 0 ? 0 : Math.sqrt(v);
    }

    // =================================================================================================
    // Ground plan
    // =================================================================================================

    private SanctumBlueprint() {
        // palette ids 0..3: placeholders for the cell codes
        for (int i = 0; i < FIRST; i++) palette.add(Blocks.f_50016_.m_49966_());

        wall = new Mix(1, Blocks.f_50735_, 70, Blocks.f_50736_, 20, Blocks.f_50730_, 10);
        floor = new Mix(2, Blocks.f_152559_, 58, Blocks.f_152595_, 14, Blocks.f_152555_, 28);
        roof = new Mix(3, Blocks.f_152559_, 82, Blocks.f_152595_, 18);
        found = new Mix(4, Blocks.f_50730_, 55, Blocks.f_50735_, 30, Blocks.f_50736_, 15);
        deck = new Mix(5, Blocks.f_50735_, 58, Blocks.f_50736_, 27, Blocks.f_50734_, 15);
        crypt = new Mix(6, Blocks.f_152589_, 70, Blocks.f_152594_, 22, Blocks.f_152555_, 8);

        trim = id(Blocks.f_50737_);
        gold = id(Blocks.f_50706_);
        basalt = id(Blocks.f_50138_);
        rib = id(Blocks.f_50734_);
        dark = id(Blocks.f_50730_);
        glass = id(ModBlocks.EMBERGLASS.get());
        veined = id(ModBlocks.EMBER_VEINED_BLACKSTONE.get());
        ray = id(ModBlocks.SUNRAY_TILE.get());
        chain = id(Blocks.f_50184_);
        carpet = id(Blocks.f_50350_);
        light11 = id(Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 11));
        light9 = id(Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 9));
        light15 = id(Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, 15));

        // Order matters because later steps overwrite earlier ones; the rotunda, for example,
        // re-opens the passage the cathedral cut. Foundations must follow every structure because
        // piers only fill KEEP and CARVE cells. seal must run last so it sees the final AIR and
        // CARVE cells.
        cavern();
        causeway();
        forecourt();
        cathedral();
        towers();
        chapel();
        reliquary();
        rotunda();
        apse();
        foundations();
        seal();

        // pre-rotate the palette once
        for (Rotation r : Rotation.values()) {
            // This has to run after the last id() call. An id added later would fall outside these
            // arrays, and state() would throw.
            BlockState[] arr = new BlockState[palette.size()];
            for (int i = 0; i < arr.length; i++) arr[i] = palette.get(i).m_60717_(r);
            rotated[r.ordinal()] = arr;
        }

        int n = 0;
        for (short c : cells) if (c >= FIRST) n++;
        solidCount = n;

        // column extents
        for (int z = -10; z <= 200; z++)
            for (int x = -46; x <= 46; x++) {
                int top = Integer.MIN_VALUE;
                // The first non-KEEP cell from the top wins. SEAL counts, so this pass must follow
                // seal().
                for (int y = 58; y >= -12; y--) {
                    short c = cells[idx(x, y, z)];
                    if (c != KEEP) {
                        top = y;
                        break;
                    }
                }
                columnTop[(z + 10) * SX + (x + 46)] = top;
            }
    }

    // =================================================================================================
    // Approach: the cavern and the causeway
    // =================================================================================================

    private void cavern() {
        // an ellipsoidal cavern that widens and rises from the entrance toward the sanctum
        for (int z = -10; z <= 88; z++) {
            // t runs from 0 to 1 over z -10..84 and stays at 1 up to z 88. sm is its smoothstep,
            // so the half-width grows from 12 to 32 and the roof from 19 to 54, with gentle ends.
            float t = Math.min(1f, Math.max(0f, (z + 10) / 94f));
            float sm = t * t * (3 - 2 * t);
            float rx = 12f + 20f * sm;
            float top = 19f + 35f * sm;
            float bottom = -7f;
            // rounded cap at the entrance end
            float cap = z < 0 ? (float) Math.sqrt(Math.max(0, 1 - (z * z) / 100.0)) : 1f;
            float cy = (top + bottom) * 0.5f;
            float ry = (top - bottom) * 0.5f * cap;
            rx *= cap;
            // The cap factor is 0 at z -10, so that slice is skipped; at z -5 it is about 0.87.
            if (ry < 1f || rx < 1f) continue;
            // The three extra rows and x reaching 40 leave room for the noise, which can push the
            // boundary out by sqrt(1.15), about 7 percent.
            for (int y = (int) bottom; y <= (int) top + 3; y++)
                for (int x = -40; x <= 40; x++) {
                    // angular noise so the wall is not a perfect ellipse
                    float n = (hash(x >> 1, y >> 1, z >> 1, 11) - 0.5f) * 0.3f;
                    // The noise reads halved coordinates, so it changes in two-cell patches and
                    // shifts the threshold by at most 0.15.
                    float ex = x / rx, ey = (y - cy) / ry;
                    if (ex * ex + ey * ey <= 1f + n) set(x, y, z, CARVE);
                }
        }
    }

    /** The broken stretch of the causeway deck. */
    private static boolean deckGap(int x, int z) {
        // The deck is broken from x -1 toward +x for z 31..33, and from x 0 at z 30 and 34. The -x
        // side of the road stays.
        return z >= 30 && z <= 34 && x >= -1 + (z == 30 || z == 34 ? 1 : 0);
    }

    private void causeway() {
        int wallId = id(Blocks.f_50740_);
        int tiles = id(Blocks.f_152559_);

        for (int z = -4; z <= 70; z++)
            for (int x = -4; x <= 4; x++) {
                // chipped away near the cavern mouth, forming a broken lip
                boolean frayed = z < 2 && hash(x, 0, z, 21) < 0.35f + (2 - z) * 0.12f;
                // The fraying chance is 0.35 + (2 - z)*0.12. That gives 0.47 at z 1 and 0.95 at z
                // -3. At z -4 it is 1.07, so every cell frays because hash stays below 1.
                if (frayed || deckGap(x, z)) continue;
                set(x, -1, z, Math.abs(x) <= 1 ? tiles : deck.at(x, -1, z));
                set(x, -2, z, deck.at(x, -2, z));
                // Posts stand on about four edge cells in five, only where z > 0, and never over
                // gaps or frayed cells.
                if (Math.abs(x) == 4 && hash(x, 0, z, 22) > 0.2f && z > 0) set(x, 0, z, wallId);
            }

        // the gilded seam down the centre, and scattered veined stone
        for (int z = -4; z <= 70; z++) {
            if (z % 7 == 0 && z > 2 && !deckGap(0, z)) set(0, -1, z, gold);
        }
        for (int z = 4; z <= 68; z++) {
            // vx is fixed for runs of five z and lies in -2..2, since Math.round(-2.5f) is -2.
            // Only ±2 pass |vx| > 1. The FIRST check keeps veins off gaps and frayed cells.
            int vx = Math.round((hash(0, 0, z / 5, 23) - 0.5f) * 5f);
            if (hash(vx, 1, z, 24) < 0.4f && get(vx, -1, z) >= FIRST && Math.abs(vx) > 1) set(vx, -1, z, veined);
        }

        // five pier pairs under the causeway, each with an arch over the road
        int[] pierZ = {7, 21, 35, 49, 63};
        // Each pier is 3 by 3 under x ±2..±4 and starts at y -3, just below the deck.
        for (int i = 0; i < pierZ.length; i++) {
            int zc = pierZ[i];
            for (int sx : new int[]{-1, 1})
                for (int dz = -1; dz <= 1; dz++)
                    for (int dx = 2; dx <= 4; dx++) pier(sx * dx, zc + dz, -3, found);
            // lintel between the piers
            for (int x = -1; x <= 1; x++) set(x, -3, zc, deck.at(x, -3, zc));
            // upside-down stairs under the lintel
            set(-1, -4, zc, id(stairs(Blocks.f_50739_, Direction.WEST, true)));
            set(1, -4, zc, id(stairs(Blocks.f_50739_, Direction.EAST, true)));

            roadArch(zc, i);
        }

        // statues on platforms beside the road; the east one at z 28 is missing
        int[] statueZ = {14, 28, 42, 56};
        for (int zc : statueZ)
            for (int sx : new int[]{-1, 1}) {
                if (zc == 28 && sx == 1) continue;
                for (int dz = -1; dz <= 1; dz++)
                    for (int dx = 5; dx <= 7; dx++) set(sx * dx, -1, zc + dz, deck.at(sx * dx, -1, zc + dz));
                pier(sx * 6, zc, -2, found);
                set(sx * 5, -2, zc, id(stairs(Blocks.f_50739_, sx > 0 ? Direction.EAST : Direction.WEST, true)));
                statue(sx * 6, 0, zc, sx > 0 ? Direction.WEST : Direction.EAST);
            }

        // the first vigil tablet, beside a broken pillar
        set(-4, 0, 9, rib);
        set(-4, 1, 9, rib);
        tablet(-3, 1, 9, Direction.EAST, 1);
    }

    /**
     * One arch over the road at {@code zc}. Arches 0, 2 and 3 have lost one side down to a broken
     * post; the whole arches 1 and 4 carry a hanging brazier.
     */
    private void roadArch(int zc, int index) {
        // Arches 0 and 3 lose the +x post and arch 2 the -x post. No arch loses both, so the
        // rubble branch always has exactly one broken side.
        boolean leftGone = index == 2, rightGone = index == 3 || index == 0;
        for (int sx : new int[]{-1, 1}) {
            boolean gone = sx < 0 ? leftGone : rightGone;
            // A broken post stops at 3 + index (3, 5 or 6) with no trim cap; a whole post rises to
            // 9.
            int postTop = gone ? 3 + index : 9;
            for (int y = 0; y <= postTop; y++) {
                set(sx * 4, y, zc, y == 0 ? trim : y == postTop && !gone ? trim : basalt);
            }
            if (!gone)
                for (int x = 1; x <= 3; x++) {
                    // The arch course sits two cells thick at y 13 for |x| 1, 12 for |x| 2 and 11
                    // for |x| 3.
                    int ay = 9 + (int) Math.round(arch(x, 4) * 0.62);
                    set(sx * x, ay, zc, wall.at(sx * x, ay, zc));
                    set(sx * x, ay + 1, zc, wall.at(sx * x, ay + 1, zc));
                }
        }
        if (!leftGone && !rightGone) {
            // The apex is at y 13. The brazier's chain runs from 12 down to 9 and the brazier sits
            // at 8.
            int apex = 9 + (int) Math.round(arch(0, 4) * 0.62);
            set(0, apex, zc, trim);
            set(0, apex + 1, zc, gold);
            if (index == 1 || index == 4) hangingBrazier(0, apex - 1, zc, apex - 5);
        } else if (!leftGone || !rightGone) {
            // rubble below the broken side
            int sx = leftGone ? -1 : 1;
            set(sx * 2, 0, zc + 1, dark);
            set(sx * 3, 0, zc - 1, id(slab(Blocks.f_50738_, false)));
        }
    }

    private void hangingBrazier(int x, int topY, int z, int brazierY) {
        // When topY is not above brazierY there is no chain at all.
        for (int y = topY; y > brazierY; y--) set(x, y, z, chain);
        set(x, brazierY, z, id(ModBlocks.VIGIL_BRAZIER.get().m_49966_()
                .m_61124_(SanctumBlocks.Brazier.HANGING, true).m_61124_(SanctumBlocks.Brazier.STATE, 1)));
    }

    private void standingBrazier(int x, int y, int z) {
        set(x, y, z, id(Blocks.f_50740_));
        set(x, y + 1, z, id(ModBlocks.VIGIL_BRAZIER.get().m_49966_()
                .m_61124_(SanctumBlocks.Brazier.HANGING, false).m_61124_(SanctumBlocks.Brazier.STATE, 1)));
    }

    /**
     * A statue on a plinth facing {@code facing}, with two lightning rods stacked in front of it and
     * a lit candle beside them; the rods and candle are only placed in free cells.
     */
    private void statue(int x, int y, int z, Direction facing) {
        Direction side = facing.m_122427_();
        set(x, y, z, trim);
        set(x, y + 1, z, id(Blocks.f_152555_));
        set(x, y + 2, z, id(Blocks.f_152555_));
        set(x, y + 3, z, id(Blocks.f_152555_));
        set(x + side.m_122429_(), y + 3, z + side.m_122431_(),
                id(stairs(Blocks.f_152560_, side.m_122424_(), false)));
        set(x - side.m_122429_(), y + 3, z - side.m_122431_(),
                id(stairs(Blocks.f_152560_, side, false)));
        set(x, y + 4, z, trim);
        set(x, y + 5, z, id(slab(Blocks.f_152561_, false)));

        int fx = x + facing.m_122429_(), fz = z + facing.m_122431_();
        BlockState rod = Blocks.f_152587_.m_49966_().m_61124_(LightningRodBlock.f_52588_, Direction.DOWN);
        // Rods and candle only go into cells without a block, so they never replace masonry.
        if (free(fx, y, fz)) {
            set(fx, y, fz, id(rod));
            set(fx, y + 1, fz, id(rod));
        }
        int cx = fx + side.m_122429_(), cz = fz + side.m_122431_();
        if (free(cx, y, cz))
            set(cx, y, cz, id(Blocks.f_152523_.m_49966_()
                    .m_61124_(CandleBlock.f_152790_, 2).m_61124_(CandleBlock.f_152791_, true)));
    }

    private boolean free(int x, int y, int z) {
        short c = get(x, y, z);
        // KEEP counts as free. No cell is SEAL until the build ends, so this means "no block
        // here".
        return c == AIR || c == CARVE || c == KEEP;
    }

    private void tablet(int x, int y, int z, Direction f, int text) {
        set(x, y, z, id(ModBlocks.VIGIL_TABLET.get().m_49966_()
                .m_61124_(SanctumBlocks.Tablet.FACING, f).m_61124_(SanctumBlocks.Tablet.TEXT, text)));
    }

    /** A lit group of {@code count} candles. */
    private void candles(int x, int y, int z, int count) {
        set(x, y, z, id(Blocks.f_152523_.m_49966_().m_61124_(CandleBlock.f_152790_, count)
                .m_61124_(CandleBlock.f_152791_, true)));
    }

    // ---- forecourt -------------------------------------------------------------------------------

    private void forecourt() {
        // the paved yard, narrowing toward the causeway, with a broken low wall along its edge
        for (int z = 70; z <= 83; z++)
            for (int x = -16; x <= 16; x++) {
                // The near end tapers: half-width 13, 14 and 15 at z 70, 71 and 72, then 16 from z
                // 73. On the first row the outline leaves out |x| <= 4, keeping the entry open.
                boolean edge = Math.abs(x) == 16 || z == 70 && Math.abs(x) > 4
                        || z < 73 && Math.abs(x) == 13 + (z - 70);
                if (z < 73 && Math.abs(x) > 13 + (z - 70)) continue;
                set(x, -1, z, floor.at(x, -1, z));
                set(x, -2, z, found.at(x, -2, z));
                set(x, -3, z, found.at(x, -3, z));
                // Low wall posts appear on about 88 percent of edge cells.
                if (edge && hash(x, 0, z, 31) > 0.12f) set(x, 0, z, id(Blocks.f_50740_));
            }

        // the hearth, ringed in veined stone and gold, with a tablet on a stub pillar beside it
        var hp = SanctumLayout.HEARTH;
        // Ring at y -1 with gold on the outer square and veined stone on the inner one. The centre
        // cell at y -1 is not touched.
        for (int dz = -2; dz <= 2; dz++)
            for (int dx = -2; dx <= 2; dx++) {
                int m = Math.max(Math.abs(dx), Math.abs(dz));
                if (m == 2) set(hp.m_123341_() + dx, -1, hp.m_123343_() + dz, gold);
                else if (m == 1) set(hp.m_123341_() + dx, -1, hp.m_123343_() + dz, veined);
            }
        set(hp.m_123341_(), hp.m_123342_(), hp.m_123343_(), id(ModBlocks.VIGIL_HEARTH.get()));
        set(hp.m_123341_() - 2, 0, hp.m_123343_(), rib);
        set(hp.m_123341_() - 2, 1, hp.m_123343_(), rib);
        tablet(hp.m_123341_() - 1, 1, hp.m_123343_(), Direction.EAST, 0);

        // two standing braziers before the cathedral door
        standingBrazier(-6, 0, 82);
        standingBrazier(6, 0, 82);

        // a tiled path with a gilded seam up to the door
        for (int z = 70; z <= 83; z++) {
            // Runs last, so the path replaces any yard floor on the centre three columns. Gold
            // studs fall at z 70 and 77.
            for (int x = -1; x <= 1; x++) set(x, -1, z, id(Blocks.f_152559_));
            if (z % 7 == 0) set(0, -1, z, gold);
        }
    }

    // ---- Cathedral: basilica mass, nave with clerestory and barrel vault -------------------------

    /** Underside of the nave vault at offset {@code ax} from the centre line. */
    private static int vaultY(int ax) {
        // vaultY(0) is 17 + round(14.72*0.62) = 26 and vaultY(8) is 20.
        return 17 + (int) Math.round(arch(ax, 8.5) * 0.62);
    }

    /** Roof line at offset {@code ax}: the steep nave gable, then the shallower aisle roofs. */
    private static int gableTop(int ax) {
        // The nave gable falls from 33 at the ridge to 22 at ax 11. It then drops to 18 at ax 12
        // and reaches 14 at ax 20, where integer division halves the slope.
        return ax <= 11 ? 33 - ax : 18 - (ax - 11) / 2;
    }

    // the arcade pillars along the nave
    private static final int[] PILLAR_Z = {94, 102, 110, 118, 126};
    // the window bays, between and beyond the pillars
    private static final int[] BAY_Z = {90, 98, 106, 114, 122, 130};

    /**
     * Inner and outer radii of the rotunda wall around (0, 160).
     */
    private static final double IN_R = 24.4, OUT_R = 28.2;

    private void cathedral() {
        // floor and its stone bed
        for (int z = 84; z <= 136; z++)
            for (int x = -20; x <= 20; x++) {
                set(x, -1, z, floor.at(x, -1, z));
                set(x, -2, z, found.at(x, -2, z));
                set(x, -3, z, found.at(x, -3, z));
            }

        // west and east gable walls
        for (int x = -20; x <= 20; x++) {
            int top = gableTop(Math.abs(x));
            for (int y = 0; y <= top; y++)
                for (int z : new int[]{84, 85, 86, 132, 133, 134}) set(x, y, z, wall.at(x, y, z));
        }

        // outer walls, aisles under their roofs, clerestory walls and the vaulted nave
        for (int z = 87; z <= 131; z++)
            for (int x = -20; x <= 20; x++) {
                int ax = Math.abs(x);
                if (ax >= 19) {                                   // outer wall (two deep)
                    for (int y = 0; y <= 13; y++) set(x, y, z, wall.at(x, y, z));
                } else if (ax >= 11) {                            // aisle with its sloping roof
                    for (int y = 0; y <= 11; y++) set(x, y, z, AIR);
                    // The aisle roof rises from 14 at ax 18 to 17 at ax 11. Everything from y 12
                    // up is masonry, so the aisle ceiling is at 11.
                    int roofTop = 13 + (20 - ax) / 2;
                    for (int y = 12; y <= roofTop; y++) set(x, y, z, y == roofTop ? roof.at(x, y, z) : wall.at(x, y, z));
                } else if (ax >= 9) {                             // clerestory wall
                    int top = gableTop(ax);
                    for (int y = 0; y <= top; y++) set(x, y, z, y == top ? roof.at(x, y, z) : wall.at(x, y, z));
                } else {                                          // nave: open up to the vault, masonry above
                    // Open below vy. The cell at vy is masonry, which the crown rib later
                    // replaces.
                    int vy = vaultY(ax);
                    int top = gableTop(ax);
                    for (int y = 0; y < vy; y++) set(x, y, z, AIR);
                    for (int y = vy; y <= top; y++) set(x, y, z, y == top ? roof.at(x, y, z) : wall.at(x, y, z));
                }
            }

        // eave course on the outer walls
        for (int z = 87; z <= 131; z++)
            for (int sx : new int[]{-1, 1})
                for (int ax = 19; ax <= 20; ax++) set(sx * ax, 13, z, roof.at(sx * ax, 13, z));

        // stair slopes along the gable line, a ridge course and a crest of walls
        for (int z = 84; z <= 134; z++) {
            for (int ax = 1; ax <= 10; ax++) {
                int top = gableTop(ax);
                set(ax, top, z, id(stairs(Blocks.f_152560_, Direction.WEST, false)));
                set(-ax, top, z, id(stairs(Blocks.f_152560_, Direction.EAST, false)));
            }
            set(0, 33, z, id(Blocks.f_152559_));
            if (z % 4 == 0) set(0, 34, z, id(Blocks.f_50740_));
        }

        // arcade: arched openings between the pillars through the clerestory walls, then the
        // pillars themselves and the transverse vault ribs above them with a gilded boss
        {
            // Pillar pz fills pz and pz + 1, so the spans run 87..93, 96..101 and so on, and the
            // last one runs 128..131.
            int prev = 86;
            for (int i = 0; i <= PILLAR_Z.length; i++) {
                int a = prev + 1, b = i < PILLAR_Z.length ? PILLAR_Z[i] - 1 : 131;
                double mid = (a + b) * 0.5, w = (b - a + 1) * 0.5;
                for (int z = a; z <= b; z++) {
                    // At the span centre the arch is w*1.732 tall, so the scale puts the peak at 6
                    // + 5 = 11. y 12 stays wall under the clerestory lights from 13.
                    int topY = 6 + (int) Math.round(arch(z - mid, w) * (5.0 / (w * 1.732)));
                    for (int sx : new int[]{-1, 1})
                        for (int ax = 9; ax <= 10; ax++)
                            for (int y = 0; y <= Math.min(11, topY); y++) set(sx * ax, y, z, AIR);
                }
                if (i < PILLAR_Z.length) prev = PILLAR_Z[i] + 1;
            }
            // Pillars replace the clerestory wall below y 12: two wide, two deep, trim at 0 and
            // 11, gold at 10.
            for (int pz : PILLAR_Z) {
                for (int sx : new int[]{-1, 1})
                    for (int ax = 9; ax <= 10; ax++)
                        for (int dz = 0; dz <= 1; dz++)
                            for (int y = 0; y <= 11; y++) {
                                set(sx * ax, y, pz + dz, (y == 0 || y == 11) ? trim
                                        : y == 10 ? gold : basalt);
                            }
                // The transverse rib thickens one cell downward from ax 6 and ends in trim two
                // below the vault at ax 8.
                for (int x = -8; x <= 8; x++) {
                    int ax = Math.abs(x), vy = vaultY(ax);
                    set(x, vy, pz, rib);
                    set(x, vy, pz + 1, rib);
                    if (ax >= 6) {
                        set(x, vy - 1, pz, rib);
                        set(x, vy - 1, pz + 1, rib);
                    }
                    if (ax == 8) {
                        set(x, vy - 2, pz, trim);
                        set(x, vy - 2, pz + 1, trim);
                    }
                }
                set(0, vaultY(0) - 1, pz, gold);
            }
        }

        // rib along the vault crown
        for (int z = 87; z <= 131; z++) set(0, vaultY(0), z, rib);

        // clerestory windows in every bay, and aisle windows with a sill except at the chapel door
        for (int bz : BAY_Z)
            for (int sx : new int[]{-1, 1})
                for (int dz = -1; dz <= 1; dz++) {
                    // The inner cell is opened and the glass set one cell further out. Lights span
                    // y 13..17, one higher at the bay centre.
                    int topC = dz == 0 ? 18 : 17;
                    for (int y = 13; y <= topC; y++) {
                        set(sx * 9, y, bz + dz, AIR);
                        set(sx * 10, y, bz + dz, glass);
                    }
                    // The left window at bay 106 is left out because the chapel doorway opens
                    // there.
                    boolean chapelDoor = sx < 0 && bz == 106;
                    if (!chapelDoor) {
                        int topA = dz == 0 ? 9 : 8;
                        for (int y = 3; y <= topA; y++) {
                            set(sx * 19, y, bz + dz, AIR);
                            set(sx * 20, y, bz + dz, glass);
                        }
                        set(sx * 19, 2, bz + dz,
                                id(stairs(Blocks.f_50739_, sx > 0 ? Direction.EAST : Direction.WEST, false)));
                    }
                }

        // statues in the aisles, facing the pillars
        for (int pz : PILLAR_Z) {
            statue(17, 0, pz, Direction.WEST);
            statue(-17, 0, pz, Direction.EAST);
        }
        tablet(8, 1, 94, Direction.WEST, 5);
        tablet(-8, 1, 102, Direction.EAST, 6);
        tablet(8, 1, 118, Direction.WEST, 7);
        tablet(-8, 1, 126, Direction.EAST, 8);

        // carpet runner, two gilded seams and scattered veined stone down the nave
        for (int z = 87; z <= 131; z++) {
            for (int x = -1; x <= 1; x++) set(x, 0, z, carpet);
            set(-2, -1, z, gold);
            set(2, -1, z, gold);
            // Veins sit at |x| 4..7, with the column chosen per run of four z and kept on about
            // half the cells.
            int vx = 4 + Math.round(hash(1, 0, z / 4, 41) * 3f);
            if (hash(vx, 2, z, 42) < 0.5f) set(vx, -1, z, veined);
            int wx = -(4 + Math.round(hash(2, 0, z / 4, 43) * 3f));
            if (hash(wx, 2, z, 44) < 0.5f) set(wx, -1, z, veined);
        }

        // hidden light over the carpet, braziers from the vault, lanterns in the aisles
        for (int z = 90; z <= 130; z += 8) set(0, 5, z, light11);
        // Chain runs from 25 down to 15, with each brazier at 14.
        for (int bz : new int[]{98, 114, 130}) hangingBrazier(0, vaultY(0) - 1, bz, 14);
        BlockState lantern = Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
        for (int bz : BAY_Z)
            for (int sx : new int[]{-1, 1}) {
                set(sx * 14, 11, bz, chain);
                set(sx * 14, 10, bz, id(lantern));
            }

        // west door: arched opening through the gable, tiled threshold, gold-banded posts
        for (int x = -3; x <= 3; x++) {
            // The door top is 12 at x 0 and 9 at |x| 3.
            int topY = 7 + (int) Math.round(arch(x, 3.5) * 0.75);
            for (int z = 84; z <= 86; z++) {
                for (int y = 0; y <= topY; y++) set(x, y, z, AIR);
                set(x, -1, z, id(Blocks.f_152559_));
            }
            set(x, topY + 1, 84, trim);
        }
        for (int y = 0; y <= 8; y++) {
            set(-4, y, 84, y % 4 == 0 ? gold : basalt);
            set(4, y, 84, y % 4 == 0 ? gold : basalt);
        }
        // bothFaces opens z 84 and 86 around the glass at z 85, so the window shows through the
        // three-deep gable.
        roseWindow(0, 21, 85, 5.6, true);

        // east passage toward the rotunda: a masonry block with a corridor through it
        for (int z = 132; z <= 137; z++)
            for (int x = -6; x <= 6; x++)
                for (int y = -1; y <= 13; y++)
                    if (get(x, y, z) == KEEP || get(x, y, z) == CARVE)
                        set(x, y, z, y == -1 ? floor.at(x, y, z) : wall.at(x, y, z));
        // The passage is cut after its block is filled. The rotunda shell later covers part of it
        // again.
        for (int z = 132; z <= 137; z++)
            for (int x = -3; x <= 3; x++) {
                for (int y = 0; y <= 8; y++) set(x, y, z, AIR);
                set(x, -1, z, Math.abs(x) <= 1 ? id(Blocks.f_152559_) : gold);
            }
        for (int x = -4; x <= 4; x++) set(x, 9, 132, trim);
        for (int y = 0; y <= 8; y++) {
            set(-4, y, 132, y % 4 == 0 ? gold : basalt);
            set(4, y, 132, y % 4 == 0 ? gold : basalt);
        }
        tablet(-5, 2, 131, Direction.NORTH, 9);

        // gilded sunburst over the east passage: a glass core, a gold ring and seven rays of
        // alternating length, kept below the vault
        for (int dy = 0; dy <= 9; dy++)
            for (int dx = -9; dx <= 9; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                int y = 12 + dy;
                if (y >= vaultY(Math.abs(dx)) || Math.abs(dx) > 8) continue;
                if (d <= 2.3) {
                    set(dx, y, 132, d <= 1.3 ? glass : gold);
                    continue;
                }
                // The row dy 0 is gold across |dx| <= 8 as the base line.
                boolean on = dy == 0;
                for (int k = 0; k < 7 && !on; k++) {
                    double ang = Math.PI * (k + 0.5) / 7;
                    double cxr = Math.cos(ang), cyr = Math.sin(ang);
                    double across = Math.abs(dx * cyr - dy * cxr);
                    double along = dx * cxr + dy * cyr;
                    // Rays start past 3.2, leaving a gap after the gold ring at 2.3.
                    if (along > 3.2 && along < (k % 2 == 0 ? 8.5 : 6.5) && across <= 0.55) on = true;
                }
                if (on) set(dx, y, 132, gold);
            }

        // stepped buttresses outside the pillars, left out where the chapel adjoins
        for (int pz : PILLAR_Z)
            for (int sx : new int[]{-1, 1}) {
                // Skips the -x buttresses at pillars 102 and 110, which fall inside the chapel's z
                // 99..115.
                if (sx < 0 && pz >= 99 && pz <= 116) continue;
                for (int dz = 0; dz <= 1; dz++)
                    for (int step = 0; step < 3; step++) {
                        int ax = 21 + step;
                        // The steps top out at 11, 8 and 5 for ax 21, 22 and 23, each capped by a
                        // stair one higher, and all start at y -3.
                        int topY = 11 - step * 3;
                        for (int y = -3; y <= topY; y++) set(sx * ax, y, pz + dz, wall.at(sx * ax, y, pz + dz));
                        set(sx * ax, topY + 1, pz + dz,
                                id(stairs(Blocks.f_50739_, sx > 0 ? Direction.WEST : Direction.EAST, false)));
                    }
            }
    }

    /** Rose window: radial mullions, concentric bands of glass, orange/yellow and red, a gold centre. */
    private void roseWindow(int cx, int cy, int zMid, double radius, boolean bothFaces) {
        int red = id(Blocks.f_50214_);
        int orange = id(Blocks.f_50148_);
        int yellow = id(Blocks.f_50204_);
        int r = (int) Math.ceil(radius) + 1;
        for (int dy = -r; dy <= r; dy++)
            for (int dx = -r; dx <= r; dx++) {
                double d = Math.sqrt(dx * dx + dy * dy);
                if (d > radius + 0.9) continue;
                int x = cx + dx, y = cy + dy;
                if (d > radius) {
                    set(x, y, zMid - 1, trim); // rim
                    if (bothFaces) set(x, y, zMid + 1, trim);
                } else {
                    set(x, y, zMid - 1, AIR); // open in front of the glass
                    if (bothFaces) set(x, y, zMid + 1, AIR);
                    double ang = Math.atan2(dy, dx);
                    // |sin 4θ|*d roughly measures the distance from the nearest of eight mullion
                    // lines. Mullions start past d 1.4, so the centre and inner glass stay whole.
                    double spoke = Math.abs(Math.sin(ang * 4)) * d;
                    // The orange and yellow band splits into sixteen sectors by floor(angle*8/pi).
                    // floorMod keeps them alternating for negative angles, where % would give -1.
                    int v;
                    if (d < 0.8) v = gold; // centre
                    else if (spoke < 0.55 && d > 1.4) v = rib; // stone mullions
                    else if (d < 2.3) v = glass;
                    else if (d < 3.4) v = Math.floorMod((int) Math.floor(ang * 8 / Math.PI), 2) == 0 ? orange : yellow;
                    else if (d < 4.5) v = glass;
                    else v = red; // outer band
                    set(x, y, zMid, v);
                }
            }
    }

    // ---- twin towers flanking the west front -----------------------------------------------------

    private void towers() {
        for (int sx : new int[]{-1, 1}) {
            int x0 = 12, x1 = 22, z0 = 78, z1 = 90;
            // solid shaft with banded corner quoins
            for (int y = -3; y <= 44; y++)
                for (int z = z0; z <= z1; z++)
                    for (int ax = x0; ax <= x1; ax++) {
                        boolean corner = (ax == x0 || ax == x1) && (z == z0 || z == z1);
                        // Quoins are gold at y 5, 11, ... 41. Java's % is negative below 0, so no
                        // gold forms under y 0.
                        int v = corner ? y % 6 == 5 ? gold : basalt : wall.at(sx * ax, y, z);
                        if (y == 22 || y == 34) v = trim; // stringcourses
                        set(sx * ax, y, z, v);
                    }
            // two bands of tall glazed slits on the west and outer faces
            for (int band = 0; band < 2; band++) {
                // Bands span y 7..15 and 21..29, and each top row keeps only its middle cell. The
                // slits are cut after the stringcourses, so the one at y 22 is broken where they
                // cross.
                int y0 = 7 + band * 14;
                for (int y = y0; y <= y0 + 8; y++) {
                    int cxm = 17;
                    for (int dx = -1; dx <= 1; dx++) if (dx == 0 || y != y0 + 8) {
                        set(sx * (cxm + dx), y, z0, AIR);
                        set(sx * (cxm + dx), y, z0 + 1, glass);
                    }
                    for (int dz = -1; dz <= 1; dz++) if (dz == 0 || y != y0 + 8) {
                        set(sx * x1, y, 84 + dz, AIR);
                        set(sx * (x1 - 1), y, 84 + dz, glass);
                    }
                }
            }
            // belfry chamber, y 36..42, with pointed openings on three faces
            for (int y = 36; y <= 42; y++) {
                // The interior covers ax 14..20 and z 80..88, leaving walls two cells thick, which
                // is why each opening clears two layers.
                for (int z = z0 + 2; z <= z1 - 2; z++)
                    for (int ax = x0 + 2; ax <= x1 - 2; ax++) set(sx * ax, y, z, AIR);
                for (int d = -2; d <= 2; d++) {
                    // Openings are 42 high at the centre and 40 at d ±2.
                    int open = 42 - Math.abs(d);
                    if (y <= open) {
                        set(sx * (17 + d), y, z0, AIR);
                        set(sx * (17 + d), y, z0 + 1, AIR);
                        set(sx * x1, y, 84 + d, AIR);
                        set(sx * (x1 - 1), y, 84 + d, AIR);
                        set(sx * x0, y, 84 + d, AIR);
                        set(sx * (x0 + 1), y, 84 + d, AIR);
                    }
                }
            }
            hangingBrazier(sx * 17, 42, 84, 38);
            // stepped spire
            int x = 17, half = 5, y;
            // Each step is two layers thick and one cell narrower per side: half 5 at y 45 down to
            // 0 at y 55. The loop leaves y at 57, so the finial gets gold at 57 and one block at
            // 58, with y + 2 clipped to the model top.
            for (y = 45; half >= 0 && y <= 57; y += 2, half--) {
                // The footprint is one cell longer in z than in x on each side.
                for (int dz = -half - 1; dz <= half + 1; dz++)
                    for (int dx = -half; dx <= half; dx++)
                        set(sx * (x + dx), y, 84 + dz, Math.abs(dx) == half || Math.abs(dz) == half + 1 ? roof.at(sx * (x + dx), y, 84 + dz) : dark);
                if (y + 1 <= 58)
                    for (int dz = -half - 1; dz <= half + 1; dz++)
                        for (int dx = -half; dx <= half; dx++)
                            set(sx * (x + dx), y + 1, 84 + dz, Math.abs(dx) == half || Math.abs(dz) == half + 1 ? roof.at(sx * (x + dx), y + 1, 84 + dz) : dark);
            }
            // finial
            for (int fy = y; fy <= Math.min(58, y + 2); fy++) set(sx * x, fy, 84, fy == y ? gold : id(Blocks.f_50740_));
            // corner pinnacles
            for (int cxs = 0; cxs <= 1; cxs++)
                for (int czs = 0; czs <= 1; czs++) {
                    int px = sx * (cxs == 0 ? x0 : x1), pz = czs == 0 ? z0 : z1;
                    set(px, 45, pz, basalt);
                    set(px, 46, pz, basalt);
                    set(px, 47, pz, id(Blocks.f_50740_));
                    set(px, 48, pz, id(Blocks.f_50740_));
                }
        }
    }

    // ---- side chapel off the aisle ---------------------------------------------------------------

    private void chapel() {
        // The east wall x -21 abuts the cathedral's outer wall at -20..-19; the doorway cuts
        // through all three.
        int x0 = -35, x1 = -21, z0 = 99, z1 = 115;
        for (int y = -3; y <= 10; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) {
                    // Floor at y -1, masonry below and from 8 up, roof course at 10; the interior
                    // is open for y 0..7.
                    boolean shell = x == x0 || x == x1 || z == z0 || z == z1 || y <= -1 || y >= 8;
                    if (shell) {
                        set(x, y, z, y == -1 ? floor.at(x, y, z) : y == 10 ? roof.at(x, y, z) : wall.at(x, y, z));
                    } else set(x, y, z, AIR);
                }
        // cornice of upside-down stairs along the two end walls
        for (int z = z0 + 1; z <= z1 - 1; z++) {
            set(x0 + 1, 7, z, id(stairs(Blocks.f_50739_, Direction.WEST, true)));
            set(x1 - 1, 7, z, id(stairs(Blocks.f_50739_, Direction.EAST, true)));
        }
        // doorway through to the cathedral aisle, with a gilded threshold
        for (int z = 105; z <= 107; z++)
            for (int x = -21; x <= -19; x++) {
                // The doorway's centre, z 106, is one cell higher than its sides.
                int top = z == 106 ? 4 : 3;
                for (int y = 0; y <= top; y++) set(x, y, z, AIR);
                set(x, -1, z, gold);
            }
        // windows in the far wall and the two side walls
        for (int dz = -1; dz <= 1; dz++)
            for (int y = 2; y <= (dz == 0 ? 6 : 5); y++) set(x0, y, 107 + dz, glass);
        for (int dx = -1; dx <= 1; dx++)
            for (int y = 3; y <= 5; y++) {
                set(-28 + dx, y, z0, glass);
                set(-28 + dx, y, z1, glass);
            }
        // altar stone with candles, and a carpet down the middle
        set(-33, 0, 106, rib);
        set(-33, 0, 107, gold);
        set(-33, 0, 108, rib);
        candles(-33, 1, 106, 3);
        candles(-33, 1, 108, 3);
        for (int x = -31; x <= -22; x++) set(x, 0, 107, carpet);
        // pews either side of the carpet
        for (int bx : new int[]{-30, -28, -26, -24})
            for (int z : new int[]{102, 103, 104, 110, 111, 112})
                set(bx, 0, z, id(stairs(Blocks.f_50667_, Direction.EAST, false)));
        tablet(-34, 2, 104, Direction.EAST, 2);
        tablet(-34, 2, 110, Direction.EAST, 3);
        tablet(-28, 2, 114, Direction.NORTH, 4);
        // loot chest
        var cc = SanctumLayout.CHAPEL_CHEST;
        set(cc.m_123341_(), cc.m_123342_(), cc.m_123343_(), id(Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST)));
        // The entry repeats the chest's own cell.
        specials.add(new Special(cc.m_123341_(), cc.m_123342_(), cc.m_123343_(), "chest_chapel"));
        set(-28, 7, 107, chain); set(-28, 6, 107, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));
        statue(-23, 0, 113, Direction.NORTH);
    }

    // ---- Reliquary: crypt beneath the aisle ------------------------------------------------------

    private void reliquary() {
        // stair shaft down from the aisle floor, closed by trapdoors
        box(13, -10, 108, 16, -2, 119, crypt);
        Block stair = Blocks.f_152590_;
        // Seven steps descend one level per z, from z 118 at y -2 to z 112 at y -8. Headroom is
        // capped at y -2, so the top step has none and the floor at -1 stays whole.
        for (int k = 0; k < 7; k++) {
            int z = 118 - k, ys = -2 - k;
            for (int x = 14; x <= 15; x++) {
                set(x, ys, z, id(stairs(stair, Direction.SOUTH, false)));
                for (int y = ys + 1; y <= Math.min(ys + 3, -2); y++) set(x, y, z, AIR);
            }
        }
        // The hatches sit in the aisle floor over the shaft's top, z 115..118.
        var hatch = Blocks.f_50663_.m_49966_().m_61124_(TrapDoorBlock.f_57515_, Half.TOP)
                .m_61124_(TrapDoorBlock.f_54117_, Direction.SOUTH).m_61124_(TrapDoorBlock.f_57514_, false);
        for (int z = 115; z <= 118; z++) for (int x = 14; x <= 15; x++) set(x, -1, z, id(hatch));
        // landing at the foot of the stairs
        for (int z = 109; z <= 111; z++)
            for (int x = 14; x <= 15; x++) {
                set(x, -9, z, crypt.at(x, -9, z));
                // The landing floor at y -9 is one level below the last step.
                for (int y = -8; y <= -6; y++) set(x, y, z, AIR);
            }
        // the crypt hall: a crypt-stone shell around an open room, keeping the landing open
        int x0 = 16, x1 = 28, z0 = 104, z1 = 116;
        for (int y = -10; y <= -3; y++)
            for (int z = z0; z <= z1; z++)
                for (int x = x0; x <= x1; x++) {
                    boolean shell = x == x0 || x == x1 || z == z0 || z == z1 || y <= -9 || y >= -4;
                    if (shell) {
                        // Cells already AIR stay open.
                        if (get(x, y, z) != AIR) set(x, y, z, crypt.at(x, y, z));
                    } else set(x, y, z, AIR);
                }
        // opening from the landing into the hall, with a gilded threshold
        for (int z = 109; z <= 110; z++) { for (int y = -8; y <= -6; y++) set(16, y, z, AIR); set(16, -9, z, gold); }
        // four tombs, each a stone base under a slab lid
        for (int cz : new int[]{106, 114}) {
            // Tomb bases at -8 and lids at -7, on x 19..20 and 23..24.
            for (int cx : new int[]{19, 23}) {
                set(cx, -8, cz, rib); set(cx + 1, -8, cz, rib);
                set(cx, -7, cz, id(slab(Blocks.f_50708_, false)));
                set(cx + 1, -7, cz, id(slab(Blocks.f_50708_, false)));
            }
        }
        candles(18, -8, 110, 2);
        candles(27, -8, 108, 4);
        candles(27, -8, 112, 4);
        // the reliquary chest on a gold block
        var rc = SanctumLayout.RELIQUARY_CHEST;
        set(rc.m_123341_(), rc.m_123342_() - 1, rc.m_123343_(), gold);
        set(rc.m_123341_(), rc.m_123342_(), rc.m_123343_(), id(Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.WEST)));
        specials.add(new Special(rc.m_123341_(), rc.m_123342_(), rc.m_123343_(), "chest_reliquary"));
        tablet(27, -6, 110, Direction.WEST, 10);
        set(22, -5, 110, chain); set(22, -6, 110, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));
        // diagonal pattern of tiles in the hall floor
        for (int z = z0 + 1; z <= z1 - 1; z++) for (int x = x0 + 1; x <= x1 - 1; x++) {
            // x and z are positive here, so % works.
            if ((x + z) % 4 == 0) set(x, -9, z, id(Blocks.f_152555_));
        }
    }

    // ---- Rotunda: round hall under a dome, with the Sanctum Heart at its centre ------------------

    private void rotunda() {
        // reach is 30. The shell extends to z 131.8 on the axis; at (0, 132) d is 28. That covers
        // the cathedral's passage, which is why the passage is cleared again at the end.
        int cz = 160, reach = (int) Math.ceil(OUT_R) + 1;
        int lightBlock = light11;
        for (int z = cz - reach; z <= cz + reach; z++)
            for (int x = -reach; x <= reach; x++) {
                double d = Math.sqrt(x * x + (double) (z - cz) * (z - cz));
                if (d > 28.5) continue;
                // floor plate
                for (int y = -4; y <= -1; y++) set(x, y, z, y == -1 ? floor.at(x, y, z) : found.at(x, y, z));
                double ang = Math.toDegrees(Math.atan2(z - cz, x));
                // open interior and a stone shell: a cylinder up to y 16, a dome above
                for (int y = 0; y <= 36; y++) {
                    boolean inside, shell;
                    // Above y 16 the inner ellipsoid tops out at 30.6 and the outer one at 34.2,
                    // so the crown shell over the centre is y 31..34.
                    if (y < 16) {
                        inside = d <= IN_R;
                        shell = !inside && d <= OUT_R;
                    } else {
                        double in = (d / IN_R) * (d / IN_R) + ((y - 16) / 14.6) * ((y - 16) / 14.6);
                        double out = (d / OUT_R) * (d / OUT_R) + ((y - 16) / 18.2) * ((y - 16) / 18.2);
                        inside = in <= 1.0;
                        shell = !inside && out <= 1.0;
                    }
                    if (inside) set(x, y, z, AIR);
                    else if (shell) {
                        int v = y >= 16 ? roof.at(x, y, z) : wall.at(x, y, z);
                        if (y == 16 || y == 17) v = d < 25.599999999999998 ? gold : trim;
                        set(x, y, z, v);
                    }
                }
                // eight ribs on the inner face of the dome
                double rel = Math.floorMod(Math.round((ang - 22.5) * 1000), 45000) / 1000.0;
                // rel is the angle past the nearest rib direction 22.5 + 45k, in thousandths of a
                // degree so floorMod handles negative angles; -22.5 gives 0. off in radians times
                // d approximates the distance from the rib.
                double off = Math.min(rel, 45 - rel);
                // Only the lowest solid cell above air is replaced, so ribs lie on the inner face.
                if (Math.toRadians(off) * d <= 0.8)
                    for (int y = 16; y <= 34; y++) if (get(x, y, z) >= FIRST && get(x, y - 1, z) == AIR) set(x, y, z, rib);
            }
        // ring of eight pillars against the wall
        for (int k = 0; k < 8; k++) {
            // The band 23.4..25.0 straddles IN_R, so pillars stand half out of the wall.
            double a = Math.toRadians(22.5 + 45 * k);
            for (int z = cz - reach; z <= cz + reach; z++)
                for (int x = -reach; x <= reach; x++) {
                    double dx = x, dz = z - cz, d = Math.sqrt(dx * dx + dz * dz);
                    if (d <= 23.4 || d > 25.0) continue;
                    double across = Math.abs(dx * Math.sin(a) - dz * Math.cos(a));
                    double along = dx * Math.cos(a) + dz * Math.sin(a);
                    if (along > 0 && across <= 1.3)
                        for (int y = 0; y <= 15; y++) set(x, y, z, y == 0 || y == 15 ? trim : y == 14 ? gold : basalt);
                }
        }
        // tall glazed windows between the pillars
        for (int k = 0; k < 8; k++) {
            // Angles run from +x toward +z, so k 2 is +z and k 6 is -z.
            if (k == 2 || k == 6) continue;             // the two axis openings stay without windows
            double a = Math.toRadians(45 * k);
            for (int z = cz - reach; z <= cz + reach; z++)
                for (int x = -reach; x <= reach; x++) {
                    double dx = x, dz = z - cz, d = Math.sqrt(dx * dx + dz * dz);
                    if (d <= IN_R || d > 28.5) continue;
                    double across = Math.abs(dx * Math.sin(a) - dz * Math.cos(a));
                    double along = dx * Math.cos(a) + dz * Math.sin(a);
                    if (along <= 0 || across > 1.6) continue;
                    int top = across < 0.6 ? 14 : 13;
                    // Cells up to radius 25.5 are opened; the rest of the wall depth becomes
                    // glass.
                    for (int y = 4; y <= top; y++) set(x, y, z, d <= 25.5 ? AIR : glass);
                    if (d <= 25.5) set(x, 3, z, trim);
                }
        }
        // floor: sun disc, rays and horizon in sun-ray tile, trim rings, scattered veined stone
        for (int z = cz - 24; z <= cz + 24; z++)
            for (int x = -24; x <= 24; x++) {
                double d = Math.sqrt(x * x + (double) (z - cz) * (z - cz));
                if (d > IN_R) continue;
                int v = -1;
                // Checks run in priority order, so the sun pattern overrides the trim rings at 8,
                // 16 and 23.
                if (isSunDisc(x, z) || rayAt(x, z) >= 0 || isHorizon(x, z)) v = ray;
                else if (Math.abs(d - 8) < 0.5 || Math.abs(d - 16) < 0.5 || Math.abs(d - 23) < 0.5) v = trim;
                else if (Math.abs(d - 12) < 0.5 && hash(x, 0, z, 61) < 0.55f) v = veined;
                else if (Math.abs(d - 20) < 0.5 && hash(x, 0, z, 62) < 0.4f) v = veined;
                else if (d < 23 && hash(x, 0, z, 63) < 0.012f) v = veined;
                if (v >= 0) set(x, -1, z, v);
            }
        // hidden light blocks: three rings at y 4 and one under the dome
        for (int k = 0; k < 14; k++) {
            double a = Math.toRadians(360.0 / 14 * k + 12);
            set((int) Math.round(Math.cos(a) * 19), 4, cz + (int) Math.round(Math.sin(a) * 19), light15);
        }
        for (int k = 0; k < 8; k++) {
            double a = Math.toRadians(45 * k);
            set((int) Math.round(Math.cos(a) * 11), 4, cz + (int) Math.round(Math.sin(a) * 11), light15);
        }
        for (int k = 0; k < 4; k++) {
            double a = Math.toRadians(90 * k + 45);
            set((int) Math.round(Math.cos(a) * 4), 4, cz + (int) Math.round(Math.sin(a) * 4), light15);
        }
        for (int k = 0; k < 8; k++) {
            double a = Math.toRadians(45 * k + 22.5);
            set((int) Math.round(Math.cos(a) * 14), 16, cz + (int) Math.round(Math.sin(a) * 14), lightBlock);
        }
        // brazier hung from the dome, gold above it
        hangingBrazier(0, 29, cz, 24);
        set(0, 30, cz, gold);
        // lantern on the crown: glass around a gold core, trim below, roof on top
        for (int y = 34; y <= 38; y++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dx = -1; dx <= 1; dx++) {
                    // The bottom layer replaces the dome shell's top at y 34.
                    boolean mid = dx == 0 && dz == 0;
                    int v = y == 34 ? trim : y == 38 ? roof.at(dx, y, cz + dz)
                            : mid ? gold : glass;
                    set(dx, y, cz + dz, v);
                }
        set(0, 39, cz, id(Blocks.f_50740_));
        set(0, 40, cz, id(Blocks.f_50740_)); // finial
        // the Sanctum Heart
        var hp = SanctumLayout.HEART;
        set(hp.m_123341_(), hp.m_123342_(), hp.m_123343_(), id(ModBlocks.SANCTUM_HEART.get().m_49966_()
                .m_61124_(SanctumHeartBlock.FACING, Direction.SOUTH)));
        // keep the passage from the cathedral open
        for (int z = 132; z <= 137; z++)
            for (int x = -3; x <= 3; x++)
                for (int y = 0; y <= 8; y++) set(x, y, z, AIR);
    }

    // ---- Apse: the altar chamber beyond the rotunda ----------------------------------------------

    private void apse() {
        // For z up to 189 the distance is just |x|, giving straight walls; beyond it the end is
        // half-round.
        int ac = 189;
        // masonry mass: straight walls, a half-round end and a domed top, filling untouched cells
        for (int z = 182; z <= 199; z++)
            for (int x = -11; x <= 11; x++) {
                double d = Math.sqrt(x * x + (double) Math.max(0, z - ac) * Math.max(0, z - ac));
                if (d > 10.4) continue;
                for (int y = -4; y <= 18; y++) if (get(x, y, z) == KEEP || get(x, y, z) == CARVE) {
                    // The radius shrinks above y 11, to about 3.7 at y 18. Only KEEP and CARVE are
                    // filled, so overlapped rotunda space stays open.
                    double dome = y <= 11 ? 1.0 : Math.max(0.0, 1.0 - (y - 11) / 7.5 * ((y - 11) / 7.5));
                    if (d <= 10.4 * Math.sqrt(dome) + 0.01 || y <= 11)
                        set(x, y, z, y == -1 ? floor.at(x, y, z) : y < -1 ? found.at(x, y, z) : y > 11 ? roof.at(x, y, z) : wall.at(x, y, z));
                }
            }
        // the domed chamber inside
        for (int z = 186; z <= 196; z++)
            for (int x = -7; x <= 7; x++) {
                double d = Math.sqrt(x * x + (double) Math.max(0, z - ac) * Math.max(0, z - ac));
                if (d > 7.3) continue;
                for (int y = 0; y <= 15; y++) {
                    // Radius 7.3 up to y 9, narrowing to about 1.8 at y 15.
                    double lim = y <= 9 ? 7.3
                            : 7.3 * Math.sqrt(Math.max(0.0, 1.0 - (y - 9) / 6.2 * ((y - 9) / 6.2)));
                    if (d <= lim) set(x, y, z, AIR);
                }
            }
        // arched entrance with a tiled threshold and gold-banded posts
        for (int z = 183; z <= 186; z++)
            for (int x = -4; x <= 4; x++) {
                // The opening is 8 high, and 7 at |x| 4.
                int top = 6 + (int) Math.round(arch(x, 4.5) * 0.36);
                for (int y = 0; y <= Math.min(8, top); y++) set(x, y, z, AIR);
                set(x, -1, z, Math.abs(x) <= 1 ? id(Blocks.f_152559_) : gold);
            }
        for (int y = 0; y <= 8; y++) { set(-5, y, 184, y % 4 == 0 ? gold : basalt); set(5, y, 184, y % 4 == 0 ? gold : basalt); }
        // two raised steps up to the altar dais
        for (int z = 188; z <= 196; z++)
            for (int x = -7; x <= 7; x++) if (get(x, 0, z) == AIR) {
                set(x, 0, z, z == 188 ? id(stairs(Blocks.f_50739_, Direction.SOUTH, false)) : floor.at(x, 0, z));
                // Only cells open at y 0 are stepped, so the chamber outline bounds the dais.
                if (z >= 190) set(x, 1, z, z == 190 ? id(stairs(Blocks.f_50739_, Direction.SOUTH, false)) : Math.abs(x) <= 2 ? gold : floor.at(x, 1, z));
            }
        var ap = SanctumLayout.ALTAR;
        set(ap.m_123341_(), ap.m_123342_(), ap.m_123343_(), id(ModBlocks.SANCTUM_ALTAR.get()));
        candles(-2, 2, 192, 4);
        candles(2, 2, 192, 4);
        candles(-3, 2, 194, 3);
        candles(3, 2, 194, 3);
        standingBrazier(-5, 2, 192);
        standingBrazier(5, 2, 192);
        tablet(-7, 3, 191, Direction.EAST, 11);
        tablet(7, 3, 191, Direction.WEST, 12);
        // rose pattern set into the first solid cell of the end wall behind the altar
        int red = id(Blocks.f_50214_);
        // Each disc cell marks the first solid cell behind air between z 190 and 198, so the
        // pattern follows the curved wall.
        for (int dy = -6; dy <= 6; dy++) for (int dx = -6; dx <= 6; dx++) {
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d > 5.6) continue;
            int x = dx, y = 9 + dy;
            for (int z = 190; z <= 198; z++) if (get(x, y, z) >= FIRST && get(x, y, z - 1) == AIR) {
                // The red band's sector index uses angle + pi, which is never negative, so %
                // works.
                double ang = Math.atan2(dy, dx), spoke = Math.abs(Math.sin(ang * 3.5)) * d;
                int v = d < 0.8 ? gold : spoke < 0.5 && d > 1.4 ? rib
                        : d < 2.4 ? glass : d < 4.2 ? ((int) Math.floor((ang + Math.PI) * 7 / Math.PI) % 2 == 0 ? red : glass) : glass;
                set(x, y, z, v);
                break;
            }
        }
        // lantern hung before the altar
        set(0, 14, 190, chain);
        set(0, 13, 190, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));
    }

    // ---- foundations and sealing -----------------------------------------------------------------

    private boolean mass(int x, int z) {
        // Footprints must match each builder's extents; foundations() relies on them.
        if (z >= 84 && z <= 136 && Math.abs(x) <= 20) return true; // cathedral
        if (z >= 78 && z <= 90 && Math.abs(x) >= 12 && Math.abs(x) <= 22) return true; // towers
        if (z >= 70 && z <= 83 && Math.abs(x) <= 16 && (z >= 73 || Math.abs(x) <= 13 + (z - 70))) return true; // forecourt
        if (x >= -35 && x <= -21 && z >= 99 && z <= 115) return true; // chapel
        if (x >= 13 && x <= 28 && z >= 104 && z <= 119) return true; // reliquary
        double dz = z - 160;
        // 812.25 is 28.5 squared.
        if (x * x + dz * dz <= 812.25) return true; // rotunda
        double az = Math.max(0, z - 189);
        if (z >= 182 && z <= 199 && Math.sqrt(x * x + az * az) <= 10.4) return true; // apse
        return false;
    }

    /**
     * Foundation piers under every building: along the edge of each mass (within two blocks of
     * open ground) and on a nine-block lattice inside, run down to the bottom of the model.
     */
    private void foundations() {
        for (int z = -10; z <= 200; z++)
            for (int x = -46; x <= 46; x++) {
                if (!mass(x, z)) continue;
                boolean edge = false;
                for (int dz = -2; dz <= 2 && !edge; dz++)
                    for (int dx = -2; dx <= 2; dx++)
                        if (!mass(x + dx, z + dz)) { edge = true; break; }
                // floorMod keeps the lattice regular across negative x. x -9 and 0 both give 0 and
                // -1 gives 8, so each 9 by 9 block gets one 3 by 3 pier.
                boolean pier = Math.floorMod(x, 9) <= 2 && Math.floorMod(z, 9) <= 2;
                if (edge || pier) pier(x, z, -2, found);
            }
    }

    /** Marks every untouched cell next to an open ({@link #AIR} or {@link #CARVE}) cell as {@link #SEAL}. */
    private void seal() {
        for (int y = -12; y <= 58; y++)
            for (int z = -10; z <= 200; z++)
                for (int x = -46; x <= 46; x++) {
                    // Only KEEP becomes SEAL and only AIR or CARVE counts as open, so one pass
                    // gives the same result in any order.
                    if (cells[idx(x, y, z)] != KEEP) continue;
                    if (open(x + 1, y, z) || open(x - 1, y, z) || open(x, y + 1, z)
                            || open(x, y - 1, z) || open(x, y, z + 1) || open(x, y, z - 1))
                        cells[idx(x, y, z)] = SEAL;
                }
    }

    private boolean open(int x, int y, int z) {
        // Neighbours outside the model never count as open.
        if (!inRange(x, y, z)) return false;
        short c = cells[idx(x, y, z)];
        return c == AIR || c == CARVE;
    }
}
