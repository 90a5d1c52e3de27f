// Stand-in for Minecraft's net.minecraft.world.level.biome.TheEndBiomeSource (the host is not served here).
package net.minecraft.world.level.biome;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

// The main island's biome within 64 chunks of the centre, as the host's. Beyond it the host picks
// by its end-islands erosion noise; the stand-in lays a plain pattern instead: at most one island
// in each CELL x CELL square, hashed from the seed, end highlands over it, a rim of midlands and
// of barrens around it, and small end islands (open void) everywhere else.
public class TheEndBiomeSource extends BiomeSource {
    public static final int CELL = 320;
    private static final int MIDLANDS = 12, BARRENS = 40;

    private final Holder<Biome> end, highlands, midlands, barrens, islands;

    public TheEndBiomeSource(Holder<Biome> end, Holder<Biome> highlands, Holder<Biome> midlands,
                             Holder<Biome> barrens, Holder<Biome> islands) {
        this.end = end;
        this.highlands = highlands;
        this.midlands = midlands;
        this.barrens = barrens;
        this.islands = islands;
    }

    // An outer island: its centre, radius and the height of its top.
    public record Island(int x, int z, int radius, int top) {
    }

    // The outer island of the cell holding block x, z, or null: six cells in ten hold one, its
    // radius 20..48 and its whole rim inside the cell; none within about 67 chunks of the centre.
    @Nullable
    public static Island islandNear(long seed, int x, int z) {
        int cx = Math.floorDiv(x, CELL), cz = Math.floorDiv(z, CELL);
        long h = mix(seed ^ (cx * 0x9E3779B97F4A7C15L) ^ (cz * 0xC2B2AE3D27D4EB4FL));
        if (Math.floorMod(h, 10) >= 6) return null;
        int radius = 20 + (int) Math.floorMod(h >>> 8, 29);
        int span = CELL - 2 * 100;
        int ix = cx * CELL + 100 + (int) Math.floorMod(h >>> 16, span);
        int iz = cz * CELL + 100 + (int) Math.floorMod(h >>> 32, span);
        // None in the main island's zone, which is void up to its edge.
        if ((long) (ix >> 4) * (ix >> 4) + (long) (iz >> 4) * (iz >> 4) <= 4096L + 400L) return null;
        return new Island(ix, iz, radius, 56 + (int) Math.floorMod(h >>> 48, 9));
    }

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    // getNoiseBiome, in quart (4-block) coordinates
    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        long chunkX = quartX >> 2, chunkZ = quartZ >> 2;
        if (chunkX * chunkX + chunkZ * chunkZ <= 4096L) return end;
        int x = quartX << 2, z = quartZ << 2;
        Island island = islandNear(sampler.seed(), x, z);
        if (island == null) return islands;
        double d = Math.sqrt((double) (x - island.x()) * (x - island.x()) + (double) (z - island.z()) * (z - island.z()));
        if (d <= island.radius()) return highlands;
        if (d <= island.radius() + MIDLANDS) return midlands;
        if (d <= island.radius() + BARRENS) return barrens;
        return islands;
    }

    @Override
    public Set<Holder<Biome>> m_207840_() {
        return Set.of(end, highlands, midlands, barrens, islands);
    }
}
