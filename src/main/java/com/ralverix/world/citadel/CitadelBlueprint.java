/*
 * Builds, once and lazily, a fixed block plan of a floating island and its buildings. The plan is
 * held as palette indices in a flat 3D array, plus per-column arrays for surface, underside, rim
 * distance, claim and carve. The constructor registers block states, shapes the island, then runs
 * the builders in a fixed order. pave also moves the column surface, so later builders and helpers
 * such as ground, footing and inIsland see what earlier ones left. finish derives ownership,
 * claims, carve levels and counts, and the palette is then precomputed under every Rotation.
 * Queries map coordinates to array slots and answer KEEP, NONE, 0 or false outside the grid.
 */
package com.ralverix.world.citadel;

import com.ralverix.Ralverix;
import com.ralverix.block.CitadelBlocks;
import com.ralverix.block.CitadelHeartBlock;
import com.ralverix.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The compiled Kuon Citadel: every block of the island and its buildings as a compact palette index,
 * plus per-column island top, bottom, rim distance, claim and carve data.
 */
public final class CitadelBlueprint {
    // ---- palette ids (the first four are sentinels) ----
    /** Leave whatever world generated there alone. */
    public static final short KEEP = 0;
    /** Carve to open air. */
    public static final short AIR = 1;

    /**
     * Index of the first real block state. Palette slots 0 to 3 are filled by the constructor
     * without entering ids, so id never hands them out, and builders write KEEP or AIR as the
     * literals 0 and 1.
     */
    private static final int FIRST = 4;

    /**
     * Marks a column with no island in top, bottom and carve. It equals Short.MIN_VALUE, so it
     * fits the short arrays and cannot collide with any real height used here.
     */
    public static final int NONE = -32768;
    /** How far around each owned column the blueprint claims and carves. */
    public static final int CLAIM_MARGIN = 5;

    /**
     * Grid size per axis: x spans -76..76 (153), y spans -16..66 (83) and z spans -8..248 (257),
     * matching the bounds in inRange.
     */
    public static final int SX = 153;
    public static final int SY = 83;
    public static final int SZ = 257;

    /**
     * A cell that needs more than a block state. The kinds written here are "chest_chapel" and
     * "chest_cache", each recorded at its chest's position.
     */
    public record Special(int x, int y, int z, String kind) {}

    /** A hanging block that lies outside the vertical band of the cell grid. */
    public record Extra(int x, int y, int z, short id) {}

    /**
     * One palette index per cell, addressed by idx. 0 is KEEP, 1 is AIR, and FIRST and up are
     * built blocks.
     */
    private final short[] cells = new short[SX * SY * SZ];
    /**
     * Per-column height of the highest island block. shapeIsland writes it first, then pave and
     * the approach's stair rows move it. It is NONE where the column is off the island.
     */
    private final short[] top = new short[SX * SZ];
    /**
     * Per-column lowest island block. finish clamps it to at most three below top and to no lower
     * than -61.
     */
    private final short[] bottom = new short[SX * SZ];
    /** Distance from each island column to the rim (0 off-island). */
    private final float[] rimDist = new float[SX * SZ];
    /**
     * Set by finish for every column within CLAIM_MARGIN of an owned column, measured as a square
     * (Chebyshev distance).
     */
    private final boolean[] claimed = new boolean[SX * SZ];
    /**
     * Per-column y to carve from. finish sets it only on off-island columns; everywhere else it
     * stays NONE.
     */
    private final short[] carve = new short[SX * SZ];
    /** Cells placed as loose debris by {@link #drift}. */
    private final BitSet adrift = new BitSet();
    /**
     * Maps index to state in first-registration order. id appends entries and nothing removes
     * them.
     */
    private final List<BlockState> palette = new ArrayList<>();
    /**
     * Reverse lookup that lets id return one index per distinct state. The reserved slots are not
     * in it.
     */
    private final Map<BlockState, Integer> ids = new HashMap<>();
    /** The palette rotated for each {@link Rotation}. */
    private final BlockState[][] rotated = new BlockState[4][];
    private final List<Special> specials = new ArrayList<>();
    private final List<Extra> extras = new ArrayList<>();
    /**
     * Number of cells holding an index of FIRST or more, counted by finish.
     */
    private int builtCount;
    /**
     * Sum over island columns of top - bottom + 1, counted by finish after its depth clamps.
     */
    private long bodyCount;

    /**
     * Set once under the class lock in get. It is volatile so that a thread reading it non-null
     * outside the lock sees a fully built blueprint.
     */
    private static volatile CitadelBlueprint instance;

    // ---- dial floor kinds ----
    public static final int DIAL_PLAIN = -1;
    /**
     * Ring kinds run from DIAL_RING to DIAL_RING + 4, one per RING_RADIUS entry, so DIAL_HAND
     * follows them at 5.
     */
    public static final int DIAL_RING = 0;
    public static final int DIAL_HAND = 5;
    public static final int DIAL_HUB = 6;
    /**
     * Tick kinds run from DIAL_TICK to DIAL_TICK + 6 (7 to 13), one per 45° direction k = 1..7.
     */
    public static final int DIAL_TICK = 7;

    /**
     * Dial ring radii. dialAt draws each as a band ±0.5 wide.
     */
    private static final double[] RING_RADIUS = {6.0, 12.0, 18.0, 24.0, 29.0};

    /**
     * Block mixes and single palette indices, all assigned in the constructor before any builder
     * runs.
     */
    private Mix paving;
    private Mix wallMix;
    private Mix base;
    private Mix darkMix;
    private Mix tileMix;
    private Mix plank;
    private int pillar;
    private int beam;
    private int dark;
    private int darkBrick;
    private int chiseled;
    private int tile;
    private int gold;
    private int frog;
    private int pearl;
    private int glassPane;
    private int mosaic;
    private int lantern;
    private int soulLantern;
    private int chain;
    private int calcite;
    private int quartz;
    private int endBrick;
    private int dialTile;
    private int dialLit;
    private int basalt;

    public static CitadelBlueprint get() {
        // Double-checked lazy build: the unlocked read skips the lock once the blueprint exists,
        // and the second read inside the lock keeps two threads from building it twice.
        CitadelBlueprint bp = instance;
        if (bp == null) {
            synchronized (CitadelBlueprint.class) {
                bp = instance;
                if (bp == null) {
                    long t0 = System.nanoTime();
                    bp = new CitadelBlueprint();
                    instance = bp;
                    // The logged palette count leaves out the FIRST reserved slots.
                    Ralverix.LOGGER.info("Kuon Citadel blueprint built in {} ms: island of {} blocks, "
                            + "{} built blocks, {} hanging, {} palette entries",
                            (System.nanoTime() - t0) / 1_000_000,
                            bp.bodyCount, bp.builtCount, bp.extras.size(), bp.palette.size() - FIRST);
                }
            }
        }
        return bp;
    }

    // ---- queries ----

    public static boolean inRange(int x, int y, int z) {
        // Inclusive bounds of the cell grid in structure coordinates.
        return x >= -76 && x <= 76
                && y >= -16 && y <= 66
                && z >= -8 && z <= 248;
    }

    /**
     * The same x and z bounds without y, used to guard the per-column arrays.
     */
    public static boolean inFootprint(int x, int z) {
        return x >= -76 && x <= 76
                && z >= -8 && z <= 248;
    }

    private static int idx(int x, int y, int z) {
        // Each axis is shifted to start at 0, with x varying fastest, then z, then y. Example: (0,
        // 0, 0) gives ((16 * 257) + 8) * 153 + 76 = 630436.
        return ((y + 16) * SZ + (z + 8)) * SX + (x + 76);
    }

    private static int col(int x, int z) {
        // Column slot with x varying fastest; (0, 0) gives 8 * 153 + 76 = 1300. There is no bounds
        // check here, so callers test inFootprint first.
        return (z + 8) * SX + (x + 76);
    }

    /** What the structure wants a cell to be; {@link #KEEP} outside the grid. */
    public short cell(int x, int y, int z) {
        return inRange(x, y, z) ? cells[idx(x, y, z)] : KEEP;
    }

    /** A palette state for the given piece rotation. */
    public BlockState state(short id, Rotation rotation) {
        // A plain lookup in the tables filled at the end of the constructor. The id must be one
        // this blueprint handed out.
        return rotated[rotation.ordinal()][id];
    }

    public int islandTop(int x, int z) {
        // Answers NONE both off the footprint and on off-island columns inside it.
        return inFootprint(x, z) ? top[col(x, z)] : NONE;
    }

    public int islandBottom(int x, int z) {
        return inFootprint(x, z) ? bottom[col(x, z)] : NONE;
    }

    public boolean inIsland(int x, int z) {
        // A column is island exactly when top holds a height. pave and the stair rows move top but
        // never set it to NONE, so this set is fixed by shapeIsland.
        return inFootprint(x, z) && top[col(x, z)] != NONE;
    }

    public float rimDistance(int x, int z) {
        // Answers 0 outside the footprint, the same as an off-island column.
        return inFootprint(x, z) ? rimDist[col(x, z)] : 0;
    }

    /** Whether the blueprint owns this column at all — built on it, or carving land around it. */
    public boolean claims(int x, int z) {
        return inFootprint(x, z) && claimed[col(x, z)];
    }

    /** Where to carve from in this column, or {@link #NONE} where nothing is carved. */
    public int carveFrom(int x, int z) {
        // carve only holds values off the island, so this is NONE on every island column.
        return inFootprint(x, z) ? carve[col(x, z)] : NONE;
    }

    /** Whether the cell was placed as loose debris. */
    public boolean isAdrift(int x, int y, int z) {
        // Only cells written through drift answer true. A later set on the same cell leaves the
        // bit as it was.
        return inRange(x, y, z) && adrift.get(idx(x, y, z));
    }

    public List<Special> specials() {
        // Returns the internal list itself.
        return specials;
    }

    public List<Extra> extras() {
        return extras;
    }

    public int builtCount() {
        return builtCount;
    }

    public long bodyCount() {
        return bodyCount;
    }

    /** The dial floor kind at a column of the arena, {@link #DIAL_PLAIN} where there is no dial mark. */
    public static int dialAt(int x, int z) {
        // Classifies a column by its polar position around (0, 176). The tests run in priority
        // order: hub, then hand, then rings, then ticks.
        double dx = x;
        double dz = z - 176;
        double r = Math.sqrt(dx * dx + dz * dz);
        if (r > 30.5) {
            return DIAL_PLAIN;
        }
        if (r <= 2.5) {
            return DIAL_HUB;
        }
        // The hand runs along x = 0 toward +z only. Example: (0, 182) has r = 6 and would match
        // ring 0, but the hand test comes first, so the answer is DIAL_HAND.
        if (x == 0 && dz > 2.5 && dz <= 24.5) {
            return DIAL_HAND;
        }
        // Ring k covers |r - RING_RADIUS[k]| <= 0.5 and returns DIAL_RING + k.
        for (int k = 0; k < RING_RADIUS.length; k++) {
            if (Math.abs(r - RING_RADIUS[k]) <= 0.5) {
                return DIAL_RING + k;
            }
        }
        // Ticks lie in the band 25.5..28.2, between rings 24 and 29. k starts at 1, so no tick is
        // drawn in the +z direction, where the hand lies.
        if (r >= 25.5 && r <= 28.2) {
            for (int k = 1; k <= 7; k++) {
                double a = Math.PI / 4 * k;
                double ux = Math.sin(a);
                double uz = Math.cos(a);
                // along is the projection onto direction k and across is the distance from its
                // line; along > 0 keeps only the outward half. Example: (27, 176) with k = 2 (90°)
                // has along 27 and across 0, giving DIAL_TICK + 1 = 8.
                double along = dx * ux + dz * uz;
                double across = Math.abs(dx * uz - dz * ux);
                if (along > 0 && across <= 0.62) {
                    return DIAL_TICK + k - 1;
                }
            }
        }
        return DIAL_PLAIN;
    }

    private CitadelBlueprint() {
        // Fills the reserved slots so real states start at index FIRST. These entries bypass id,
        // so ids has no entry for them.
        for (int i = 0; i < FIRST; i++) {
            palette.add(Blocks.f_50016_.m_49966_());
        }
        // Each Mix registers its blocks through id as it is built. The distinct salts keep mixes
        // that share a cell from picking in step.
        paving = new Mix(1, Blocks.f_50281_, 46, Blocks.f_152497_, 26, Blocks.f_50228_, 16, Blocks.f_50714_, 12);
        wallMix = new Mix(2, Blocks.f_152497_, 56, Blocks.f_50472_, 24, Blocks.f_50714_, 20);
        base = new Mix(3, Blocks.f_50443_, 78, Blocks.f_50259_, 14, Blocks.f_50281_, 8);
        darkMix = new Mix(4, Blocks.f_50735_, 62, Blocks.f_50734_, 22, Blocks.f_50736_, 16);
        tileMix = new Mix(5, Blocks.f_152555_, 58, Blocks.f_152559_, 30, Blocks.f_152595_, 12);
        plank = new Mix(6, Blocks.f_220865_, 100);
        pillar = id(log(Blocks.f_220835_, Direction.Axis.Y));
        beam = id(Blocks.f_220865_);
        dark = id(Blocks.f_50734_);
        darkBrick = id(Blocks.f_50735_);
        chiseled = id(Blocks.f_50737_);
        tile = id(Blocks.f_152559_);
        gold = id(Blocks.f_50074_);
        frog = id(Blocks.f_220859_);
        pearl = id(Blocks.f_220861_);
        glassPane = id(Blocks.f_50303_);
        mosaic = id(Blocks.f_244489_);
        lantern = id(Blocks.f_50681_);
        soulLantern = id(Blocks.f_50682_);
        chain = id(Blocks.f_50184_);
        calcite = id(Blocks.f_152497_);
        quartz = id(Blocks.f_50472_);
        endBrick = id(Blocks.f_50443_);
        dialTile = id(ModBlocks.DIAL_TILE.get());
        dialLit = id(ModBlocks.DIAL_TILE.get().m_49966_().m_61124_(CitadelBlocks.DialTile.MODE, 1));
        basalt = id(Blocks.f_50138_);
        // The order matters. shapeIsland must fill top and bottom before anything paves or calls
        // inIsland. Later builders overwrite earlier cells where they overlap. grounds tests for
        // empty cells, so it follows the structures, and finish reads the completed grid.
        shapeIsland();
        mooring();
        approach();
        pools();
        chapel();
        sacredTree();
        pavilion();
        gatehouse();
        arena();
        tiers();
        pylons();
        shrine();
        grounds();
        underside();
        finish();
        // Runs after every builder because the arrays are sized by the final palette. Each state
        // is mapped through each Rotation once, so state() is a plain lookup.
        for (Rotation r : Rotation.values()) {
            BlockState[] arr = new BlockState[palette.size()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = palette.get(i).m_60717_(r);
            }
            rotated[r.ordinal()] = arr;
        }
    }

    // ---- hashing and noise ----

    /** A hash of the cell and salt as a float in [0, 1). */
    private static float h(int x, int y, int z, int salt) {
        // Multiplies each coordinate and the salt by a large constant and XORs them. A
        // shift-multiply-shift then mixes the bits so neighbouring cells differ.
        int n = x * 73856093 ^ y * 19349663 ^ z * 83492791 ^ salt * -1640531527;
        n = (n ^ (n >>> 13)) * 1274126177;
        n ^= n >>> 16;
        // Keeps the low 24 bits and divides by 2^24, so the result is at most 16777215/16777216,
        // below 1.
        return (n & 0xffffff) / 16777216f;
    }

    /**
     * Value noise: hashes the four lattice corners around (x, z) at y = 0 and blends them.
     */
    private static float vnoise(float x, float z, int salt) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        float fx = x - x0;
        float fz = z - z0;
        // A smoothstep fade, 3t² - 2t³, so the blend has zero slope at lattice lines and shows no
        // creases.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        float a = h(x0, 0, z0, salt);
        float b = h(x0 + 1, 0, z0, salt);
        float c = h(x0, 0, z0 + 1, salt);
        float d = h(x0 + 1, 0, z0 + 1, salt);
        // Bilinear interpolation written out: at fx = fz = 0 it gives a, and at fx = fz = 1 it
        // gives d.
        return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
    }

    private static float fbm(float x, float z, int salt) {
        // Three octaves whose weights sum to 1.0, so the result stays in [0, 1) like vnoise. Each
        // octave uses its own salt.
        return vnoise(x, z, salt) * 0.57f + vnoise(x * 2.1f, z * 2.1f, salt + 1) * 0.29f
                + vnoise(x * 4.3f, z * 4.3f, salt + 2) * 0.14f;
    }

    // ---- the island body ----

    /**
     * Where the body is, as a signed distance-like field (>0 inside): a long tapered spine with round
     * lobes added, and a little noise on the rim.
     */
    private static float insideness(int x, int z) {
        // t maps z = 6..248 onto 0..1. Outside that range the spine contributes -1, so only lobes
        // can make those columns inside.
        float t = (z - 6) / 242f;
        float m = -1;
        if (t > 0 && t < 1) {
            // Spine half-width is 0 at both ends and 68 at its widest, where t^1.943 = 0.5, i.e. t
            // ≈ 0.70 and z ≈ 175. Max(w, 0.5) keeps the division finite near the ends.
            float w = 68f * (float) Math.pow(Math.sin(Math.PI * Math.pow(t, 1.943)), 0.55);
            m = 1 - Math.abs(x) / Math.max(w, 0.5f);
        }

        // Each lobe is 1 at its centre and 0 at its radius; taking the maximum unions the shapes.
        m = Math.max(m, lobe(x, z, 0, 26, 17));
        m = Math.max(m, lobe(x, z, -30, 60, 23));
        m = Math.max(m, lobe(x, z, 33, 96, 21));
        m = Math.max(m, lobe(x, z, 0, 176, 66));
        m = Math.max(m, lobe(x, z, 0, 222, 23));
        // Noise of up to ±0.11 roughens the rim, where m is near 0.
        m += (fbm(x / 20f, z / 20f, 11) - 0.5f) * 0.22f;
        return m;
    }

    /**
     * Computes 1 - distance / r. Example: at (33, 176) against the (0, 176, 66) lobe this gives
     * 0.5.
     */
    private static float lobe(int x, int z, float cx, float cz, float r) {
        float dx = x - cx;
        float dz = z - cz;
        return 1 - (float) Math.sqrt(dx * dx + dz * dz) / r;
    }

    /** The grade: a smooth ramp up by 3 blocks at each flight. */
    private static float slope(float z) {
        // Starts at -12 and adds 3 per entry of CitadelLayout.FLIGHTS, each ramping over z from f
        // - 4 to f + 7.
        float g = -12;
        for (int f : CitadelLayout.FLIGHTS) {
            g += 3 * smooth(f - 4, f + 7, z);
        }
        return g;
    }

    private static float towardRect(float g, int x, int z, int x0, int z0, int x1, int z1, float level) {
        // dx and dz are the distances outside the rectangle, 0 inside it. The weight is 1 inside
        // and falls to 0 seven blocks out, so level replaces g fully inside and fades out beyond.
        float dx = Math.max(Math.max(x0 - x, x - x1), 0);
        float dz = Math.max(Math.max(z0 - z, z - z1), 0);
        float w = 1 - smooth(0, 7, (float) Math.sqrt(dx * dx + dz * dz));
        return g + (level - g) * w;
    }

    private static float towardCircle(float g, int x, int z, float cx, float cz, float r, float level) {
        float dx = x - cx;
        float dz = z - cz;
        // The distance is measured from the circle's edge and is negative inside, which clamps to
        // full weight.
        float w = 1 - smooth(0, 7, (float) Math.sqrt(dx * dx + dz * dz) - r);
        return g + (level - g) * w;
    }

    /** 0 at a and 1 at b, smooth between — for blending one surface level into another. */
    private static float smooth(float a, float b, float v) {
        // Smoothstep of v from a to b, clamped to [0, 1]; a and b must differ.
        float t = Math.max(0, Math.min(1, (v - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

    /** The bare surface: the slope plus roughness, with flat ground pressed under the works. */
    private static float naturalLevel(int x, int z) {
        // Each blend takes the previous result as g, so later flats win where their 7-block fades
        // overlap. fbm adds roughness of up to ±1.6.
        float g = slope(z) + (fbm(x / 13f, z / 13f, 23) - 0.5f) * 3.2f;
        g = towardRect(g, x, z, -9, 8, 9, 140, CitadelLayout.pathLevel(z));
        g = towardRect(g, x, z, -11, 14, 11, 36, -12);   // the mooring landing
        g = towardRect(g, x, z, -44, 50, -10, 70, -9);    // the chapel yard
        g = towardRect(g, x, z, -21, 68, -7, 86, -6);     // the west pool
        g = towardRect(g, x, z, 7, 68, 21, 86, -6);       // the east pool
        g = towardCircle(g, x, z, 31, 96, 14, -3);         // the sacred tree grove
        g = towardRect(g, x, z, -41, 109, -25, 125, 0);   // the pavilion
        g = towardCircle(g, x, z, 0, 176, 55, 0);          // the arena
        g = towardRect(g, x, z, -22, 204, 22, 246, 0);    // the shrine
        return g;
    }

    /** The body: inside-ness from the lobes, distance to the rim, then top and bottom per column. */
    private void shapeIsland() {
        // Only z = -7..247 and x = -75..75 are marked, so the outermost ring of columns stays
        // outside. This lets both distance passes read every neighbour without leaving the arrays.
        boolean[] in = new boolean[SX * SZ];
        for (int z = -7; z < 248; z++) {
            for (int x = -75; x < 76; x++) {
                in[col(x, z)] = insideness(x, z) > 0;
            }
        }

        // two-pass chamfer distance to the rim
        float inf = 1e6f;
        // Outside columns are the distance-0 sources; inside columns start effectively infinite.
        for (int i = 0; i < rimDist.length; i++) {
            rimDist[i] = in[i] ? inf : 0;
        }
        // Forward pass, low z and x first. Each column takes the minimum over the four neighbours
        // already visited, at cost 1 straight and 1.4142 diagonal.
        for (int z = -7; z < 248; z++) {
            for (int x = -75; x < 76; x++) {
                int c = col(x, z);
                if (!in[c]) {
                    continue;
                }
                float d = rimDist[c];
                d = Math.min(d, rimDist[col(x - 1, z)] + 1);
                d = Math.min(d, rimDist[col(x, z - 1)] + 1);
                d = Math.min(d, rimDist[col(x - 1, z - 1)] + 1.4142f);
                d = Math.min(d, rimDist[col(x + 1, z - 1)] + 1.4142f);
                rimDist[c] = d;
            }
        }
        // Backward pass over the other four neighbours. Together the two passes give an
        // approximate Euclidean distance; a column next to an outside one gets 1.
        for (int z = 247; z > -8; z--) {
            for (int x = 75; x > -76; x--) {
                int c = col(x, z);
                if (!in[c]) {
                    continue;
                }
                float d = rimDist[c];
                d = Math.min(d, rimDist[col(x + 1, z)] + 1);
                d = Math.min(d, rimDist[col(x, z + 1)] + 1);
                d = Math.min(d, rimDist[col(x + 1, z + 1)] + 1.4142f);
                d = Math.min(d, rimDist[col(x - 1, z + 1)] + 1.4142f);
                rimDist[c] = d;
            }
        }

        // Surface and depth, column by column.
        for (int z = -8; z <= 248; z++) {
            for (int x = -76; x <= 76; x++) {
                // Covers the whole footprint, border included, so every column gets both top and
                // bottom.
                int c = col(x, z);
                if (!in[c]) {
                    top[c] = NONE;
                    bottom[c] = NONE;
                    continue;
                }
                float d = rimDist[c];

                // the surface drops a little toward the rim
                float g = naturalLevel(x, z) - Math.max(0, 2.6f - d * 0.75f);
                // The rim drop is 2.6 - 0.75d: 1.85 at d = 1 and 0 from d ≈ 3.5 on. top is one
                // below the rounded level, so ground is the rounded level itself.
                int t = Math.round(g) - 1;

                // thickness grows with distance from the rim, with noise masses and teeth below
                float th = 3.5f + 40f * (1f - (float) Math.exp(-d / 24));
                // Base thickness is 3.5 + 40(1 - e^(-d/24)): 5.1 at d = 1 and 28.8 at d = 24. The
                // fbm term's spread widens with d.
                th += (fbm(x / 17f, z / 17f, 31) - 0.5f) * (4 + d * 0.12f);
                // Masses and teeth start only past d = 4 and fade in over the next 10 blocks, so
                // the rim stays thin.
                if (d > 4) {
                    float mass = Math.max(0, vnoise(x / 11f, z / 11f, 37) - 0.55f);
                    float tooth = Math.max(0, vnoise(x / 3.7f, z / 3.7f, 38) - 0.74f);
                    th += (mass * 30 + tooth * (14 + mass * 60)) * Math.min(1, (d - 4) / 10);
                }
                // at least two blocks thick
                int b = Math.max(-61, t - Math.max(2, Math.round(th)));
                // b keeps at least two blocks between top and bottom and never goes below -61.
                top[c] = (short) t;
                bottom[c] = (short) b;
            }
        }
    }

    // ---- the mooring ----

    private void mooring() {
        // The landing level. pave at L puts the floor at L - 1 and moves top there.
        int L = -12;
        // a tiled landing with a tile border
        pave(-9, 14, 9, 34, L, paving);
        // Overwrites the border ring of the paved rectangle with tileMix, hashed at the floor's
        // own y.
        for (int z = 14; z <= 34; z++) {
            for (int x = -9; x <= 9; x++) {
                if (Math.abs(x) == 9 || z == 14 || z == 34) {
                    pave(x, z, L, tileMix.at(x, L - 1, z));
                }
            }
        }

        // deck and post resolve to the same indices as beam and pillar, because id returns one
        // index per state.
        int deck = id(Blocks.f_220865_);
        int deckSlab = id(slab(Blocks.f_220851_, true));
        int post = id(log(Blocks.f_220835_, Direction.Axis.Y));
        // the pier's outer end is ragged: per row, the x range that still has planks
        int[][] ragged = {{-3, 3}, {-3, 0}, {-3, -1}, {-2, -2}};
        // The pier runs from z = -8 to 13 over x = -3..3; rows at z ≤ -5 are trimmed.
        for (int z = -8; z <= 13; z++) {
            for (int x = -3; x <= 3; x++) {
                if (z <= -5) {
                    // ragged[-5 - z] maps z = -5, -6, -7, -8 to rows 0..3. z = -8 keeps only x =
                    // -2, and z = -5 also drops x = 1.
                    int[] row = ragged[-5 - z];
                    if (x < row[0] || x > row[1] || (z == -5 && x == 1)) {
                        continue;
                    }
                }
                // some planks are worn down to slabs
                boolean worn = h(x, 6, z, 72) < 0.14f;
                // On the island a plank is paved, which moves top. Off it, pave would do nothing,
                // so the plank is set at L - 1. Worn planks are a double slab on land but a top
                // slab over the drop.
                if (inIsland(x, z)) {
                    pave(x, z, L, worn
                            ? id(Blocks.f_220851_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.DOUBLE))
                            : deck);
                } else {
                    set(x, L - 1, z, worn ? deckSlab : deck);
                }
            }
        }

        // piles every 6 blocks on both sides; the outermost west one is a stump and the east one is gone
        for (int z = -6; z <= 12; z += 6) {
            for (int side = -1; side <= 1; side += 2) {
                int x = side * 4;
                // Piles stand at z = -6, 0, 6, 12 and x = ±4. At z = -6 the +x pile is skipped and
                // the -x pile is the stump.
                boolean stump = z == -6 && side < 0;
                if (z == -6 && side > 0) {
                    continue;
                }
                // Posts span L - 3 to L + 1, or L - 1 for the stump. On island columns only the
                // part from L up is placed, so nothing is sunk into the ground.
                for (int y = L - 3; y <= L + (stump ? -1 : 1); y++) {
                    if (!inIsland(x, z) || y >= L) {
                        set(x, y, z, post);
                    }
                }
                if (!stump) {
                    set(x, L + 2, z, soulLantern);
                }
                // piles over open air trail chains beneath
                if (!inIsland(x, z)) {
                    // The chain starts below the post's foot, is 14 to 25 links long and carries a
                    // weight.
                    hang(x, L - 4, z, 14 + (int) (h(x, 0, z, 73) * 12), true);
                }
            }
        }

        // chain railings between the piles along the deck edge
        for (int z = -5; z <= 11; z++) {
            for (int side = -1; side <= 1; side += 2) {
                int x = side * 4;
                // Skips pile rows (z a multiple of 6), island columns and cells already filled at
                // deck level.
                if ((z + 6) % 6 == 0 || inIsland(x, z)
                        || get(x, L, z) != 0) {
                    continue;
                }
                if (z < -1 && side < 0) {
                    continue;
                }
                // A rail goes only beside an existing inner plank at L - 1, so the ragged end gets
                // none. The chain lies along z, with a slab set under it.
                if (get(x - side, L - 1, z) != 0) {
                    set(x, L, z, id(Blocks.f_50184_.m_49966_()
                            .m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Z)));
                    set(x, L - 1, z, deckSlab);
                }
            }
        }

        // loose planks drifting off the pier's end
        drift(2, L, -7, deck);
        drift(3, L + 1, -8, deckSlab);
        drift(1, L - 3, -8, deck);

        // A plain gate (kind 0) across the landing at z = 20.
        gate(20, L, 0);

        // the still lantern on its tile pad
        int lx = CitadelLayout.STILL_LANTERN.m_123341_();
        // The pad and lantern use the position from CitadelLayout, with two stairs on the pad's -x
        // side.
        int lz = CitadelLayout.STILL_LANTERN.m_123343_();
        box(lx - 1, L - 1, lz - 1, lx + 1, L - 1, lz + 1, tile);
        set(lx, L, lz, id(ModBlocks.STILL_LANTERN.get()));
        set(lx - 2, L, lz - 1, id(stairs(Blocks.f_50632_, Direction.WEST, false)));
        set(lx - 2, L, lz + 1, id(stairs(Blocks.f_50632_, Direction.WEST, false)));

        tabletPost(-6, L, 27, Direction.EAST, 0);
        stoneLantern(-7, 16, true);
        stoneLantern(7, 16, true);
    }

    /** A chain hanging down from (x,y,z), with an optional weight block at the bottom. */
    private void hang(int x, int y, int z, int length, boolean weight) {
        // Links run downward from y, one per cell, and the weight lands one below the last link.
        // Example: y = -16 with length 3 puts links at -16, -17 and -18 and the weight at -19.
        for (int i = 0; i < length; i++) {
            put(x, y - i, z, chain);
        }
        if (weight) {
            put(x, y - length, z, chiseled);
        }
    }

    /** Places a block in the grid, or in the extras list when it lies below or above the grid's band. */
    private void put(int x, int y, int z, int v) {
        // Drops anything off the footprint or at y ≤ -62. Positions inside the grid go to cells,
        // and the rest go to extras with the same palette index.
        if (!inFootprint(x, z) || y <= -62) {
            return;
        }
        if (inRange(x, y, z)) {
            set(x, y, z, v);
        } else {
            extras.add(new Extra(x, y, z, (short) v));
        }
    }

    /** A tablet mounted on a small plinth. */
    private void tabletPost(int x, int level, int z, Direction facing, int text) {
        set(x, level, z, dark);
        set(x, level + 1, z, calcite);
        // The tablet sits one block from the plinth, offset by facing, at the plinth's upper
        // level.
        int fx = x + facing.m_122429_();
        int fz = z + facing.m_122431_();
        set(fx, level + 1, fz, id(ModBlocks.KUON_TABLET.get().m_49966_()
                .m_61124_(CitadelBlocks.Tablet.FACING, facing)
                .m_61124_(CitadelBlocks.Tablet.TEXT, text)));
    }

    /** A stone lantern on the ground at the column, with a lit or unlit light block. */
    private void stoneLantern(int x, int z, boolean lit) {
        // Stacks four blocks from the first level above the surface; the third is frog when lit.
        int y = ground(x, z);
        set(x, y, z, dark);
        set(x, y + 1, z, id(Blocks.f_50614_));
        set(x, y + 2, z, lit ? frog : id(Blocks.f_50282_));
        set(x, y + 3, z, id(slab(Blocks.f_152561_, false)));
    }

    /** The first level above the island surface at a column. */
    private int ground(int x, int z) {
        int t = islandTop(x, z);
        // Off the island this falls back to -12, the mooring's level.
        return t == NONE ? -12 : t + 1;
    }

    /**
     * A post built from the ground up; only lit posts get the soul lantern on top.
     */
    private void kept(int x, int z, boolean lit) {
        int y = ground(x, z);
        set(x, y, z, id(Blocks.f_50281_));
        set(x, y + 1, z, id(Blocks.f_50615_));
        if (lit) {
            set(x, y + 2, z, soulLantern);
        }
    }

    // ---- the approach ----

    /**
     * A gate across the path at {@code z}: {@code 0} intact, {@code 1} with its negative-x half
     * collapsed, {@code 2} broken at the centre, {@code 3} wide, with side posts and gold.
     */
    private void gate(int z, int L, int kind) {
        // Posts stand at x = ±span, and the tie-beam sits three below the cap. Example: kind 0 at
        // L = 0 has posts up to y = 7, the tie at 5, the cap at 8 with slabs at 9, and the panel
        // at 6 and 7.
        int span = kind == 3 ? 6 : 5;
        int hgt = kind == 3 ? 10 : 8;
        int tie = L + hgt - 3;
        int cap = L + hgt;
        int capBlock = dark;
        int capSlab = id(slab(Blocks.f_50708_, false));

        // This X-axis log shadows the beam field for the rest of the method, so beam here is not
        // the plank block.
        int beam = id(log(Blocks.f_220835_, Direction.Axis.X));
        for (int side = -1; side <= 1; side += 2) {
            int px = side * span;
            // the collapsed gate's negative-x post is snapped short
            boolean snapped = kind == 1 && side < 0;
            set(px, L, z, chiseled);
            // Fills any gap from L - 1 down to the surface so the post stands on ground.
            footing(px, z, L - 1, darkMix);
            // The snapped post stops at L + 2; the other posts reach cap - 1.
            for (int y = L + 1; y < (snapped ? L + 3 : cap); y++) {
                set(px, y, z, pillar);
            }
            // The wide gate adds short side posts one block before and after each main post in z.
            if (kind == 3) {
                for (int dz = -1; dz <= 1; dz += 2) {
                    set(px, L, z + dz, dark);
                    footing(px, z + dz, L - 1, darkMix);
                    for (int y = L + 1; y <= L + 3; y++) {
                        set(px, y, z + dz, pillar);
                    }
                    set(px, L + 4, z + dz, id(slab(Blocks.f_50708_, false)));
                }
            }
        }
        // the tie-beam
        for (int x = -(span + 1); x <= span + 1; x++) {
            // The collapsed gate keeps its beam only from x = -1 across. Where the beam crosses a
            // post at x = ±span it uses pillar.
            if (kind == 1 && x < -1) {
                continue;
            }
            set(x, tie, z, Math.abs(x) == span ? pillar : beam);
        }
        // the cap, missing where the gate has broken
        for (int x = -(span + 2); x <= span + 2; x++) {
            // Kind 1 loses the cap left of x = -1, and kind 2 loses its middle three blocks.
            if ((kind == 1 && x < -1) || (kind == 2 && Math.abs(x) <= 1)) {
                continue;
            }
            set(x, cap, z, capBlock);
            // The two overhanging end blocks on each side take one slab kind and the rest another.
            if (Math.abs(x) >= span + 1) {
                set(x, cap + 1, z, capSlab);
            } else {
                set(x, cap + 1, z, id(slab(Blocks.f_152561_, false)));
            }
        }
        // the panel between tie-beam and cap: gold on the wide gate, dial tile on the others
        if (kind != 1 && kind != 2) {
            // Only kinds 0 and 3 get a panel, at x = 0 between the tie and the cap.
            for (int y = tie + 1; y < cap; y++) {
                set(0, y, z, kind == 3 ? gold : dialTile);
            }
        }
        if (kind == 1) {
            // the broken half, sagging down beside the gate
            for (int x = -(span + 2); x <= -2; x++) {
                // The fallen cap sags more toward -x: x = -2 drops 1, x = -4 drops 2 and x = -7
                // drops 3. Every piece shifts one block on in z.
                int sag = 1 + (-2 - x) / 2;
                drift(x, cap - sag, z + 1, capBlock);
                if (x >= -(span + 1)) {
                    drift(x, tie - sag - 1, z + 1, beam);
                }
            }
            for (int i = 0; i < 4; i++) {
                // Four post pieces tumble from L + 5 down to L + 2. They alternate between z + 1
                // and z + 2, at x = -span - 1 and then -span - 2.
                drift(-span - 1 - i / 2, L + 5 - i, z + (i % 2 == 0 ? 1 : 2), pillar);
            }
            // a fallen log lying on the ground
            int lying = id(log(Blocks.f_220835_, Direction.Axis.Z));
            for (int i = 0; i < 3; i++) {
                // Three logs along z at x = -span - 2, each placed on its own column's ground.
                int gx = -span - 2;
                set(gx, ground(gx, z + 2 + i), z + 2 + i, lying);
            }
        }
        if (kind == 2) {
            // pieces of the broken centre
            drift(-1, cap - 2, z, capBlock);
            drift(0, cap - 3, z, capBlock);
            drift(1, cap - 2, z - 1, capSlab);
            drift(0, cap - 5, z + 1, id(slab(Blocks.f_152561_, true)));
            drift(-1, cap - 6, z - 1, id(Blocks.f_50710_));
        }
    }

    /** The approach: a paved causeway from the mooring south to the gatehouse, with stairs at each flight. */
    private void approach() {
        // w is the paving half-width; x = ±(w + 1) is the curb.
        int w = 4;
        for (int z = 35; z <= 123; z++) {
            int L = CitadelLayout.pathLevel(z);
            boolean step = false;
            for (int f : CitadelLayout.FLIGHTS) {
                // A row is a stair row for the first three z values of each flight.
                if (z >= f && z < f + 3) {
                    step = true;
                }
            }
            for (int x = -w - 1; x <= w + 1; x++) {
                boolean curb = Math.abs(x) == w + 1;
                if (step) {
                    // a stair row, with the island surface lowered under it
                    if (inFootprint(x, z) && top[col(x, z)] != NONE) {
                        // top is set directly here rather than through pave. The surface drops to
                        // the stair's paving at L - 2, and the stair itself sits at L - 1.
                        top[col(x, z)] = (short) (L - 2);
                    }
                    set(x, L - 2, z, curb ? tileMix.at(x, L - 2, z) : paving.at(x, L - 2, z));
                    set(x, L - 1, z, curb ? tile
                            : id(stairs(Blocks.f_50632_, Direction.SOUTH, false)));
                } else {
                    // Flat rows pave at L, giving a floor at L - 1.
                    pave(x, z, L, curb ? tileMix.at(x, L - 1, z) : paving.at(x, L - 1, z));
                }
            }
            // About 80% of flat rows get a mosaic block on the centre line, hashed per z.
            if (!step && h(0, 3, z, 81) > 0.2f) {
                set(0, L - 1, z, mosaic);
            }
        }

        // Gate kinds along the path: plain at 40 and 58, collapsed at 78, broken at 98 and wide at
        // 118.
        gate(40, CitadelLayout.pathLevel(40), 0);
        gate(58, CitadelLayout.pathLevel(58), 0);
        gate(78, CitadelLayout.pathLevel(78), 1);
        gate(98, CitadelLayout.pathLevel(98), 2);
        gate(118, CitadelLayout.pathLevel(118), 3);

        // lamp posts on both sides every 6 blocks, away from gates and flights
        for (int z = 37; z <= 121; z += 6) {
            // Posts at z = 37, 43, ..., 121 are skipped within two of a gate, and from one before
            // to three after a flight.
            boolean near = false;
            for (int g : new int[]{40, 58, 78, 98, 118}) {
                near |= Math.abs(z - g) <= 2;
            }
            for (int f : CitadelLayout.FLIGHTS) {
                near |= z >= f - 1 && z <= f + 3;
            }
            if (near) {
                continue;
            }
            for (int side = -1; side <= 1; side += 2) {
                // no posts where a side path branches off
                boolean branch = side < 0
                        ? Math.abs(z - 60) <= 2 || Math.abs(z - 117) <= 2
                        : Math.abs(z - 96) <= 2;
                // The gaps line up with the spurs paved by chapel (z 59–61) and pavilion (z
                // 116–118) on -x, and by sacredTree (z 95–97) on +x.
                if (!branch) {
                    // Posts stand at x = ±7, two outside the curb; about two-thirds of them are
                    // lit.
                    kept(side * 7, z, h(side, 1, z, 82) > 0.33f);
                }
            }
        }

        tabletPost(7, CitadelLayout.pathLevel(42), 42, Direction.WEST, 1);
        tabletPost(7, CitadelLayout.pathLevel(82), 82, Direction.WEST, 2);
        tabletPost(7, CitadelLayout.pathLevel(101), 101, Direction.WEST, 9);
    }

    // ---- the frozen pools ----

    private void pools() {
        // Pool level. Ice is paved at L - 1 = -7, with a second ice layer below it.
        int L = -6;
        int ice = id(Blocks.f_50354_);
        int blue = id(Blocks.f_50568_);
        for (int side = -1; side <= 1; side += 2) {
            // The +x pool spans x 9..19 and the -x pool x -19..-9, both over z 69..85. A calcite
            // rim sits one block outside in x and on the two end rows.
            int x0 = side > 0 ? 9 : -19;
            int x1 = side > 0 ? 19 : -9;
            float cx = side > 0 ? 12.5f : -15.5f;
            float cz = 75.5f;
            for (int z = 69; z <= 85; z++) {
                for (int x = x0 - 1; x <= x1 + 1; x++) {
                    boolean rim = x < x0 || x > x1 || z == 69 || z == 85;
                    if (rim) {
                        pave(x, z, L, calcite);
                    } else {
                        pave(x, z, L, ice);
                        set(x, L - 2, z, ice);
                        double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                        // Blue replaces the ice at L - 1 where the distance from (cx, cz) modulo 3
                        // is within 0.42 of 1.5. This draws rings near radii 1.5, 4.5 and 7.5, and
                        // the < 9.5 test drops the next one.
                        if (Math.abs(d % 3 - 1.5) < 0.42 && d < 9.5) {
                            set(x, L - 1, z, blue);
                        }
                    }
                }
            }
            // A loose block over a loose slab marks each pool's centre, with cx and cz rounded.
            drift(Math.round(cx), L + 1, Math.round(cz), id(Blocks.f_50615_));
            drift(Math.round(cx), L, Math.round(cz), id(Blocks.f_50646_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.TOP)));
        }
        tabletPost(8, L, 71, Direction.WEST, 6);

        // a frozen stream running east from the pools to the island's edge
        int z = 77;
        int x;
        // Steps x on from 20 while the next column is island, stopping at 73 at most. Every island
        // column has a rim distance of at least 1, so the 0.5 test only rules out off-island
        // columns.
        for (x = 20; x < 74 && inIsland(x + 1, z) && rimDistance(x + 1, z) > 0.5f; x++) {
            pave(x, z, L, ice);
            pave(x, z + 1, L, ice);
            // Calcite banks go only where the ground beside the stream is at or below the pool
            // level.
            if (inIsland(x, z - 1) && ground(x, z - 1) <= L) {
                pave(x, z - 1, L, calcite);
            }
            if (inIsland(x, z + 2) && ground(x, z + 2) <= L) {
                pave(x, z + 2, L, calcite);
            }
        }
        // the stream's lip at the edge, and the frozen fall below it
        int lip = x;
        // lip is the first x whose next column failed the test, or 74. Its two stream cells are
        // paved where they are on the island.
        for (int dz = 0; dz <= 1; dz++) {
            if (inIsland(lip, z + dz)) {
                pave(lip, z + dz, L, ice);
            }
        }
        // The fall hangs at lip + 1 from y = -7 down 34 blocks to -40; cells below -16 (i ≥ 10) go
        // to extras through put. Beside it are a 26-block strand at z + 1, a zig-zag for i = 2..14
        // at lip + 2, and 9 blocks at z - 1.
        for (int i = 0; i < 34; i++) {
            int y = L - 1 - i;
            put(lip + 1, y, z, i % 7 == 3 ? blue : ice);
            if (i < 26) {
                put(lip + 1, y, z + 1, i % 5 == 1 ? blue : ice);
            }
            if (i < 15 && i > 1) {
                put(lip + 2, y, z + i % 2, ice);
            }
            if (i < 9) {
                put(lip + 1, y, z - 1, ice);
            }
        }
    }

    // ---- the chapel ----

    private void chapel() {
        // Floor level -9; the shell spans x -40..-26 and z 53..67.
        int L = -9;
        int x0 = -40;
        int x1 = -26;
        int z0 = 53;
        int z1 = 67;
        // Lays a base yard, a paved spur out to x = -6, and a two-block floor mix inside the
        // shell.
        pave(-44, 50, -10, 70, L, base);
        pave(-25, 59, -6, 61, L, paving);
        pave(x0, z0, x1, z1, L, new Mix(7, Blocks.f_244489_, 70, Blocks.f_244477_, 30));
        // the shell: walls, a dark base course and pillars
        walls(x0, L, z0, x1, L + 5, z1, wallMix);
        box(x0, L, z0, x1, L, z1, 0);
        walls(x0, L, z0, x1, L, z1, darkMix);
        // Pillars stand at the corners and the z-midpoints of the x0 and x1 walls, and the next
        // two lines add the x-midpoints of the z walls.
        for (int px : new int[]{x0, x1}) {
            for (int pz : new int[]{z0, (z0 + z1) / 2, z1}) {
                box(px, L, pz, px, L + 5, pz, pillar);
            }
        }
        box((x0 + x1) / 2, L, z0, (x0 + x1) / 2, L + 5, z0, pillar);
        box((x0 + x1) / 2, L, z1, (x0 + x1) / 2, L + 5, z1, pillar);
        // Clears the interior to AIR from the floor to L + 5, leaving only the perimeter walls and
        // pillars.
        box(x0 + 1, L, z0 + 1, x1 - 1, L + 5, z1 - 1, 1);
        // the doorway in the east wall
        box(x1, L, 59, x1, L + 3, 61, 1);
        set(x1, L + 4, 60, chiseled);
        // windows
        for (int z : new int[]{56, 64}) {
            box(x1, L + 2, z, x1, L + 3, z, glassPane);
        }
        for (int x : new int[]{-37, -29}) {
            box(x, L + 2, z0, x, L + 3, z0, glassPane);
            box(x, L + 2, z1, x, L + 3, z1, glassPane);
        }
        // A plank ceiling layer over the whole footprint at L + 6, walls included.
        box(x0, L + 6, z0, x1, L + 6, z1, beam);
        // Roof over x -42..-24 and z 51..69 from L + 4: nine stair rings rise to L + 12, and the
        // 1×1 remainder at L + 13 is the ridge. The gold at L + 14 sits on it at (-33, 60).
        hipRoof(x0 - 2, z0 - 2, x1 + 2, z1 + 2, L + 4, Blocks.f_152560_, Blocks.f_152561_, tile);
        set((x0 + x1) / 2, L + 14, (z0 + z1) / 2, gold);

        // five murals: three on the west wall, one each on the north and south walls
        mural(x0 + 1, L + 2, 55, Direction.EAST, 0);
        // x0 + 1, z0 + 1 and z1 - 1 place each mural one block inside the wall it hangs on.
        mural(x0 + 1, L + 2, 59, Direction.EAST, 1);
        mural(x0 + 1, L + 2, 63, Direction.EAST, 2);
        mural(-34, L + 2, z0 + 1, Direction.SOUTH, 3);
        mural(-33, L + 2, z1 - 1, Direction.NORTH, 4);
        // three tablets inside the east wall
        int[] names = {55, 57, 64};
        // Tablet texts 3, 4 and 5 at z 55, 57 and 64, one block inside the x1 wall.
        for (int i = 0; i < names.length; i++) {
            set(x1 - 1, L + 1, names[i], id(ModBlocks.KUON_TABLET.get()
                    .m_49966_()
                    .m_61124_(CitadelBlocks.Tablet.FACING, Direction.WEST)
                    .m_61124_(CitadelBlocks.Tablet.TEXT, 3 + i)));
        }

        int cx = CitadelLayout.CHAPEL_CHEST.m_123341_();
        int cz = CitadelLayout.CHAPEL_CHEST.m_123343_();
        set(cx, L, cz, id(Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST)));
        // Also recorded as a Special with its kind, which gives callers the chest position
        // directly.
        specials.add(new Special(cx, L, cz, "chest_chapel"));
        // candles on slabs either side of the chest
        for (int dz = -2; dz <= 2; dz += 4) {
            set(cx, L, cz + dz, id(slab(Blocks.f_50650_, true)));
            set(cx, L + 1, cz + dz, id(Blocks.f_152483_.m_49966_()
                    .m_61124_(CandleBlock.f_152790_, 3).m_61124_(CandleBlock.f_152791_, true)));
        }
        set(-33, L + 5, 60, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));

        // Two lit stone lanterns flank the spur at z 57 and 63.
        stoneLantern(-23, 57, true);
        stoneLantern(-23, 63, true);
    }

    /** A 2×2 mural whose lower-left part is at ({@code x}, {@code y}, {@code z}), facing {@code facing}. */
    private void mural(int x, int y, int z, Direction facing, int picture) {
        // col steps along right. Row 0 (parts 0 and 1) is the upper row at y + 1, and parts 2 and
        // 3 sit at y.
        Direction right = facing.m_122428_();
        for (int part = 0; part < 4; part++) {
            int col = part % 2;
            int row = part / 2;
            set(x + right.m_122429_() * col, y + (1 - row), z + right.m_122431_() * col, id(
                    ModBlocks.KUON_MURAL.get().m_49966_()
                    .m_61124_(CitadelBlocks.Mural.FACING, facing)
                    .m_61124_(CitadelBlocks.Mural.PICTURE, picture)
                    .m_61124_(CitadelBlocks.Mural.PART, part)));
        }
    }

    // ---- the sacred tree ----

    private void sacredTree() {
        // Grove floor level -3; the centre comes from CitadelLayout.TREE.
        int L = -3;
        int cx = CitadelLayout.TREE.m_123341_();
        int cz = CitadelLayout.TREE.m_123343_();
        int moss = id(Blocks.f_152544_);

        pave(5, 95, 19, 97, L, paving);
        // the grove ground: moss with petals, a calcite ring, and a stone border
        for (int z = cz - 14; z <= cz + 14; z++) {
            for (int x = cx - 14; x <= cx + 14; x++) {
                // Rings by distance from the centre: base mix from 11.5 to 13.5, calcite from 10.5
                // to 11.5 and moss inside. Cells past 13.5 or off the island are left alone.
                double d = Math.sqrt((x - cx) * (x - cx) + (z - cz) * (z - cz));
                if (d > 13.5) continue;
                if (!inIsland(x, z)) continue;
                if (d > 11.5) {
                    pave(x, z, L, base.at(x, L - 1, z));
                } else if (d > 10.5) {
                    pave(x, z, L, calcite);
                } else {
                    pave(x, z, L, moss);
                    // Beyond 2.6 from the centre, about 38% of moss cells get petals at L. A
                    // second hash picks an amount from 1 to 4.
                    if (d > 2.6 && h(x, 2, z, 91) < 0.38f) {
                        set(x, L, z, id(Blocks.f_271445_.m_49966_()
                                .m_61124_(PinkPetalsBlock.f_271373_, 1 + (int) (h(x, 3, z, 92) * 4))));
                    }
                }
            }
        }
        // a 3×3 trunk
        int trunk = id(log(Blocks.f_271170_, Direction.Axis.Y));
        int wood = id(Blocks.f_271348_);
        // A 3×3 trunk 13 blocks tall, from L to L + 12.
        box(cx - 1, L, cz - 1, cx + 1, L + 12, cz + 1, trunk);
        // roots around the base
        int[][] roots = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {-2, -2}, {2, -2}, {-2, 2}};
        for (int[] r : roots) {
            set(cx + r[0], L, cz + r[1], wood);
            // The four straight roots are two blocks tall and reach one block further out, since r
            // * 3 / 2 turns 2 into 3.
            if (r[0] == 0 || r[1] == 0) {
                set(cx + r[0], L + 1, cz + r[1], wood);
                set(cx + (r[0] * 3 / 2), L, cz + (r[1] * 3 / 2), wood);
            }
        }
        // a rope around the trunk
        int rope = id(log(Blocks.f_50335_, Direction.Axis.X));
        int ropeZ = id(log(Blocks.f_50335_, Direction.Axis.Z));
        // A rope ring at L + 3, two blocks from the centre, with each side's log axis along that
        // side.
        for (int i = -2; i <= 2; i++) {
            set(cx + i, L + 3, cz - 2, rope);
            set(cx + i, L + 3, cz + 2, rope);
            set(cx - 2, L + 3, cz + i, ropeZ);
            set(cx + 2, L + 3, cz + i, ropeZ);
        }
        // banners hanging off the rope
        for (int i = -1; i <= 1; i += 2) {
            set(cx + i, L + 3, cz - 3, id(Blocks.f_50430_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.NORTH)));
            set(cx + i, L + 3, cz + 3, id(Blocks.f_50430_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.SOUTH)));
            set(cx - 3, L + 3, cz + i, id(Blocks.f_50430_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.WEST)));
            set(cx + 3, L + 3, cz + i, id(Blocks.f_50430_.m_49966_()
                    .m_61124_(WallBannerBlock.f_57916_, Direction.EAST)));
        }
        int leaves = id(Blocks.f_271115_.m_49966_()
                .m_61124_(LeavesBlock.f_54419_, true));
        // limbs: eight branches rising out from the trunk
        int[][] limbs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};
        for (int k = 0; k < limbs.length; k++) {
            int[] d = limbs[k];
            // Limb lengths cycle 5, 6, 7 with k. Each limb rises one block every two steps out,
            // and odd-k limbs start one block higher. Diagonal limbs take the x axis because d[0]
            // is non-zero.
            int len = 5 + (k % 3);
            for (int i = 2; i <= len; i++) {
                int y = L + 8 + (i / 2) + (k % 2);
                set(cx + d[0] * i, y, cz + d[1] * i, id(log(Blocks.f_271170_,
                        d[0] != 0 ? Direction.Axis.X : Direction.Axis.Z)));
            }
        }
        // the canopy: a flattened, noisy sphere of leaves
        for (int y = L + 7; y <= L + 18; y++) {
            for (int z = cz - 11; z <= cz + 11; z++) {
                for (int x = cx - 11; x <= cx + 11; x++) {
                    // dy is stretched by 1.9, so the canopy reaches about 9.6 sideways and about 5
                    // up and down from L + 12. fbm shifts its edge by up to ±2.5.
                    double dx = x - cx, dz = z - cz, dy = (y - (L + 12)) * 1.9;
                    double d = Math.sqrt(dx * dx + dz * dz + dy * dy) + (fbm(x / 3.1f, z / 3.1f + y * 0.37f, 93) - 0.5) * 5;
                    // Only empty cells take leaves, so the trunk and limbs placed before stay.
                    if (d < 9.6 && get(x, y, z) == 0) {
                        set(x, y, z, leaves);
                    }
                }
            }
        }
        // short leaf tufts hanging under the canopy
        for (int z = cz - 9; z <= cz + 9; z++) {
            for (int x = cx - 9; x <= cx + 9; x++) {
                // About one in five leaf cells in the L + 8 layer hang 1 to 3 more leaves straight
                // down into empty cells.
                if (get(x, L + 8, z) == leaves && h(x, 4, z, 94) < 0.2f) {
                    int n = 1 + (int) (h(x, 5, z, 95) * 3);
                    for (int i = 1; i <= n; i++) {
                        if (get(x, L + 8 - i, z) == 0) {
                            set(x, L + 8 - i, z, leaves);
                        }
                    }
                }
            }
        }
        tabletPost(21, L, 93, Direction.WEST, 7);
        stoneLantern(20, 99, true);

        // a hidden cache room under the tree
        int chX = CitadelLayout.CACHE_CHEST.m_123341_();
        int chY = CitadelLayout.CACHE_CHEST.m_123342_();
        int chZ = CitadelLayout.CACHE_CHEST.m_123343_();
        int floorY = chY - 1;
        // The room is cut upward from CACHE_CHEST's y: air over x cx-2..cx+3 and z cz-2..cz+2,
        // three high. The wooden floor and walls are one block wider all round, over x cx-3..cx+4.
        box(cx - 2, chY, cz - 2, cx + 3, chY + 2, cz + 2, 1);
        box(cx - 3, floorY, cz - 3, cx + 4, floorY, cz + 3, id(Blocks.f_152549_));
        // walls and ceiling of mixed wood
        for (int z = cz - 3; z <= cz + 3; z++) {
            // By hash, wall cells mix about 35% wood and the ceiling at chY + 3 about 40%.
            for (int x = cx - 3; x <= cx + 4; x++) {
                boolean wall = x == cx - 3 || x == cx + 4 || z == cz - 3 || z == cz + 3;
                if (wall) {
                    for (int y = chY; y <= chY + 2; y++) {
                        set(x, y, z, h(x, y, z, 96) < 0.35f ? wood : id(Blocks.f_152549_));
                    }
                }
                set(x, chY + 3, z, h(x, 9, z, 97) < 0.4f ? wood : id(Blocks.f_152549_));
            }
        }
        // a ladder shaft from the room up to the grove floor
        int sx = cx + 3;
        // The shaft at x = cx + 3 runs from the room up to L - 1, backed by wood at x + 1, and
        // each cell is cleared and then set to a ladder. The trapdoor set after it at L replaces
        // the straight root extension placed earlier at (cx + 3, L, cz).
        for (int y = chY; y <= L - 1; y++) {
            set(sx, y, cz, 1);
            set(sx + 1, y, cz, wood);
            set(sx, y, cz, id(Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.WEST)));
        }
        // a closed trapdoor over the shaft
        set(sx, L, cz, id(Blocks.f_271350_.m_49966_()
                .m_61124_(TrapDoorBlock.f_54117_, Direction.WEST)
                .m_61124_(TrapDoorBlock.f_57515_, Half.BOTTOM)
                .m_61124_(TrapDoorBlock.f_57514_, false)));
        set(chX, chY, chZ, id(Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.EAST)));
        specials.add(new Special(chX, chY, chZ, "chest_cache"));
        set(cx - 1, chY + 2, cz - 1, id(Blocks.f_50682_.m_49966_()
                .m_61124_(LanternBlock.f_153459_, true)));
        mural(cx, chY, cz - 2, Direction.SOUTH, 5);
        set(cx + 1, chY + 1, cz + 2, id(ModBlocks.KUON_TABLET.get()
                .m_49966_()
                .m_61124_(CitadelBlocks.Tablet.FACING, Direction.NORTH)
                .m_61124_(CitadelBlocks.Tablet.TEXT, 8)));
    }

    // ---- the pavilion and the gatehouse ----

    private void pavilion() {
        // Level 0 around the centre (-33, 117), with a spur paved out to x = -6 over z 116..118.
        int L = 0;
        int cx = -33;
        int cz = 117;
        pave(-24, 116, -6, 118, L, paving);
        // the terrace
        pave(cx - 7, cz - 7, cx + 7, cz + 7, L, base);
        // The inner 11×11 is set at L itself, one above the terrace floor at L - 1. It forms a
        // raised platform with a tile edge, and top is not moved for it.
        for (int z = cz - 5; z <= cz + 5; z++) {
            for (int x = cx - 5; x <= cx + 5; x++) {
                boolean edge = Math.abs(x - cx) == 5 || Math.abs(z - cz) == 5;
                set(x, L, z, edge ? tileMix.at(x, L, z) : paving.at(x, L, z));
            }
        }
        // steps on the east face
        for (int i = -1; i <= 1; i++) {
            set(cx + 6, L, cz + i, id(stairs(Blocks.f_50632_, Direction.WEST, false)));
        }
        // four corner columns
        for (int px : new int[]{cx - 4, cx + 4}) {
            // Columns at the platform's ±4 corners: a chiseled base at L + 1 and pillar up to L +
            // 5.
            for (int pz : new int[]{cz - 4, cz + 4}) {
                set(px, L + 1, pz, chiseled);
                box(px, L + 2, pz, px, L + 5, pz, pillar);
            }
        }
        // beams, a hipped roof and a gold finial
        box(cx - 4, L + 6, cz - 4, cx + 4, L + 6, cz - 4, beam);
        box(cx - 4, L + 6, cz + 4, cx + 4, L + 6, cz + 4, beam);
        box(cx - 4, L + 6, cz - 4, cx - 4, L + 6, cz + 4, beam);
        box(cx + 4, L + 6, cz - 4, cx + 4, L + 6, cz + 4, beam);
        box(cx - 4, L + 6, cz, cx + 4, L + 6, cz, beam);
        // Roof over x -39..-27 from L + 5: six stair rings reach L + 10, the ridge is at L + 11,
        // and the gold finial at L + 12 sits above it.
        hipRoof(cx - 6, cz - 6, cx + 6, cz + 6, L + 5, Blocks.f_152560_, Blocks.f_152561_, tile);
        set(cx, L + 12, cz, gold);
        // a bell hanging from the ceiling
        set(cx, L + 5, cz, id(Blocks.f_50680_.m_49966_()
                .m_61124_(BellBlock.f_49680_, BellAttachType.CEILING)
                .m_61124_(BellBlock.f_49679_, Direction.EAST)));
        // The tablet post stands on the platform at L + 1.
        tabletPost(cx + 4, L + 1, cz + 2, Direction.EAST, 10);
    }

    private void gatehouse() {
        // A 23-wide block over x -11..11 and z 124..134, with the road paved on through it to z
        // 146.
        int L = 0;
        int z0 = 124;
        int z1 = 134;
        int hx = 11;
        pave(-hx - 2, z0 - 1, hx + 2, z1 + 1, L, base);
        pave(-4, z0 - 1, 4, z1 + 12, L, paving);
        // the solid lower block with a passage through it
        box(-hx, L, z0, hx, L + 5, z1, wallMix);
        box(-hx, L, z0, hx, L, z1, darkMix);
        // The passage is 7 wide and 5 high, cut after the solid fill.
        box(-3, L, z0, 3, L + 4, z1, 1);
        // upside-down stairs along the passage ceiling
        for (int z = z0; z <= z1; z++) {
            set(-3, L + 4, z, id(stairs(Blocks.f_50637_, Direction.EAST, true)));
            set(3, L + 4, z, id(stairs(Blocks.f_50637_, Direction.WEST, true)));
        }
        set(-3, L + 3, z0 + 2, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));
        set(3, L + 3, z1 - 2, id(Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true)));
        // The lower roof rises from L + 4 to a ridge over x -6..6 at L + 11 on z 129. The upper
        // hall, placed afterwards, replaces the roof's middle.
        hipRoof(-hx - 2, z0 - 2, hx + 2, z1 + 2, L + 4, Blocks.f_152560_, Blocks.f_152561_, tile);
        // the upper hall with pillars and windows
        int ux = hx - 3;
        // The upper hall covers x -8..8 and z 126..132 from L + 6 to L + 11, hollow from L + 7 to
        // L + 10 above a mosaic floor.
        box(-ux, L + 6, z0 + 2, ux, L + 11, z1 - 2, wallMix);
        box(-ux + 1, L + 7, z0 + 3, ux - 1, L + 10, z1 - 3, 1);
        box(-ux + 1, L + 6, z0 + 3, ux - 1, L + 6, z1 - 3, mosaic);
        // Pillars at x -8, -4, 0, 4 and 8 on both long faces; the windows below fall between them
        // at -6, -2, 2 and 6.
        for (int x = -ux; x <= ux; x += 4) {
            box(x, L + 6, z0 + 2, x, L + 11, z0 + 2, pillar);
            box(x, L + 6, z1 - 2, x, L + 11, z1 - 2, pillar);
        }
        for (int x = -ux + 2; x <= ux - 2; x += 4) {
            box(x, L + 8, z0 + 2, x, L + 9, z0 + 2, glassPane);
            box(x, L + 8, z1 - 2, x, L + 9, z1 - 2, glassPane);
        }
        box(-ux, L + 11, z0 + 2, ux, L + 11, z1 - 2, beam);
        set(0, L + 10, 129, pearl);
        // The upper roof over x -10..10 and z 124..134 starts at L + 10 and ends in a ridge over x
        // -5..5 at L + 15, with gold at L + 16 over the centre.
        hipRoof(-ux - 2, z0, ux + 2, z1, L + 10, Blocks.f_152560_, Blocks.f_152561_, tile);
        set(0, L + 16, 129, gold);
        // low walls running out on both sides, ending in lamp posts
        for (int side = -1; side <= 1; side += 2) {
            // Low walls run out at z = 129 from |x| 12 to 23, with a dark course at L and a slab
            // at L + 3, each footed to the ground.
            for (int i = hx + 1; i <= hx + 12; i++) {
                int x = side * i;
                for (int y = L; y <= L + 2; y++) {
                    set(x, y, 129, y == L ? darkMix.at(x, y, 129) : wallMix.at(x, y, 129));
                }
                footing(x, 129, L - 1, darkMix);
                set(x, L + 3, 129, id(slab(Blocks.f_152561_, false)));
            }
            // End posts at x = ±24 carry frog at L + 4 under a slab.
            int ex = side * (hx + 13);
            box(ex, L, 129, ex, L + 3, 129, darkMix);
            footing(ex, 129, L - 1, darkMix);
            set(ex, L + 4, 129, frog);
            set(ex, L + 5, 129, id(slab(Blocks.f_152561_, false)));
        }
        tabletPost(6, L, 137, Direction.WEST, 11);
    }

    // ---- the arena ----

    private void arena() {
        // Floor level 0, centred at (0, 176).
        int L = 0;
        int rimTop = id(slab(Blocks.f_50708_, false));
        for (int z = 142; z <= 210; z++) {
            for (int x = -34; x <= 34; x++) {
                double r = Math.sqrt(x * x + (z - 176.0) * (z - 176.0));
                // The loop reaches r = 33.5, but nothing is placed past 32.5.
                if (r > 33.5) {
                    continue;
                }
                if (r <= 32.5) {
                    // the floor: the dial marks in dial tile, the rest in tile
                    int kind = dialAt(x, z);
                    // Dial marks become dialTile and the rest tileMix; two dark layers go under
                    // the floor at L - 2 and L - 3.
                    pave(x, z, L, kind == DIAL_PLAIN ? tileMix.at(x, L - 1, z) : dialTile);
                    set(x, L - 2, z, darkMix.at(x, L - 2, z));
                    set(x, L - 3, z, darkMix.at(x, L - 3, z));
                }
                // Only the band 30.5 < r ≤ 32.5 becomes the rim wall.
                if (r <= 30.5 || r > 32.5) {
                    continue;
                }
                // the rim wall, open at the north and south entrances
                boolean south = z < 176 && Math.abs(x) <= 3;
                // Gaps: |x| ≤ 3 on the z < 176 side and |x| ≤ 4 on the z > 176 side.
                boolean north = z > 176 && Math.abs(x) <= 4;
                if (south || north) {
                    continue;
                }
                // a light block every 22.5° on the outer ring
                double ang = Math.toDegrees(Math.atan2(x, z - 176.0));
                // The angle is measured from +z. Adding 11.25 before the modulo and subtracting it
                // after gives the offset from the nearest multiple of 22.5°, so 16 lamps sit on
                // the outer half of the wall. Example: 0° gives (371.25 % 22.5) - 11.25 = 0.
                boolean lamp = r > 31.5 && Math.abs(((ang + 360 + 11.25) % 22.5) - 11.25) < 1.4;
                set(x, L, z, darkMix.at(x, L, z));
                set(x, L + 1, z, lamp ? frog : chiseled);
                set(x, L + 2, z, rimTop);
            }
        }
        set(CitadelLayout.HEART.m_123341_(), CitadelLayout.HEART.m_123342_(), CitadelLayout.HEART.m_123343_(),
                id(ModBlocks.CITADEL_HEART.get().m_49966_()
                        .m_61124_(CitadelHeartBlock.FACING, Direction.SOUTH)));
        set(CitadelLayout.ALTAR.m_123341_(), CitadelLayout.ALTAR.m_123342_(), CitadelLayout.ALTAR.m_123343_(),
                id(ModBlocks.HOUR_ALTAR.get()));
        set(CitadelLayout.ALTAR.m_123341_(), CitadelLayout.ALTAR.m_123342_() - 1, CitadelLayout.ALTAR.m_123343_(), dialTile);

        // lamp posts flanking both entrances
        for (int side = -1; side <= 1; side += 2) {
            // Posts at x = ±4 by z 145 and at x = ±5 by z 207, beside the two gaps.
            for (int[] p : new int[][]{{side * 4, 145}, {side * 5, 207}}) {
                box(p[0], L, p[1], p[0], L + 3, p[1], dark);
                set(p[0], L + 4, p[1], frog);
                set(p[0], L + 5, p[1], id(slab(Blocks.f_152561_, false)));
            }
        }
    }

    private void tiers() {
        // Two triples of blocks, indexed by wedge number k: wedge for step tops and wedgeAlt for
        // their inner lips.
        int[] wedge = {id(Blocks.f_50492_), id(Blocks.f_50452_), id(Blocks.f_50064_)};
        int[] wedgeAlt = {id(Blocks.f_50441_), id(Blocks.f_50713_), id(Blocks.f_50471_)};
        // three stepped rings of seating around the arena, in 15° wedges of three alternating blocks
        for (int z = 128; z <= 224; z++) {
            for (int x = -48; x <= 48; x++) {
                double dz = z - 176.0;
                double r = Math.sqrt(x * x + dz * dz);
                // Seating fills 32.5 < r ≤ 46.5, on island columns only.
                if (r <= 32.5 || r > 46.5 || !inIsland(x, z)) {
                    continue;
                }
                if (dz < 0 && Math.abs(x) <= 5) {
                    continue;   // north passage
                }
                if (dz > 0 && Math.abs(x) <= 19) {
                    continue;   // south opening toward the shrine
                }
                // Step height by radius: 1 up to 37, 2 up to 41.5 and 3 beyond, so the tiers rise
                // outward.
                int step = r <= 37.0 ? 1 : r <= 41.5 ? 2 : 3;
                double ang = (Math.toDegrees(Math.atan2(x, dz)) + 360) % 360;
                // ang runs 0..360 from +z, and k cycles 0, 1, 2 every 15°. Example: ang = 20°
                // gives k = 1.
                int k = (int) (ang / 15.0) % 3;
                // Within 0.6° of a wedge boundary the whole column is dark, which forms the seams.
                boolean seam = Math.abs((ang % 15.0) - 7.5) > 6.9;
                // the inner edge of each step uses the alternate block
                boolean lip = r - (step == 1 ? 32.5 : step == 2 ? 37.0 : 41.5) < 1.0;
                // The floor is paved at 0 (a cell at -1), and y = 0..step-1 stack on it. Example:
                // r = 40 is step 2 and lies 3 past its inner edge at 37, so it is not a lip: y = 0
                // takes darkMix and y = 1 takes wedge[k].
                pave(x, z, 0, darkMix.at(x, -1, z));
                for (int y = 0; y < step; y++) {
                    int v = seam ? dark
                            : y == step - 1 ? (lip ? wedgeAlt[k] : wedge[k])
                            : darkMix.at(x, y, z);
                    set(x, y, z, v);
                }
            }
        }
        // tile strips along the north passage
        for (int z = 130; z <= 143; z++) {
            // Strips at x = ±5 over z 130..143.
            for (int side = -1; side <= 1; side += 2) {
                int x = side * 5;
                pave(x, z, 0, tileMix.at(x, -1, z));
            }
        }
    }

    // ---- pylons: eight towers at radius 50 around the arena ----

    private void pylons() {
        int L = 0;
        for (int k = 0; k < 8; k++) {
            // Bearings are 22.5° + 45°k from +z, so none lies on x = 0. Example: k = 0 gives
            // sin·50 = 19.1 → 19 and cos·50 = 46.2 → 46, a pylon at (19, 222).
            double a = Math.toRadians(22.5 + 45 * k);
            int px = (int) Math.round(Math.sin(a) * 50);
            int pz = 176 + (int) Math.round(Math.cos(a) * 50);
            // 3×3 shafts, slimmed to a cross near the top
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    footing(px + dx, pz + dz, L - 1, darkMix);
                    // Each of the nine shafts runs from L to L + 35, after a footing down to the
                    // ground.
                    for (int y = L; y <= L + 35; y++) {
                        boolean core = dx == 0 && dz == 0;
                        // Bands fall at L + 6, 13, 20, 27 and 34.
                        boolean band = (y - L) % 7 == 6;   // chiseled bands every 7 blocks
                        // Above L + 22 the four corner shafts (|dx| + |dz| == 2) are skipped,
                        // leaving a cross.
                        boolean slim = y > L + 22 && Math.abs(dx) + Math.abs(dz) == 2;
                        if (slim) {
                            continue;
                        }
                        set(px + dx, y, pz + dz, core ? basalt
                                : band ? chiseled
                                : darkMix.at(px + dx, y, pz + dz));
                    }
                }
            }
            // A rounded unit step toward the arena centre. For k = 0 it is (0, -1), since -sin
            // 22.5° ≈ -0.38 rounds to 0.
            int ix = (int) Math.round(-Math.sin(a));
            int iz = (int) Math.round(-Math.cos(a));
            // a hanging lantern on the inward side
            set(px + ix * 2, L + 20, pz + iz * 2, dark);
            set(px + ix * 2, L + 19, pz + iz * 2, id(Blocks.f_50682_
                    .m_49966_().m_61124_(LanternBlock.f_153459_, true)));
            set(px, L + 36, pz, gold);
            // an arm reaching inward at the top
            for (int i = 1; i <= 9; i++) {
                // Arm cells run from radius 49 down to 41 at L + 36, so each arm's inner end meets
                // the radius-41 ring laid at the same height below.
                int ax = (int) Math.round(Math.sin(a) * (50 - i));
                int az = 176 + (int) Math.round(Math.cos(a) * (50 - i));
                set(ax, L + 36, az, dark);
            }
        }
        // a ring joining the pylons, with hanging lanterns, and a second ring inside at radius 41
        for (int z = 123; z <= 229; z++) {
            for (int x = -53; x <= 53; x++) {
                double dz = z - 176.0;
                double r = Math.sqrt(x * x + dz * dz);
                double ang = (Math.toDegrees(Math.atan2(x, dz)) + 360) % 360;
                // The plate ring is 3 wide around radius 50 at L + 33 and L + 34, with chiseled on
                // its centre line (±0.5).
                boolean plate = Math.abs(r - 50) <= 1.5;
                if (plate) {
                    // ang % 45 near 22.5 matches the pylon bearings.
                    boolean mark = Math.abs((ang % 45) - 22.5) < 1.3;   // gold at the pylon bearings
                    set(x, L + 33, z, darkMix.at(x, L + 33, z));
                    set(x, L + 34, z, mark ? gold : (Math.abs(r - 50) <= 0.5 ? chiseled : dark));
                    // Every 15° along the centre line, a lantern at L + 30 hangs from two chain
                    // links above it.
                    if (Math.abs(r - 50) <= 0.5 && Math.abs((ang % 15) - 7.5) < 0.6) {
                        set(x, L + 32, z, chain);
                        set(x, L + 31, z, chain);
                        set(x, L + 30, z, id(Blocks.f_50681_.m_49966_()
                                .m_61124_(LanternBlock.f_153459_, true)));
                    }
                }
                // The inner ring at r = 41 ± 1 on L + 36 has frog every 22.5° and a slab course at
                // L + 37.
                if (Math.abs(r - 41) <= 1.0) {
                    set(x, L + 36, z, Math.abs((ang % 22.5) - 11.25) < 0.8 ? frog : dark);
                    set(x, L + 37, z, id(slab(Blocks.f_50708_, false)));
                }
            }
        }
    }

    // ---- the shrine: a stepped pagoda ----

    private void shrine() {
        // L is the shrine floor level and cz its centre z; the tier walls start at y = L.
        int L = 3;
        int cz = 226;

        // the raised forecourt around the shrine
        for (int z = 200; z <= 244; z++) {
            for (int x = -19; x <= 19; x++) {
                double r = Math.sqrt(x * x + (z - 176.0) * (z - 176.0));
                if (r <= 32.5) {
                    continue;   // inside the arena
                }
                if (!inIsland(x, z)) {
                    continue;
                }
                boolean edge = Math.abs(x) == 19 || z == 244;
                // Columns with |x| ≤ 4 and z ≤ 211 are left to the stairway, which builds them
                // itself.
                if (Math.abs(x) <= 4 && z <= 211) {
                    continue;   // the stairway up from the arena
                }
                pave(x, z, 0, darkMix.at(x, -1, z));
                // Fills y = 0..L - 1 above the floor paved at -1: base mix below, and the y = 2
                // layer paved, or tile on the x = ±19 and z = 244 edges.
                for (int y = 0; y < L; y++) {
                    set(x, y, z, y == L - 1 ? (edge ? tile : paving.at(x, y, z)) : base.at(x, y, z));
                }
            }
        }
        // the stairway up to the forecourt
        for (int i = 0; i < 3; i++) {
            // Three stair rows over z 209..211, with the stair at y = i resting on i layers of
            // paving, so the steps climb 0, 1, 2.
            int z = 209 + i;
            for (int x = -4; x <= 4; x++) {
                pave(x, z, 0, darkMix.at(x, -1, z));
                for (int y = 0; y < i; y++) {
                    set(x, y, z, paving.at(x, y, z));
                }
                set(x, i, z, id(stairs(Blocks.f_50632_, Direction.SOUTH, false)));
            }
        }
        // A tile strip at z = 208, before the first step.
        for (int x = -4; x <= 4; x++) {
            pave(x, 208, 0, tileMix.at(x, -1, 208));
        }

        // five narrowing tiers, each with pillars, windows above the first, and a roof skirt
        int[] half = {12, 10, 8, 6, 4};
        int y = L;
        // Tier half-widths are 12, 10, 8, 6, 4; the first tier is 10 tall and the rest 8. Their
        // bases sit at y = 3, 13, 21, 29, 37, and y ends at 45.
        for (int t = 0; t < half.length; t++) {
            int hf = half[t];
            int hgt = t == 0 ? 10 : 8;
            int x0 = -hf;
            int x1 = hf;
            int z0 = cz - hf;
            int z1 = cz + hf;
            walls(x0, y, z0, x1, y + hgt - 1, z1, wallMix);
            if (t == 0) {
                walls(x0, y, z0, x1, y, z1, darkMix);   // the foundation course
            }
            // Post spacing is max(2, hf / 2): 6 for hf 12 and 2 for hf 4. px doubles as the z
            // offset from cz on the x faces because the tiers are square.
            for (int px = x0; px <= x1; px += Math.max(2, hf / 2)) {
                box(px, y, z0, px, y + hgt - 1, z0, pillar);
                box(px, y, z1, px, y + hgt - 1, z1, pillar);
                box(x0, y, cz + px, x0, y + hgt - 1, cz + px, pillar);
                box(x1, y, cz + px, x1, y + hgt - 1, cz + px, pillar);
            }
            // The top wall course is planks; each tier's Mix gets its own salt, 20 + t.
            walls(x0, y + hgt - 1, z0, x1, y + hgt - 1, z1, new Mix(20 + t, Blocks.f_220865_, 100));
            if (t > 0) {
                int wy = y + 3;
                int pane = id(Blocks.f_50366_);
                for (int px = x0 + 2; px <= x1 - 2; px += 2) {
                    // Panes sit at even offsets from x0 + 2 and are skipped where they would hit a
                    // post. Example: for hf 10, posts stand every 5 from -10, so px = 0 is
                    // skipped.
                    if ((px - x0) % Math.max(2, hf / 2) == 0) {
                        continue;   // panes sit between the posts
                    }
                    box(px, wy, z0, px, wy + 1, z0, pane);
                    box(px, wy, z1, px, wy + 1, z1, pane);
                    box(x0, wy, cz + px, x0, wy + 1, cz + px, pane);
                    box(x1, wy, cz + px, x1, wy + 1, cz + px, pane);
                }
            }
            // The tier's ceiling layer. The next tier's air starts one block above it, so this
            // layer is that tier's floor.
            box(x0 + 1, y + hgt - 1, z0 + 1, x1 - 1, y + hgt - 1, z1 - 1, t == half.length - 1 ? beam : mosaic);
            // Hollows the inside from the base to one below the ceiling, after the walls and posts
            // are placed.
            box(x0 + 1, y, z0 + 1, x1 - 1, y + hgt - 2, z1 - 1, 1);
            if (t < half.length - 1) {
                // Each tier but the last gets a skirt from three outside to one inside, starting
                // at its top.
                skirt(x0, z0, x1, z1, y + hgt, 3, 1);
            }
            y += hgt;
        }
        // the crown: a pyramid roof of stairs over the last tier
        int lastHalf = half[half.length - 1];
        // Crown rings shrink from a = 7 to a = 1, one block higher each: a = 7 at y - 3 = 42 and a
        // = 1 at y + 3 = 48.
        for (int a = lastHalf + 3; a >= 1; a--) {
            int yy = y + (lastHalf - a);
            for (int x = -a; x <= a; x++) {
                for (int z = cz - a; z <= cz + a; z++) {
                    if (Math.abs(x) != a && Math.abs(z - cz) != a) {
                        continue;
                    }
                    // Stairs on the x edges, corners excluded, face along x toward the centre; the
                    // rest, corners included, face along z toward it.
                    Direction f = Math.abs(x) == a && Math.abs(z - cz) != a
                            ? (x < 0 ? Direction.EAST : Direction.WEST)
                            : (z < cz ? Direction.SOUTH : Direction.NORTH);
                    set(x, yy, z, id(stairs(Blocks.f_152560_, f, false)));
                }
            }
        }
        // tile corner blocks at the crown's eaves
        for (int cxx : new int[]{-lastHalf - 3, lastHalf + 3}) {
            for (int czz : new int[]{cz - lastHalf - 3, cz + lastHalf + 3}) {
                set(cxx, y - 3, czz, tile);
                set(cxx, y - 2, czz, id(slab(Blocks.f_152561_, false)));
            }
        }
        // The spire starts at y + 4 = 49: three gold blocks, then four more up to 55.
        int spire = y + lastHalf;
        box(0, spire, cz, 0, spire + 2, cz, gold);
        box(0, spire + 3, cz, 0, spire + 6, cz, id(Blocks.f_152587_));

        // the central column: a light core wrapped in a shell with amethyst bands
        int core = id(Blocks.f_220861_.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y));
        int amethyst = id(Blocks.f_152490_);
        int shell = id(Blocks.f_50210_);
        // The column runs from L + 12 through the upper tiers to 44, overwriting their ceilings.
        // The shell turns amethyst where yy % 8 == 7, at 15, 23, 31 and 39.
        for (int yy = L + 12; yy < y; yy++) {
            set(0, yy, cz, core);
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                set(d[0], yy, cz + d[1], yy % 8 == 7 ? amethyst : shell);
            }
        }

        // the shrine floor, with a small dial: a ring and one hand
        box(-11, L - 1, cz - 11, 11, L - 1, cz + 11, tileMix);
        for (int x = -11; x <= 11; x++) {
            for (int z = cz - 11; z <= cz + 11; z++) {
                double r = Math.sqrt(x * x + (double) (z - cz) * (z - cz));
                // Marks a ring at radius 5 and a hand along x = 0 from cz - 5 to cz - 1 on the
                // tile floor at L - 1.
                if (Math.abs(r - 5.0) <= 0.5 || (x == 0 && z < cz && z >= cz - 5)) {
                    set(x, L - 1, z, dialTile);
                }
            }
        }
        // lamp posts at the four corners of the dial
        for (int[] p : new int[][]{{-8, cz - 8}, {8, cz - 8}, {-8, cz + 8}, {8, cz + 8}}) {
            set(p[0], L, p[1], dark);
            set(p[0], L + 1, p[1], id(Blocks.f_50614_));
            set(p[0], L + 2, p[1], pearl);
        }

        // an amethyst block hanging over the dial centre, with an end rod pointing down
        box(-1, L + 9, cz - 1, 1, L + 11, cz + 1, amethyst);
        set(0, L + 8, cz, id(Blocks.f_50489_.m_49966_()
                .m_61124_(EndRodBlock.f_52588_, Direction.DOWN)));

        // the door in the south face, with a seam, gold studs and a dark frame
        int doorWood = id(Blocks.f_220865_);
        for (int x = -2; x <= 2; x++) {
            for (int yy = L; yy < L + 7; yy++) {
                boolean seam = x == 0;
                boolean stud = (yy - L) % 3 == 1 && Math.abs(x) == 1;
                set(x, yy, 214, seam ? dark : (stud ? gold : doorWood));
            }
        }
        for (int yy = L; yy <= L + 7; yy++) {
            set(-3, yy, 214, dark);
            set(3, yy, 214, dark);
        }
        for (int x = -3; x <= 3; x++) {
            set(x, L + 7, 214, chiseled);
        }
        // a round dial face on the inside of the north wall, two blocks deep
        int cy = L + 17;
        // The face is a disc of radius 6.3 in the x-y plane centred at (0, L + 17). It lies in the
        // plane z = cz - 11 and is backed all dark at cz - 10.
        int cZ = cz - 10 - 1;
        for (int dx = -6; dx <= 6; dx++) {
            for (int dy = -6; dy <= 6; dy++) {
                double r = Math.sqrt(dx * dx + dy * dy);
                if (r > 6.3) {
                    continue;
                }
                int v = dark;
                // Checked in order: the ring at 5 ± 0.55, the hand straight up for dy 1..4, the
                // hub (only the centre), then ticks in 3..4.1. Anything else stays dark.
                if (Math.abs(r - 5.0) <= 0.55) {
                    v = frog;                                              // the outer ring
                } else if (dx == 0 && dy > 0 && dy <= 4) {
                    v = dialLit;                                           // the hand
                } else if (r <= 0.9) {
                    v = gold;                                               // the hub
                } else if (r >= 3.0 && r <= 4.1) {
                    for (int k = 1; k <= 7; k++) {                           // ticks at 45° steps
                        double a = Math.PI / 4 * k;
                        // The same projection as dialAt, in dx and dy. Example: for k = 2 (90°),
                        // across is |dy| and along is dx, so (3, 0) and (4, 0) turn gold.
                        if (Math.abs(dx * Math.cos(a) - dy * Math.sin(a)) <= 0.5
                                && (dx * Math.sin(a) + dy * Math.cos(a)) > 0) {
                            v = gold;
                        }
                    }
                }
                set(dx, cy + dy, cZ, v);
                set(dx, cy + dy, cZ + 1, dark);
            }
        }

        tabletPost(7, L, 214, Direction.SOUTH, 12);
        tabletPost(-7, L, 214, Direction.SOUTH, 13);
        // stone lanterns on both sides of the forecourt
        for (int side = -1; side <= 1; side += 2) {
            // These lanterns stand at the fixed level L rather than on the ground.
            stoneLanternAt(side * 15, L, 216);
            stoneLanternAt(side * 15, L, 236);
        }
    }

    /** A stone lantern standing at ({@code x}, {@code y}, {@code z}). */
    private void stoneLanternAt(int x, int y, int z) {
        set(x, y, z, dark);
        set(x, y + 1, z, id(Blocks.f_50614_));
        set(x, y + 2, z, frog);
        set(x, y + 3, z, id(slab(Blocks.f_152561_, false)));
    }

    /**
     * A roof skirt of stair rings around a tier: from {@code out} blocks outside the walls, rising one
     * block per ring, to {@code in} blocks inside, with tile-and-slab corner blocks.
     */
    private void skirt(int x0, int z0, int x1, int z1, int y, int out, int in) {
        // Ring o sits o blocks inside the walls (negative means outside) at height y + o. With out
        // 3 and in 1, the rings run from y - 3 to y + 1, and the z-facing rows take the corners.
        for (int o = -out; o <= in; o++) {
            int ax = x0 + o;
            int bx = x1 - o;
            int az = z0 + o;
            int bz = z1 - o;
            int yy = y + o;
            for (int x = ax; x <= bx; x++) {
                set(x, yy, az, id(stairs(Blocks.f_152560_, Direction.SOUTH, false)));
                set(x, yy, bz, id(stairs(Blocks.f_152560_, Direction.NORTH, false)));
            }
            for (int z = az + 1; z < bz; z++) {
                set(ax, yy, z, id(stairs(Blocks.f_152560_, Direction.EAST, false)));
                set(bx, yy, z, id(stairs(Blocks.f_152560_, Direction.WEST, false)));
            }
        }
        // corner blocks
        int up = id(slab(Blocks.f_152561_, false));
        // Corner tiles go on the outermost ring's corners at its height, y - out, with a slab
        // above each.
        for (int cx : new int[]{x0 - out, x1 + out}) {
            for (int czz : new int[]{z0 - out, z1 + out}) {
                set(cx, y - out, czz, tile);
                set(cx, y - out + 1, czz, up);
            }
        }
    }

    // ---- scattered lanterns and lamp posts ----

    private void grounds() {
        // up to 26 objects at hashed spots on free open ground away from the arena
        int placed = 0;
        // At most 400 tries. Each try hashes only its index i, so the placement is the same on
        // every build.
        for (int i = 0; placed < 26 && i < 400; i++) {
            // x falls in -70..70 and z in 40..239.
            int x = -70 + (int) (h(i, 1, 0, 101) * 141);
            int z = 40 + (int) (h(i, 2, 0, 102) * 200);
            // Rejects columns closer than 5 to the rim.
            if (!inIsland(x, z) || rimDistance(x, z) < 5) {
                continue;
            }
            if (get(x, ground(x, z), z) != 0) {
                continue;
            }
            // The cell at top must also be empty. pave writes a block there, so paved columns are
            // rejected.
            if (get(x, ground(x, z) - 1, z) != 0) {
                continue;
            }
            // Every column of the surrounding 7×7 square must be island, with its top cell and the
            // two above it empty.
            boolean free = true;
            for (int dx = -3; dx <= 3 && free; dx++) {
                for (int dz = -3; dz <= 3 && free; dz++) {
                    int t = islandTop(x + dx, z + dz);
                    if (t == NONE || get(x + dx, t, z + dz) != 0
                            || get(x + dx, t + 1, z + dz) != 0 || get(x + dx, t + 2, z + dz) != 0) {
                        free = false;
                    }
                }
            }
            // Keeps 56 or more from the arena centre, outside the pylon ring at 50.
            double ar = Math.sqrt(x * x + (double) (z - 176) * (z - 176));
            if (!free || ar < 56) {
                continue;
            }
            // About 30% become stone lanterns (60% of those lit); the rest become kept posts (55%
            // lit).
            if (h(i, 3, 0, 103) < 0.3f) {
                stoneLantern(x, z, h(i, 4, 0, 104) < 0.6f);
            } else {
                kept(x, z, h(i, 4, 0, 104) < 0.55f);
            }
            placed++;
        }
    }

    // ---- underside ----

    private void underside() {
        // chains hanging in pairs from the island's underside at fixed spots
        int[][] at = {{-40, 150}, {42, 160}, {-30, 205}, {34, 212}, {0, 120}, {-22, 92}, {26, 70},
                {0, 236}, {-52, 178}, {54, 182}};
        for (int[] p : at) {
            int x = p[0];
            int z = p[1];
            if (!inIsland(x, z)) {
                continue;
            }
            int b = islandBottom(x, z);
            // A hashed length of 10..25 per spot; the chain at x + 1 is 3 shorter and has no
            // weight.
            int len = 10 + (int) (h(x, 7, z, 111) * 16);
            for (int dx = 0; dx <= 1; dx++) {
                if (!inIsland(x + dx, z)) {
                    continue;
                }
                // Each chain starts one below the lower of the spot's bottom and its own column's
                // bottom, so it never starts inside the island.
                hang(x + dx, Math.min(b, islandBottom(x + dx, z)) - 1, z, len - dx * 3, dx == 0);
            }
        }
    }

    // ---- finalise: ownership, carve extents, counts ----

    private void finish() {
        // A column is owned if it is island or holds any non-KEEP cell or a hanging extra.
        boolean[] own = new boolean[SX * SZ];
        for (int z = -8; z <= 248; z++) {
            for (int x = -76; x <= 76; x++) {
                int c = col(x, z);
                // Any non-zero cell makes the column owned, AIR (1) included.
                boolean any = top[c] != NONE;
                for (int y = -16; y <= 66 && !any; y++) {
                    any = cells[idx(x, y, z)] != 0;
                }
                own[c] = any;
            }
        }
        // Columns with hanging extras are owned even when all their grid cells are KEEP.
        for (Extra e : extras) {
            own[col(e.x(), e.z())] = true;
        }

        // Every owned column claims its neighbours within the margin; off-island neighbours get a
        // carve level that rises by one per block of distance.
        int m = CLAIM_MARGIN;
        // carve starts as NONE everywhere; only off-island columns get a value below.
        Arrays.fill(carve, (short) NONE);
        for (int z = -8; z <= 248; z++) {
            for (int x = -76; x <= 76; x++) {
                int c = col(x, z);
                if (!own[c]) {
                    continue;
                }
                // On island columns, level is the first free level above the surface.
                int level = top[c] != NONE ? top[c] + 1 : NONE;
                if (top[c] == NONE) {
                    // off the island: carve from three below the lowest built block
                    for (int y = -16; y <= 66; y++) {
                        // Off the island, level is three below the lowest cell with index FIRST or
                        // more. Columns holding only AIR or only extras keep NONE and claim
                        // without carving. Example: a lowest built cell at -13 gives -16.
                        if (cells[idx(x, y, z)] >= FIRST) {
                            level = y - 3;
                            break;
                        }
                    }
                    if (level != NONE) {
                        // 32767 stands in for "unset" so that the minimum takes level.
                        carve[c] = (short) Math.min(carve[c] == NONE ? 32767 : carve[c], level);
                    }
                }
                // The margin is a square: every column within 5 in both x and z is claimed.
                for (int dz = -m; dz <= m; dz++) {
                    for (int dx = -m; dx <= m; dx++) {
                        if (!inFootprint(x + dx, z + dz)) {
                            continue;
                        }
                        int n = col(x + dx, z + dz);
                        claimed[n] = true;
                        if (level != NONE && top[n] == NONE) {
                            // Off-island neighbours carve from level plus their Chebyshev
                            // distance, keeping the lowest value. Example: level -16 gives -14 two
                            // columns away and -11 at the margin; an island top of -13 gives level
                            // -12 and -9 three away.
                            int from = level + Math.max(Math.abs(dx), Math.abs(dz));
                            if (carve[n] == NONE || from < carve[n]) {
                                carve[n] = (short) from;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < top.length; i++) {
            if (top[i] == NONE) {
                continue;
            }
            // every island column is at least three blocks deep and stays above the world floor
            if (bottom[i] > top[i] - 3) {
                // Paving may have moved top since shapeIsland, so depth is enforced again here:
                // top through bottom spans at least four cells.
                bottom[i] = (short) (top[i] - 3);
            }
            // Then kept above the world floor, so the floor clamp takes precedence over the depth
            // rule.
            if (bottom[i] <= -62) {
                bottom[i] = -61;
            }
            // Counts the column's cells after both clamps.
            bodyCount += top[i] - bottom[i] + 1;
        }
        // Reserved ids below FIRST are not counted.
        for (short c : cells) {
            if (c >= FIRST) {
                builtCount++;
            }
        }
    }

    // ---- geometry builders ----

    /** A weighted block mix, picked per cell by hash. */
    private final class Mix {
        /**
         * Palette index per entry, parallel to cum.
         */
        private final int[] idsOf;
        /**
         * Running share of the total weight; the last entry is 1 up to rounding.
         */
        private final float[] cum;
        private final int salt;

        /** Alternating blocks (or block states) and their weights. */
        Mix(int salt, Object... blocksAndWeights) {
            this.salt = salt;
            // Arguments alternate a Block or BlockState with a Number weight; integer division
            // drops an odd trailing item.
            int n = blocksAndWeights.length / 2;
            idsOf = new int[n];
            cum = new float[n];
            float total = 0;
            for (int i = 0; i < n; i++) {
                total += ((Number) blocksAndWeights[i * 2 + 1]).floatValue();
            }
            float run = 0;
            for (int i = 0; i < n; i++) {
                Object b = blocksAndWeights[i * 2];
                // Registers each entry in the palette as the Mix is built.
                idsOf[i] = b instanceof BlockState bs ? CitadelBlueprint.this.id(bs)
                        : CitadelBlueprint.this.id((Block) b);
                // Example: paving's weights 46, 26, 16 and 12 give cum 0.46, 0.72, 0.88 and 1.0.
                run += ((Number) blocksAndWeights[i * 2 + 1]).floatValue() / total;
                cum[i] = run;
            }
        }

        int at(int x, int y, int z) {
            // Picks the first entry whose cum exceeds the cell's hash; with paving, r = 0.8 picks
            // the third block. The same cell and salt always give the same block.
            float r = h(x, y, z, salt);
            for (int i = 0; i < cum.length; i++) {
                if (r < cum[i]) {
                    return idsOf[i];
                }
            }
            // Reached only if rounding left the last cum just below r.
            return idsOf[idsOf.length - 1];
        }
    }

    private int id(BlockState state) {
        // Returns the existing index for an equal state, or appends the state; palette and ids
        // grow together.
        Integer i = ids.get(state);
        if (i == null) {
            i = palette.size();
            palette.add(state);
            ids.put(state, i);
        }
        return i;
    }

    private int id(Block block) {
        return id(block.m_49966_());
    }

    /**
     * Writes outside the grid are dropped silently; put is the variant that keeps them as extras.
     */
    private void set(int x, int y, int z, int v) {
        if (inRange(x, y, z)) {
            cells[idx(x, y, z)] = (short) v;
        }
    }

    /**
     * Hashes the target cell itself, so a cell always picks the same entry of a given mix.
     */
    private void set(int x, int y, int z, Mix m) {
        set(x, y, z, m.at(x, y, z));
    }

    /** Sets a cell and marks it as loose debris. */
    private void drift(int x, int y, int z, int v) {
        // Unlike set, this also marks the adrift bit; debris outside the grid is dropped.
        if (inRange(x, y, z)) {
            cells[idx(x, y, z)] = (short) v;
            adrift.set(idx(x, y, z));
        }
    }

    /**
     * Outside the grid reads as 0 (KEEP), the same as an empty cell.
     */
    private short get(int x, int y, int z) {
        return inRange(x, y, z) ? cells[idx(x, y, z)] : (short) 0;
    }

    /**
     * Inclusive on all sides, and the two corners may come in any order.
     */
    private void box(int x1, int y1, int z1, int x2, int y2, int z2, int v) {
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    set(x, y, z, v);
                }
            }
        }
    }

    private void box(int x1, int y1, int z1, int x2, int y2, int z2, Mix m) {
        for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                    set(x, y, z, m.at(x, y, z));
                }
            }
        }
    }

    /** The four side walls of a box. */
    private void walls(int x1, int y1, int z1, int x2, int y2, int z2, Mix m) {
        // Only the four vertical faces are written. Corner columns are written twice, with the
        // same hashed result.
        box(x1, y1, z1, x2, y2, z1, m);
        box(x1, y1, z2, x2, y2, z2, m);
        box(x1, y1, z1, x1, y2, z2, m);
        box(x2, y1, z1, x2, y2, z2, m);
    }

    /** Lays a floor block just below {@code level} on an island column and moves the island top to it. */
    private void pave(int x, int z, int level, int v) {
        // Off-island columns are left alone, surface included.
        if (!inIsland(x, z)) {
            return;
        }
        // top moves to the floor cell whether that is higher or lower than before.
        top[col(x, z)] = (short) (level - 1);
        set(x, level - 1, z, v);
    }

    private void pave(int x1, int z1, int x2, int z2, int level, Mix m) {
        for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
            for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
                // Hashes at level - 1, the floor's own y.
                pave(x, z, level, m.at(x, level - 1, z));
            }
        }
    }

    /** Fills empty cells from {@code fromY} down to the island surface. */
    private void footing(int x, int z, int fromY, Mix m) {
        // Does nothing off the island or where the surface is at or above fromY.
        int t = islandTop(x, z);
        if (t == NONE) {
            return;
        }
        for (int y = fromY; y > t; y--) {
            // Only empty cells are filled, so paving and earlier builds stay.
            if (get(x, y, z) == 0) {
                set(x, y, z, m.at(x, y, z));
            }
        }
    }

    /**
     * These helpers return the block's base state with one or two properties set; callers pass the
     * result to id.
     */
    private BlockState stairs(Block block, Direction facing, boolean upsideDown) {
        return block.m_49966_().m_61124_(StairBlock.f_56841_, facing)
                .m_61124_(StairBlock.f_56842_, upsideDown ? Half.TOP : Half.BOTTOM);
    }

    private BlockState slab(Block block, boolean upper) {
        return block.m_49966_().m_61124_(SlabBlock.f_56353_, upper ? SlabType.TOP : SlabType.BOTTOM);
    }

    private BlockState log(Block block, Direction.Axis axis) {
        return block.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    /** A hipped roof of stair rings rising one block per ring, closed by a ridge, with corner blocks. */
    private void hipRoof(int x0, int z0, int x1, int z1, int y, Block stairBlock, Block slabBlock, int ridge) {
        // Ring i sits i blocks inside the rectangle at y + i, with its stairs facing inward.
        int i = 0;
        while (true) {
            int ax = x0 + i;
            int bx = x1 - i;
            int az = z0 + i;
            int bz = z1 - i;
            // Stops once the rectangle has shrunk to nothing.
            if (ax > bx || az > bz) {
                break;
            }
            // When either side spans less than two, the remainder becomes a flat ridge one level
            // above the last ring. Example: a 19-wide square ends in one ridge block after nine
            // rings.
            if (bx - ax < 2 || bz - az < 2) {
                box(ax, y + i, az, bx, y + i, bz, ridge);
                break;
            }
            for (int x = ax; x <= bx; x++) {
                set(x, y + i, az, id(stairs(stairBlock, Direction.SOUTH, false)));
                set(x, y + i, bz, id(stairs(stairBlock, Direction.NORTH, false)));
            }
            for (int z = az + 1; z < bz; z++) {
                set(ax, y + i, z, id(stairs(stairBlock, Direction.EAST, false)));
                set(bx, y + i, z, id(stairs(stairBlock, Direction.WEST, false)));
            }
            i++;
        }
        int up = id(slab(slabBlock, false));
        // On the four outer corners at the base level, a full block chosen by the stair block
        // passed in replaces the corner stair, with a slab above.
        int full = id(stairBlock == Blocks.f_152560_ ? Blocks.f_152559_ : Blocks.f_50734_);
        for (int cx : new int[]{x0, x1}) {
            for (int cz : new int[]{z0, z1}) {
                set(cx, y, cz, full);
                set(cx, y + 1, cz, up);
            }
        }
    }
}
