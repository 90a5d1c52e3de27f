package com.ralverix.world.citadel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * The citadel's layout as plain geometry. The block grid lives in
 * {@link CitadelBlueprint}.
 *
 * <p>Local coordinates are those of the blueprint: X lateral, Y up, Z along
 * the citadel's length. A {@link Frame} places them in the world, turned by a
 * rotation about Y.
 */
public final class CitadelLayout {

    private CitadelLayout() {
    }

    // ── Grounds: the peninsula ──────────────────────────────────────────

    public static final int FLOOR_Y = 76;

    /** Envelope corners, in blueprint space: a 153×257 patch. */
    public static final int MIN_X = -76, MAX_X = 76;

    /**
     * CENTER_Z is the midpoint of this range: (-8 + 248) / 2 = 120.
     */
    public static final int MIN_Z = -8, MAX_Z = 248;

    /** Vertical envelope of the blueprint grid. */
    public static final int MIN_Y = -16, MAX_Y = 66;

    /** The lowest point of the keel, below the grid. */
    public static final int KEEL_Y = -62;

    /** Centre of the envelope along Z. */
    public static final int CENTER_Z = 120;

    /**
     * pathLevel starts at FLOOR_Y - 88, which is also -12. Change one without the other and the
     * path no longer begins at the mooring.
     */
    public static final int LEVEL_MOORING = -12;

    // ── The flights ─────────────────────────────────────────────────────

    /** Z at which each flight of stairs begins; each flight rises three levels. */
    public static final int[] FLIGHTS = {46, 66, 86, 106};

    // ── The courtyard ───────────────────────────────────────────────────

    public static final int PATH_HALF_WIDTH = 4;
    public static final int ARENA_Z = 176;
    /**
     * DOME_RADIUS is this plus 5, i.e. 33. inCore's circle of radius 35 (CitadelStamper.CORE_R)
     * encloses the dome and the dial floor.
     */
    public static final int ARENA_RADIUS = 28;

    // ── The hours ───────────────────────────────────────────────────────

    /** Radius of the dial floor around the arena centre. */
    public static final int FLOOR_RADIUS = 31;

    /** Radius of the dome around the arena. */;

    public static final double DOME_RADIUS = ARENA_RADIUS + 5;

    // ── The reliquary ───────────────────────────────────────────────────

    /** The heart, below the arena's centre. */
    public static final net.minecraft.core.Vec3i HEART = new net.minecraft.core.Vec3i(0, -4, ARENA_Z);

    /** The altar, in front of the arena. */
    public static final net.minecraft.core.Vec3i ALTAR = new net.minecraft.core.Vec3i(0, 0, ARENA_Z - 30);

    /** Floor level of the shrine. */
    public static final int SHRINE_LEVEL = 3;

    /**
     * inCore's shrine box spans z 205..245 around this, with |x| up to 19. DOOR_Z = 214 and
     * BOSS_START z = 219 both fall inside it.
     */
    public static final int SHRINE_Z = 226;

    /** The shrine door's Z. */
    public static final int DOOR_Z = 214;

    /**
     * The doorway is five columns (x -2..2) by seven rows (y 3..9). setDoor loops over exactly
     * these slots.
     */
    public static final int DOOR_HALF_WIDTH = 2;
    public static final int DOOR_HEIGHT = 7;

    /** Where the boss starts, just inside the door. */
    public static final net.minecraft.core.Vec3i BOSS_START = new net.minecraft.core.Vec3i(0, SHRINE_LEVEL, DOOR_Z + 5);

    // ── Named spots ─────────────────────────────────────────────────────

    public static final net.minecraft.core.Vec3i STILL_LANTERN = new net.minecraft.core.Vec3i(6, -12, 27);

    public static final net.minecraft.core.Vec3i CHAPEL_CHEST = new net.minecraft.core.Vec3i(-37, -9, CENTER_Z - 60);

    public static final net.minecraft.core.Vec3i CACHE_CHEST = new net.minecraft.core.Vec3i(30, -8, ARENA_Z - 80);

    public static final net.minecraft.core.Vec3i TREE = new net.minecraft.core.Vec3i(31, -3, ARENA_Z - 80);

    // ── The path ────────────────────────────────────────────────────────

    /**
     * The path's level at local {@code z}: it starts at the mooring level and
     * each flight rises one level per block over three blocks.
     */
    public static int pathLevel(int z) {
        // Worked example for z = 70: the flights at 46 and 66 are both done (+3 each) and 86 has
        // not begun, so -12 + 6 = -6. Past z = 108 the level is 0.
        int level = CitadelLayout.FLOOR_Y - 88;
        for (int flight : CitadelLayout.FLIGHTS) {
            // A flight occupies z = flight .. flight + 2 and adds 1, 2, 3 there. Flights closer
            // than three apart would overlap, and their rises would simply add.
            if (z >= flight + 3) {
                level += 3;
            } else if (z >= flight) {
                level += (z - flight) + 1;
            }
        }
        return level;
    }

    // ── The frame ───────────────────────────────────────────────────────

    /**
     * How local space maps to the world: {@code origin} is the world block
     * where local (0, 0, 0) sits, and {@code rotation} is what the patch has
     * been turned.
     */
    public record Frame(BlockPos origin, Rotation rotation) {

        // ── Taking points over ────────────────────────────────────────────────

        /** A local block, as a world position. */
        public BlockPos toWorld(int x, int y, int z) {
            // This matches vanilla block rotation about the origin. For example, CLOCKWISE_90
            // sends local (x, z) to world offset (-z, x), so local (0, 0, 120) lands 120 blocks
            // west of origin.
            return origin.m_7918_(switch (rotation) {
                case NONE -> x;
                case CLOCKWISE_90 -> -z;
                case CLOCKWISE_180 -> -x;
                case COUNTERCLOCKWISE_90 -> z;
            }, y, switch (rotation) {
                case NONE -> z;
                case CLOCKWISE_90 -> x;
                case CLOCKWISE_180 -> -z;
                case COUNTERCLOCKWISE_90 -> -x;
            });
        }

        public BlockPos toWorld(net.minecraft.core.Vec3i local) {
            return toWorld(local.m_123341_(), local.m_123342_(), local.m_123343_());
        }

        /** A local point (may be fractional) as a world point, for spawning things at. */
        public Vec3 toWorld(double x, double y, double z) {
            // The rotation is about the centre of the origin block, so an integer local point
            // lands on the centre of the same block the int overload returns. Y is not offset: y
            // is the block's bottom face.
            double ox = origin.m_123341_() + 0.5;
            double oy = origin.m_123342_();
            double oz = origin.m_123343_() + 0.5;
            return switch (rotation) {
                case NONE -> new Vec3(ox + x, oy + y, oz + z);
                case CLOCKWISE_90 -> new Vec3(ox - z, oy + y, oz + x);
                case CLOCKWISE_180 -> new Vec3(ox - x, oy + y, oz - z);
                case COUNTERCLOCKWISE_90 -> new Vec3(ox + z, oy + y, oz - x);
            };
        }

        // ── Taking points back ────────────────────────────────────────────────

        /** The local X of a world position. */
        public int localX(int worldX, int worldZ) {
            // This must stay the exact inverse of toWorld(int...). Check for CLOCKWISE_90: world
            // (dx, dz) = (-z, x), so local x = dz.
            int dx = worldX - origin.m_123341_();
            int dz = worldZ - origin.m_123343_();
            return switch (rotation) {
                case NONE -> dx;
                case CLOCKWISE_90 -> dz;
                case CLOCKWISE_180 -> -dx;
                case COUNTERCLOCKWISE_90 -> -dz;
            };
        }

        /**
         * This is the inverse pair of localX. Edit both tables together with toWorld.
         */
        public int localZ(int worldX, int worldZ) {
            int dx = worldX - origin.m_123341_();
            int dz = worldZ - origin.m_123343_();
            return switch (rotation) {
                case NONE -> dz;
                case CLOCKWISE_90 -> -dx;
                case CLOCKWISE_180 -> -dz;
                case COUNTERCLOCKWISE_90 -> dx;
            };
        }

        public int localX(BlockPos world) {
            return localX(world.m_123341_(), world.m_123343_());
        }

        public int localZ(BlockPos world) {
            return localZ(world.m_123341_(), world.m_123343_());
        }

        public int localY(BlockPos world) {
            return world.m_123342_() - origin.m_123342_();
        }

        public double localX(Vec3 world) {
            // Subtracts the same half-block offset toWorld(double...) adds, so the round trip is
            // exact.
            double dx = world.f_82479_ - (origin.m_123341_() + 0.5);
            double dz = world.f_82481_ - (origin.m_123343_() + 0.5);
            return switch (rotation) {
                case NONE -> dx;
                case CLOCKWISE_90 -> dz;
                case CLOCKWISE_180 -> -dx;
                case COUNTERCLOCKWISE_90 -> -dz;
            };
        }

        public double localZ(Vec3 world) {
            double dx = world.f_82479_ - (origin.m_123341_() + 0.5);
            double dz = world.f_82481_ - (origin.m_123343_() + 0.5);
            return switch (rotation) {
                case NONE -> dz;
                case CLOCKWISE_90 -> -dx;
                case CLOCKWISE_180 -> -dz;
                case COUNTERCLOCKWISE_90 -> dx;
            };
        }

        /**
         * Vanilla yaw of local south in the world.
         */
        public float yaw() {
            // Under NONE this is vanilla south's own yaw.
            return rotation.m_55954_(Direction.SOUTH).m_122435_();
        }

        // ── Named points the drivers want ─────────────────────────────────────

        /**
         * The world point at the centre of the arena.
         */
        public Vec3 arenaCenter() {
            return toWorld(0.0, 0.0, ARENA_Z);
        }

        // ── The core: the arena and the shrine ────────────────────────────────

        public boolean inCore(BlockPos world) {
            // These bounds, the 35 and the 19/21 below, must agree with CitadelStamper's CORE_R,
            // CORE_Y0/CORE_Y1 and restoreCore's z loop, which only visits positions that can pass
            // this test.
            int y = localY(world);
            if (y < -7 || y > 66) {
                return false;
            }

            int x = localX(world);
            int z = localZ(world);

            int dz = z - ARENA_Z;
            // The arena cylinder has radius 35 around (0, ARENA_Z), reaching up to local y 36. It
            // covers z 141..211.
            if (y <= 36 && x * x + dz * dz <= 35 * 35) return true;

            // The shrine box covers |x| <= 19 and z 205..245 at any height in the band. It
            // overlaps the cylinder's far edge at z 205..211.
            return Math.abs(x) <= 19 && z >= SHRINE_Z - 21 && z <= SHRINE_Z + 19;
        }

        // ── Presence ──────────────────────────────────────────────────────────

        /** Whether a world position lies within the citadel's grounds, with a small margin. */
        public boolean onGrounds(BlockPos world) {
            int y = localY(world);
            // Accepts local y from KEEL_Y (-62) to 74. That is eight above MAX_Y, while worldBox
            // stops at MAX_Y.
            if (y < KEEL_Y || y > MAX_Y + 8) {
                return false;
            }

            int x = localX(world);
            int z = localZ(world);

            // Accepts x in [-80, 80] and z in [-12, 252]: four blocks around the envelope, with
            // the X margin borrowed from PATH_HALF_WIDTH.
            return x >= MIN_X - PATH_HALF_WIDTH && x <= MAX_X + PATH_HALF_WIDTH && z >= MIN_Z - 4 && z <= MAX_Z + 4;
        }

        public BoundingBox worldBox() {
            // Rotation can swap which corner is low. Under CLOCKWISE_180, MIN_X becomes the
            // largest world X, so the box is built from the two corners in either order.
            BlockPos a = toWorld(MIN_X, KEEL_Y, MIN_Z);

            BlockPos b = toWorld(MAX_X, MAX_Y, MAX_Z);

            return BoundingBox.m_162375_(a, b);
        }
    }

    // ── Placing the patch ───────────────────────────────────────────────

    /**
     * A frame with the envelope's centre (local 0, 0, {@link #CENTER_Z}) at
     * {@code center}, turned by {@code rotation}.
     */
    public static Frame frameAround(BlockPos center, Rotation rotation) {
        // This is where the envelope centre lands from a zero origin. For example, under
        // CLOCKWISE_90 it is (-120, 0, 0), so the origin is center + (120, 0, 0).
        BlockPos heartOffset = new Frame(BlockPos.f_121853_, rotation).toWorld(0, 0, CENTER_Z);
        return new Frame(center.m_121996_(heartOffset), rotation);
    }

    /**
     * A frame with the {@link #HEART} at {@code heart}, turned so that local
     * south points toward {@code localSouth}.
     */
    public static Frame frameFromHeart(BlockPos heart, Direction localSouth) {
        // Each case sends local +Z toward the named direction. For example, CLOCKWISE_90 maps
        // local (0, 0, 1) to world (-1, 0, 0), which is west.
        Rotation rot = switch (localSouth) {
            case WEST -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            // SOUTH, and also UP or DOWN, fall through to no rotation.
            default -> Rotation.NONE;
        };

        Frame zero = new Frame(BlockPos.f_121853_, rot);

        BlockPos offset = zero.toWorld(HEART);

        // Under NONE, HEART maps to (0, -4, 176), so the origin is heart + (0, 4, -176).
        return new Frame(heart.m_121996_(offset), rot);
    }
}
