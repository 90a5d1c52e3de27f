/*
 * Defines the sanctum layout in a local grid whose y 0 is the floor and whose z runs from the
 * mouth samples at negative z toward the arena and apse. It also defines Frame, which maps between
 * that grid and the world. A Frame is an origin plus one of four rotations. toWorld turns local
 * coordinates into world ones, and localX, localY and localZ invert it, with block and Vec3
 * versions that differ by a half-block offset on x and z. Each rotation case in the forward
 * switches must stay matched with its inverse, or round trips break.
 */
package com.ralverix.world.sanctum;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public final class SanctumLayout {

    private SanctumLayout() {}

    /**
     * This is the world y the structure uses when it builds a frame, so local y 0 lands at y 50
     * there.
     */
    public static final int FLOOR_Y = 50;

    /**
     * These are inclusive local bounds passed to worldBox; x spans 93 blocks, y spans 71 and z
     * spans 211.
     */
    public static final int MIN_X = -46, MAX_X = 46;
    public static final int MIN_Y = -12;
    public static final int MAX_Y = 58;
    public static final int MIN_Z = -10, MAX_Z = 200;

    public static final int CENTER_Z = 96;
    public static final int ARENA_Z = 160;
    public static final int ARENA_RADIUS = 24;
    public static final int ARENA_HEIGHT = 30;
    /**
     * This point is three blocks below the floor at the arena center, and frameFromHeart solves
     * for the origin from it.
     */
    public static final Vec3i HEART = new Vec3i(0, -3, ARENA_Z);
    public static final int GATE_Z = 135, GATE_HALF_WIDTH = 3, GATE_HEIGHT = 9;
    public static final int APSE_VEIL_Z = 185, APSE_HALF_WIDTH = 4, APSE_VEIL_HEIGHT = 9;
    public static final Vec3i ALTAR = new Vec3i(0, 2, 191);

    /**
     * These are local offsets in the same grid; resolve them to world positions with
     * toWorld(Vec3i).
     */
    public static final Vec3i HEARTH = new Vec3i(-7, 0, 76);
    public static final Vec3i HEARTH_SPAWN = new Vec3i(-5, 0, 76);
    public static final Vec3i RELIQUARY_CHEST = new Vec3i(26, -8, 110);
    public static final Vec3i CHAPEL_CHEST = new Vec3i(-33, 0, 102);
    public static final Vec3i ECHO = new Vec3i(0, 0, 66);

    public static record Frame(BlockPos origin, Rotation rotation) {

        /**
         * The frame rotates about origin in 90-degree steps and leaves y unchanged. For example,
         * origin (100, 50, 200) with CLOCKWISE_180 maps local (2, 0, 5) to (98, 50, 195).
         */
        public BlockPos toWorld(int lx, int ly, int lz) {
            return switch (rotation) {
                case CLOCKWISE_90        -> origin.m_7918_(-lz, ly, lx);
                case CLOCKWISE_180       -> origin.m_7918_(-lx, ly, -lz);
                case COUNTERCLOCKWISE_90 -> origin.m_7918_(lz, ly, -lx);
                default                  -> origin.m_7918_(lx, ly, lz);
            };
        }

        public BlockPos toWorld(Vec3i p) { return toWorld(p.m_123341_(), p.m_123342_(), p.m_123343_()); }

        public Vec3 toWorld(double lx, double ly, double lz) {
            // This uses the same mapping as the int version but pivots on the center of the origin
            // block on x and z; y gets no half offset.
            double ox = origin.m_123341_() + 0.5, oy = origin.m_123342_(), oz = origin.m_123343_() + 0.5;
            return switch (rotation) {
                case CLOCKWISE_90        -> new Vec3(ox - lz, oy + ly, oz + lx);
                case CLOCKWISE_180       -> new Vec3(ox - lx, oy + ly, oz - lz);
                case COUNTERCLOCKWISE_90 -> new Vec3(ox + lz, oy + ly, oz - lx);
                default                  -> new Vec3(ox + lx, oy + ly, oz + lz);
            };
        }

        /**
         * This inverts toWorld for x. Under CLOCKWISE_90, toWorld shifts world x by -lz and z by
         * lx, so dz gives back lx and -dx gives back lz.
         */
        public int localX(BlockPos world) {
            int dx = world.m_123341_() - origin.m_123341_(), dz = world.m_123343_() - origin.m_123343_();
            return switch (rotation) {
                case CLOCKWISE_90 -> dz; case CLOCKWISE_180 -> -dx; case COUNTERCLOCKWISE_90 -> -dz; default -> dx;
            };
        }
        public int localZ(BlockPos world) {
            int dx = world.m_123341_() - origin.m_123341_(), dz = world.m_123343_() - origin.m_123343_();
            return switch (rotation) {
                case CLOCKWISE_90 -> -dx; case CLOCKWISE_180 -> -dz; case COUNTERCLOCKWISE_90 -> dx; default -> dz;
            };
        }
        public int localY(BlockPos world) { return world.m_123342_() - origin.m_123342_(); }

        /**
         * Column-only variants for callers that have no y; they use the same switch as the
         * BlockPos versions.
         */
        public int localX(int worldX, int worldZ) {
            int dx = worldX - origin.m_123341_(), dz = worldZ - origin.m_123343_();
            return switch (rotation) {
                case CLOCKWISE_90 -> dz; case CLOCKWISE_180 -> -dx; case COUNTERCLOCKWISE_90 -> -dz; default -> dx;
            };
        }
        public int localZ(int worldX, int worldZ) {
            int dx = worldX - origin.m_123341_(), dz = worldZ - origin.m_123343_();
            return switch (rotation) {
                case CLOCKWISE_90 -> -dx; case CLOCKWISE_180 -> -dz; case COUNTERCLOCKWISE_90 -> dx; default -> dz;
            };
        }
        /**
         * Subtracts the same half-block offset that toWorld(double, double, double) adds, so the
         * two round-trip.
         */
        public double localX(Vec3 world) {
            double dx = world.f_82479_ - (origin.m_123341_() + 0.5), dz = world.f_82481_ - (origin.m_123343_() + 0.5);
            return switch (rotation) {
                case CLOCKWISE_90 -> dz; case CLOCKWISE_180 -> -dx; case COUNTERCLOCKWISE_90 -> -dz; default -> dx;
            };
        }
        public double localZ(Vec3 world) {
            double dx = world.f_82479_ - (origin.m_123341_() + 0.5), dz = world.f_82481_ - (origin.m_123343_() + 0.5);
            return switch (rotation) {
                case CLOCKWISE_90 -> -dx; case CLOCKWISE_180 -> -dz; case COUNTERCLOCKWISE_90 -> dx; default -> dz;
            };
        }

        /**
         * Under NONE, local +z is world +z, which is Direction.SOUTH. Rotating SOUTH therefore
         * gives the world direction local +z faces, and this returns the angle m_122435_ reports
         * for it.
         */
        public float yaw() { return rotation.m_55954_(Direction.SOUTH).m_122435_(); }

        public Vec3 arenaCenter() { return toWorld(0.0, 0.0, ARENA_Z); }

        /**
         * This tests a vertical cylinder of radius ARENA_RADIUS plus margin around local (0,
         * ARENA_Z), from 1.5 below origin y to 34 above. With margin 2 the radius is 26, so a
         * point 20 across and 15 past ARENA_Z passes, since 400 + 225 is at most 676.
         */
        public boolean inArena(Vec3 world, double margin) {
            double lx = localX(world);
            double lz = localZ(world) - ARENA_Z;
            double r = ARENA_RADIUS + margin;
            double ly = world.f_82480_ - origin.m_123342_();
            return lx * lx + lz * lz <= r * r && ly >= -1.5 && ly <= ARENA_HEIGHT + 4.0;
        }

        // Arena cylinder, gate passage and apse.
        public boolean inCore(BlockPos world) {
            int ly = localY(world);
            if (ly < -7 || ly > 42) return false;
            int lx = localX(world), lz = localZ(world);
            // The core cylinder is seven blocks wider than ARENA_RADIUS and is checked only from
            // -7 to 42 relative to origin y.
            int r = 31;
            int dz = lz - ARENA_Z;
            if (lx * lx + dz * dz <= r * r) return true;
            // The gate passage spans GATE_Z plus or minus 3 with a half width of 6.
            if (Math.abs(lx) <= 6 && lz >= 132 && lz <= 138) return true;
            // The apse block spans lz 182 to 198, which is ALTAR z plus or minus 7.
            return Math.abs(lx) <= 12 && lz >= 182 && lz <= 198;
        }

        public net.minecraft.world.level.levelgen.structure.BoundingBox worldBox() {
            // Rotation can flip signs; under CLOCKWISE_180 the MIN corner maps to the larger world
            // x and z. So the two points are passed to m_162375_ as opposite corners, not as min
            // and max.
            BlockPos a = toWorld(MIN_X, MIN_Y, MIN_Z), b = toWorld(MAX_X, MAX_Y, MAX_Z);
            return net.minecraft.world.level.levelgen.structure.BoundingBox.m_162375_(a, b);
        }
    }

    public static Frame frameFromHeart(BlockPos cornerstone, Direction localSouth) {
        // This picks the rotation that points local +z toward localSouth; CLOCKWISE_90 maps (0, 0,
        // 1) to (-1, 0, 0), which is west. SOUTH, UP and DOWN all fall to NONE.
        Rotation rot = switch (localSouth) {
            case WEST  -> Rotation.CLOCKWISE_90;
            case NORTH -> Rotation.CLOCKWISE_180;
            case EAST  -> Rotation.COUNTERCLOCKWISE_90;
            default    -> Rotation.NONE;
        };
        Frame zero = new Frame(BlockPos.f_121853_, rot);
        BlockPos delta = zero.toWorld(HEART);
        // Subtracting the rotated HEART puts HEART on the cornerstone. With NONE, cornerstone (10,
        // 47, 500) gives origin (10, 50, 340).
        return new Frame(cornerstone.m_121996_(delta), rot);
    }

    public static float wrapYaw(float yaw) { return Mth.m_14177_(yaw); }
}
