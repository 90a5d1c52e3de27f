package com.ralverix.world.citadel;

import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModStructures;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * The citadel structure. It is placed over a void biome, far enough from the
 * origin, in the first rotation whose footprint has no land, no high ground
 * and no city start nearby.
 */
public class KuonCitadelStructure extends Structure {

    public static final Codec<KuonCitadelStructure> CODEC = m_226607_(KuonCitadelStructure::new);

    /** Samples this far beyond the footprint for the void check. */
    public static int BIOME_MARGIN = 8;
    /** Share of island samples that must have no generated ground beneath. */
    public static float MIN_VOID_SHARE = 0.60f;
    /** How far generated ground may rise above the island top before the site is refused. */
    public static int MAX_RISE = 3;

    /** Minimum distance in blocks between the footprint and a city start. */
    public static final int CITY_REACH = 128;

    /**
     * Biome samples are local x, z pairs, and height samples are x, z, island-top triples. Both
     * are built once from BIOME_MARGIN, so changing the margin takes effect only after
     * resetSamples. MIN_VOID_SHARE and MAX_RISE are read on every test.
     */
    private static volatile int[] biomeSamples;
    private static volatile int[] heightSamples;

    /** Why a candidate was refused; later entries are reported in preference to earlier ones. */
    public enum Verdict {
        /**
         * pickSite reports the highest ordinal among failing rotations, so reordering these
         * changes which reason is shown. The first two are returned before any rotation is tried.
         */
        OK, TOO_NEAR_ORIGIN, MIDDLE_NOT_VOID, LAND_NEAR, CITY_NEAR,
        TOO_LITTLE_VOID, GROUND_TOO_HIGH
    }

    /** {@code rotation} is {@code null} unless {@code verdict} is {@link Verdict#OK}. */
    public record Site(@Nullable Rotation rotation, Verdict verdict, float voidShare) {}

    public KuonCitadelStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public Optional<GenerationStub> m_214086_(GenerationContext context) {
        ChunkPos pos = context.f_226628_();
        // Height 76 is the base that test adds to island tops and that biomeAt samples at.
        BlockPos centre = new BlockPos(pos.m_151390_(), 76, pos.m_151393_());
        Site site = pickSite(
                context.f_226621_(), context.f_226627_(), context.f_226622_(), context.f_226623_(),
                context.f_226624_(), context.f_226625_(), context.f_226629_(), centre,
                context.f_226626_());
        // No rotation passed, so nothing generates from this chunk.
        if (site.rotation() == null) return Optional.empty();
        CitadelLayout.Frame f = CitadelLayout.frameAround(centre, site.rotation());
        return Optional.of(new Structure.GenerationStub(centre, builder ->
                builder.m_142679_(new KuonCitadelStructure.Piece(f.origin(), site.rotation()))));
    }

    private static Holder<Biome> biomeAt(BiomeSource biomes, Climate.Sampler sampler, int x, int z) {
        // Biomes are looked up in quart coordinates, four blocks each.
        return biomes.m_203407_(QuartPos.m_175400_(x), QuartPos.m_175400_(76),
                QuartPos.m_175400_(z), sampler);
    }

    private static boolean voidBiome(BiomeSource biomes, Climate.Sampler sampler, int x, int z) {
        return biomeAt(biomes, sampler, x, z).m_203565_(Biomes.f_48162_);
    }

    /** Drops the cached samples so they are rebuilt on next use. */
    public static void resetSamples() {
        // Call after changing BIOME_MARGIN or the blueprint. The next pickSite rebuilds both
        // arrays.
        biomeSamples = null; heightSamples = null;
    }

    private static void makeSamples() {
        CitadelBlueprint bp = CitadelBlueprint.get();
        List<Integer> biome = new ArrayList<>(), height = new ArrayList<>();
        // Biome samples every 16 blocks over the widened footprint, kept only
        // where a claimed column lies within the margin.
        int m = BIOME_MARGIN;
        for (int z = -8 - m; z <= 248 + m; z += 16) {
            for (int x = -76 - m; x <= 76 + m; x += 16) {
                boolean near = false;
                // A margin of 8 probes a 5 x 5 grid with step 4. The step is at least 1, so
                // margins below 2 still terminate.
                for (int dz = -m; dz <= m && !near; dz += Math.max(1, m / 2))
                    for (int dx = -m; dx <= m && !near; dx += Math.max(1, m / 2))
                        near = bp.claims(x + dx, z + dz);
                if (near) { biome.add(x); biome.add(z); }
            }
        }
        // Height samples on a staggered 20-block grid over the island, with its top.
        for (int z = -8; z <= 248; z += 20)
            for (int x = -76 + (z / 20 & 1) * 10; x <= 76; x += 20)
                if (bp.inIsland(x, z)) { height.add(x); height.add(z); height.add(bp.islandTop(x, z)); }
        // The x offset of a height row is 10 when z / 20 is odd. heightSamples is stored first: a
        // rebuild happens only while either array is null, so once biomeSamples is visible,
        // heightSamples is too.
        heightSamples = height.stream().mapToInt(Integer::intValue).toArray();
        biomeSamples = biome.stream().mapToInt(Integer::intValue).toArray();
    }

    /** Decides whether the citadel may stand at {@code centre}, and in which rotation. */
    public static Site pickSite(RegistryAccess registries, long seed, ChunkGenerator generator,
                                BiomeSource biomes, RandomState state, StructureTemplateManager templates,
                                LevelHeightAccessor heights, BlockPos centre, RandomSource random) {
        long min = GFConfig.COMMON.citadelMinDistance.get();
        // Squaring in long matters: a coordinate of 50000 already squares past the int range. A
        // centre exactly at min passes.
        long d2 = (long) centre.m_123341_() * centre.m_123341_()
                + (long) centre.m_123343_() * centre.m_123343_();
        if (d2 < min * min) return new Site(null, Verdict.TOO_NEAR_ORIGIN, 0);
        Climate.Sampler sampler = state.m_224579_();
        if (!voidBiome(biomes, sampler, centre.m_123341_(), centre.m_123343_()))
            return new Site(null, Verdict.MIDDLE_NOT_VOID, 0);
        // Built without a lock, so concurrent callers may each build identical arrays.
        if (biomeSamples == null || heightSamples == null) makeSamples();
        // Try the rotations ordered by how near land lies ahead of each, nearest first.
        Rotation first = Rotation.m_221990_(random);
        Rotation[] order = new Rotation[4];
        int[] dist = new int[4];
        for (int i = 0; i < 4; i++) {
            // Starts at a random rotation and visits all four; & 3 wraps the ordinal.
            Rotation r = Rotation.values()[(first.ordinal() + i) & 3];
            int g = landDistance(biomes, sampler, CitadelLayout.frameAround(centre, r));
            int j = i;
            // Insertion sort by land distance, ascending. The strict > keeps equal distances in
            // their random order.
            for (; j > 0 && dist[j - 1] > g; j--) { order[j] = order[j - 1]; dist[j] = dist[j - 1]; }
            order[j] = r; dist[j] = g;
        }
        Verdict worst = Verdict.LAND_NEAR;
        float share = 0;
        // City starts are found at most once per call, and only after some rotation passes the
        // terrain test. They are then reused for the remaining rotations.
        List<BlockPos> cities = null;
        for (Rotation r : order) {
            CitadelLayout.Frame f = CitadelLayout.frameAround(centre, r);
            Site site = test(generator, biomes, sampler, state, heights, f, r);
            if (site.rotation() != null) {
                if (cities == null)
                    cities = cityStarts(registries, seed, generator, biomes, state, templates, heights, centre);
                if (cityInReach(f, cities)) site = new Site(null, Verdict.CITY_NEAR, site.voidShare());
            }
            if (site.rotation() != null) return site;
            // Keeps the failing verdict with the highest ordinal, and the best void share, for the
            // final report.
            if (site.verdict().ordinal() > worst.ordinal()) worst = site.verdict();
            share = Math.max(share, site.voidShare());
        }
        return new Site(null, worst, share);
    }

    /**
     * Distance in blocks ahead of the frame's front edge to the first biome
     * that is not void, probed every 24 blocks from 40 to 520; 10000 if none.
     */
    public static int landDistance(BiomeSource biomes, Climate.Sampler sampler, CitadelLayout.Frame f) {
        // Probes local 0, -8 - out along the centre line beyond the front edge: 40, 64, ... 520,
        // 21 points in all.
        for (int out = 40; out <= 520; out += 24) {
            BlockPos p = f.toWorld(0, 0, -8 - out);
            if (!voidBiome(biomes, sampler, p.m_123341_(), p.m_123343_())) return out;
        }
        return 10000;
    }

    /** Whether any city start lies within {@link #CITY_REACH} blocks of the footprint. */
    private static boolean cityInReach(CitadelLayout.Frame f, List<BlockPos> cities) {
        for (BlockPos c : cities) {
            int lx = f.localX(c.m_123341_(), c.m_123343_());
            int lz = f.localZ(c.m_123341_(), c.m_123343_());
            // Gives the distance from the city to the footprint rectangle, zero on an axis when
            // inside it. A city at local 100, 300 is 24 and 52 away, 3280 squared, inside the
            // reach of 16384.
            int ddx = Math.max(Math.max(-76 - lx, lx - 76), 0);
            int ddz = Math.max(Math.max(-8 - lz, lz - 248), 0);
            if (ddx * ddx + ddz * ddz < (long) CITY_REACH * CITY_REACH) return true;
        }
        return false;
    }

    private static Site test(ChunkGenerator generator, BiomeSource biomes, Climate.Sampler sampler,
                             RandomState state, LevelHeightAccessor heights, CitadelLayout.Frame f, Rotation r) {
        // Every rotation checks the same local samples, turned by the frame.
        int[] b = biomeSamples;
        for (int i = 0; i < b.length; i += 2) {
            BlockPos w = f.toWorld(b[i], 0, b[i + 1]);
            Holder<Biome> biome = biomeAt(biomes, sampler, w.m_123341_(), w.m_123343_());
            // Two biomes pass. The first sample in any other biome fails the rotation at once,
            // with share 0.
            if (!biome.m_203565_(Biomes.f_48162_) && !biome.m_203565_(Biomes.f_48165_))
                return new Site(null, Verdict.LAND_NEAR, 0);
        }
        int[] h = heightSamples;
        int floor = heights.m_141937_(), clear = 0, n = h.length / 3;
        boolean rising = false;
        for (int i = 0; i < h.length; i += 3) {
            BlockPos w = f.toWorld(h[i], 0, h[i + 1]);
            int top = generator.m_214096_(w.m_123341_(), w.m_123343_(),
                    Heightmap.Types.WORLD_SURFACE_WG, heights, state);
            // A surface at or below the level's floor counts as void. Otherwise ground is too high
            // when top - 1 exceeds 76 plus the island top plus MAX_RISE: an island top of 10 with
            // MAX_RISE 3 allows top up to 90.
            if (top <= floor) clear++;
            else if (top - 1 > 76 + h[i + 2] + MAX_RISE) rising = true;
        }
        // With no height samples the share is 0, which fails unless MIN_VOID_SHARE is 0 or less.
        float share = n == 0 ? 0 : (float) clear / n;
        // High ground outranks a low void share, matching the verdict order.
        if (rising) return new Site(null, Verdict.GROUND_TOO_HIGH, share);
        if (share < MIN_VOID_SHARE) return new Site(null, Verdict.TOO_LITTLE_VOID, share);
        return new Site(r, Verdict.OK, share);
    }

    /**
     * Starts of the city structure set around {@code centre} that would
     * actually generate, taken from the nine nearest placement cells.
     */
    private static List<BlockPos> cityStarts(RegistryAccess registries, long seed,
                                             ChunkGenerator generator, BiomeSource biomes, RandomState state,
                                             StructureTemplateManager templates, LevelHeightAccessor heights,
                                             BlockPos centre) {
        List<BlockPos> out = new ArrayList<>();
        StructureSet set = registries.m_175515_(Registries.f_256998_).m_6246_(BuiltinStructureSets.f_209835_);
        // Without that set, or with another placement type, the list is empty and no rotation is
        // refused for cities.
        if (set == null || !(set.f_210004_() instanceof RandomSpreadStructurePlacement plan)) return out;
        ChunkPos centreChunk = new ChunkPos(centre);
        // Candidate cells are sp chunks apart around the centre chunk. A start more than 272
        // blocks from the centre on either axis is dropped.
        int sp = plan.m_205003_(), near = 272;
        for (int i = -1; i <= 1; i++)
            for (int j = -1; j <= 1; j++) {
                ChunkPos c = plan.m_227008_(seed, centreChunk.f_45578_ + i * sp, centreChunk.f_45579_ + j * sp);
                int dx = c.m_151390_() - centre.m_123341_(), dz = c.m_151393_() - centre.m_123343_();
                if (Math.abs(dx) > near || Math.abs(dz) > near) continue;
                for (StructureSet.StructureSelectionEntry e : set.f_210003_()) {
                    Structure city = e.f_210026_().m_203334_();
                    // Each candidate runs through a full generation context. Only starts that
                    // would generate are kept, one per cell, at y 76 like the centre.
                    if (city.m_262864_(new GenerationContext(registries, generator, biomes, state,
                            templates, seed, c, heights, city.m_226559_()::m_203333_)).isPresent()) {
                        out.add(new BlockPos(c.m_151390_(), 76, c.m_151393_()));
                        break;
                    }
                }
            }
        return out;
    }

    @Override
    public StructureType<?> m_213658_() {
        return ModStructures.CITADEL.get();
    }

    public static class Piece extends StructurePiece {

        private final BlockPos origin;
        private final Rotation rotation;

        public Piece(BlockPos origin, Rotation rotation) {
            // The bounding box comes from the same frame the stamp uses.
            super(ModStructures.CITADEL_PIECE.get(), 0,
                    new CitadelLayout.Frame(origin, rotation).worldBox());
            this.origin = origin;
            this.rotation = rotation;
        }

        public Piece(CompoundTag tag) {
            super(ModStructures.CITADEL_PIECE.get(), tag);
            this.origin = new BlockPos(tag.m_128451_("OX"), tag.m_128451_("OY"), tag.m_128451_("OZ"));
            // floorMod keeps the index in 0..3, so -1 reads as 3. It matches the ordinal written
            // on save.
            this.rotation = Rotation.values()[Math.floorMod(tag.m_128451_("Rot"), 4)];
        }

        public CitadelLayout.Frame frame() {
            return new CitadelLayout.Frame(origin, rotation);
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            tag.m_128405_("OX", origin.m_123341_());
            tag.m_128405_("OY", origin.m_123342_());
            tag.m_128405_("OZ", origin.m_123343_());
            tag.m_128405_("Rot", rotation.ordinal());
        }

        @Override
        public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                              RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
            // The frame is rebuilt from the saved origin and rotation, so a piece loaded from a
            // tag stamps the same way.
            CitadelStamper.stamp(level, frame(), chunkBox, random, true);
        }
    }
}
