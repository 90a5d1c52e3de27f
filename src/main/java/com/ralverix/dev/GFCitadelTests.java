/*
 * GameTests that check the citadel at four levels: the blueprint's cells alone, stamping forced
 * onto End sites the generation refuses, real chunk generation with the protection rules of the
 * result, and how acceptable sites are spread across the End. Each test gathers its problems as
 * strings and fails only at the end, reporting the first few, so one run can show several faults.
 * The candidates helper feeds the second and fourth tests: it asks the structure's placements
 * which chunks start the citadel and lets the structure pick a site for each. The third test
 * checks generation at once, then checks the core's rules twenty ticks later while forcing the
 * heart's chunks loaded. Every test that needs the End fails at once when the server has none.
 */
package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.arena.ArenaZones;
import com.ralverix.arena.CitadelHeartBlockEntity;
import com.ralverix.block.CitadelBlocks;
import com.ralverix.command.CitadelCommands;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModBlocks;
import com.ralverix.registry.ModWorldgen;
import com.ralverix.world.citadel.CitadelBlueprint;
import com.ralverix.world.citadel.CitadelLayout;
import com.ralverix.world.citadel.CitadelStamper;
import com.ralverix.world.citadel.CitadelValidator;
import com.ralverix.world.citadel.KuonCitadelStructure;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The tests of the Kuon Citadel.
 * <p>
 * The first checks the citadel's design on its blueprint: the heart, altar,
 * Still Lantern and chests where the layout puts them, the shrine door closed,
 * the Dial whole and free, its rim without gaps and the way climbing step by
 * step.
 * <p>
 * The second stamps the citadel onto sites the generation refuses because land
 * is near, and checks that it joins the ground there.
 * <p>
 * The third locates the citadel, lets chunk generation stamp it and checks what
 * it made and the rules that protect its core.
 * <p>
 * The fourth checks where in the End the citadel may stand and how many sites
 * there are.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFCitadelTests {

    /** A fake player that is neither spectator nor creative, like a survival one. */
    private static ServerPlayer survivor(ServerLevel level) {
        // Each call gets a fresh random UUID, so separate test players never share a profile. The
        // two overridden checks return false, so event handlers that treat spectator or creative
        // players differently apply their ordinary rules to it.
        return new FakePlayer(level, new GameProfile(UUID.randomUUID(), "gf-traveller")) {
            @Override public boolean m_5833_() { return false; }
            @Override public boolean m_7500_() { return false; }
        };
    }

    /**
     * Works on the blueprint and layout alone, so nothing in the world is read or changed.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "citadel")
    public static void theCitadelIsSoundAsDesigned(GameTestHelper helper) {
        // The design summary and its notes are logged before any check, so a failing run still
        // leaves the details in the log.
        CitadelValidator.Design d = CitadelValidator.design();
        Ralverix.LOGGER.info("[gametest] citadel design: {}", d);
        d.notes.forEach(note -> Ralverix.LOGGER.info("[gametest]   {}", note));

        CitadelBlueprint bp = CitadelBlueprint.get();
        List<String> wrong = new ArrayList<>();
        if (!d.ok()) wrong.add("the design check failed: " + d);
        // Fewer than 18,000 island columns or 30,000 built cells counts as a blueprint too small
        // to be the whole design.
        if (d.islandColumns < 18_000 || d.built < 30_000) {
            wrong.add("the blueprint is implausibly small");
        }

        // cell looks up the blueprint's value at layout coordinates, and state turns it into a
        // block with no rotation, so layout positions are compared in blueprint space, not in the
        // world.
        if (bp.state(bp.cell(CitadelLayout.HEART.m_123341_(), CitadelLayout.HEART.m_123342_(),
                CitadelLayout.HEART.m_123343_()), Rotation.NONE).m_60734_() != ModBlocks.CITADEL_HEART.get()) {
            wrong.add("the heart is not where the layout says");
        }
        if (bp.state(bp.cell(CitadelLayout.ALTAR.m_123341_(), CitadelLayout.ALTAR.m_123342_(),
                CitadelLayout.ALTAR.m_123343_()), Rotation.NONE).m_60734_() != ModBlocks.HOUR_ALTAR.get()) {
            wrong.add("the altar is not where the layout says");
        }
        if (bp.state(bp.cell(CitadelLayout.STILL_LANTERN.m_123341_(), CitadelLayout.STILL_LANTERN.m_123342_(),
                CitadelLayout.STILL_LANTERN.m_123343_()), Rotation.NONE).m_60734_() != ModBlocks.STILL_LANTERN.get()) {
            wrong.add("the Still Lantern is not where the layout says");
        }
        for (Vec3i chest : new Vec3i[] {CitadelLayout.CHAPEL_CHEST, CitadelLayout.CACHE_CHEST}) {
            if (bp.state(bp.cell(chest.m_123341_(), chest.m_123342_(), chest.m_123343_()),
                    Rotation.NONE).m_60734_() != Blocks.f_50087_) {
                wrong.add("no chest at " + chest);
            }
        }
        // Exactly two specials must exist, one for each chest checked above; an extra special
        // fails as much as a missing one.
        if (bp.specials().size() != 2) {
            wrong.add("expected two chests with loot, found " + bp.specials().size());
        }

        // the shrine door is closed over its whole width and height
        for (int x = -2; x <= 2; x++) {
            for (int y = 3; y < 10; y++) {
                // Here a cell value below 4 counts as open and 4 or more as built, the same
                // threshold used for the Dial's floor and rim. The door spans x from -2 to 2 and y
                // from 3 to 9 at z 214, so 5 × 7 = 35 cells are checked.
                if (bp.cell(x, y, 214) < 4) {
                    wrong.add("the shrine door has a hole at " + x + ", " + y);
                }
            }
        }
        // and there is room for her where she waits
        for (int y = 0; y < 5; y++) {
            short c = bp.cell(CitadelLayout.BOSS_START.m_123341_(),
                    CitadelLayout.BOSS_START.m_123342_() + y, CitadelLayout.BOSS_START.m_123343_());
            // Stricter than the open test above: each of the five cells over the boss start must
            // hold exactly 1, not merely a value below 4.
            if (c != 1) wrong.add("the place where she waits is not free at height " + y);
        }

        // the Dial is a whole floor with all of its parts, and it carries
        // nothing: once on it there is nothing to hide behind
        boolean[] kinds = new boolean[14];
        // kinds marks each of the 14 Dial parts seen; gaps counts open rim cells outside the way's
        // openings.
        int gaps = 0;
        for (int z = 142; z <= 210; z++) {
            for (int x = -34; x <= 34; x++) {
                // r is the distance in the xz plane from the Dial's centre at x 0, z 176. The
                // scanned square runs 69 blocks each way, from -34 to 34 around that centre, which
                // covers the rim band out to 32.4.
                double r = Math.sqrt(x * x + (double) (z - 176) * (z - 176));
                // A negative result marks a cell that belongs to no Dial part; every index from 0
                // to 13 must turn up at least once across the square.
                int k = CitadelBlueprint.dialAt(x, z);
                if (k >= 0) kinds[k] = true;

                if (r <= 30.0) {
                    // its floor is whole, and nothing but the altar stands on it
                    if (bp.cell(x, -1, z) < 4 || bp.islandTop(x, z) != -1) {
                        wrong.add("the Dial's floor is not whole at " + x + ", " + z);
                    }
                    for (int y = 0; y <= 20; y++) {
                        short c = bp.cell(x, y, z);
                        boolean altar = x == CitadelLayout.ALTAR.m_123341_()
                                && z == CitadelLayout.ALTAR.m_123343_() && y == 0;
                        if (c >= 4 && !altar) {
                            wrong.add("something stands on the Dial at " + x + ", " + y
                                    + ", " + z + ": nothing may, there is nothing to hide behind");
                        }
                    }
                } else if (r > 31.5 && r <= 32.4) {
                    // the rim is unbroken, except where the way meets it
                    boolean way = (z < 176 && Math.abs(x) <= 4)
                            || (z > 176 && Math.abs(x) <= 5);
                    // A rim cell counts as a gap when either of its two lowest layers is open. The
                    // way's openings are 9 blocks wide on the low-z side (|x| ≤ 4) and 11 on the
                    // high-z side (|x| ≤ 5). For example, x 0, z 144 gives r = 32, which lies in
                    // the band, but it falls in the opening and is skipped.
                    if (!way && (bp.cell(x, 0, z) < 4
                            || bp.cell(x, 1, z) < 4)) gaps++;
                }
            }
        }
        // Reports each missing part separately, so several missing parts give several messages.
        for (int k = 0; k < kinds.length; k++) {
            if (!kinds[k]) wrong.add("the Dial has no part " + k);
        }
        if (gaps > 0) wrong.add("the rim of the Dial has " + gaps + " gaps");

        // and the way to the arena climbs one block at a time at most
        int level = CitadelLayout.pathLevel(34);
        // Each step from z 35 to 124 must be level with the previous one or one higher. Together
        // with the ends checked below, from -12 at z 34 to 0 at z 124, the way rises exactly
        // twelve times over its 90 steps and never falls.
        for (int z = 35; z <= 124; z++) {
            int next = CitadelLayout.pathLevel(z);
            if (next < level || next > level + 1) wrong.add("the way does not climb step by step at z " + z);
            level = next;
        }
        if (CitadelLayout.pathLevel(34) != -12
                || level != 0) wrong.add("the way does not run from the Mooring's level to the arena's");

        // and whichever way it faces, it stays within eight chunks of its
        // start chunk
        for (Rotation rot : Rotation.values()) {
            // The centre is the middle of chunk 0, 0, so shifting the box's block coordinates
            // right by 4 gives chunk indices relative to the start chunk. The arithmetic shift
            // rounds negative values down: a box edge at x -129 gives chunk -9 and fails the
            // check.
            BlockPos center = new BlockPos(8, 76, 8);
            BoundingBox box = CitadelLayout.frameAround(center, rot).worldBox();
            if (box.m_162395_() >> 4 < -8 || box.m_162399_() >> 4 > 8
                    || box.m_162398_() >> 4 < -8 || box.m_162401_() >> 4 > 8) {
                wrong.add("facing " + rot + " reaches further than eight chunks from the start chunk: " + box);
            }
        }

        if (!wrong.isEmpty()) {
            // At most six messages are joined into the failure; the rest are dropped.
            helper.m_177284_(String.join("; ", wrong.subList(0, Math.min(6, wrong.size()))));
        } else helper.m_177412_();
    }

    /** A candidate centre and the site the structure picks for it. */
    private record Candidate(BlockPos center, KuonCitadelStructure.Site site) {}

    /**
     * Lists the chunks in a square of the End where the citadel's placement
     * would start the structure, each with the site the structure picks there.
     */
    private static List<Candidate> candidates(ServerLevel end, int fromChunkX, int fromChunkZ, int radius) {
        // The square is 2 × radius + 1 chunks on a side. For example, radius 150 gives 301 × 301 =
        // 90,601 chunks, each tested against every placement.
        List<Candidate> out = new ArrayList<>();
        Holder<Structure> holder = end.m_9598_().m_175515_(Registries.f_256944_)
                .m_203636_(ModWorldgen.KUON_CITADEL).orElse(null);
        // Without the structure in the registry the list stays empty, which the callers then
        // report as too few sites.
        if (holder == null) return out;
        ChunkGenerator gen = end.m_7726_().m_8481_();
        ChunkGeneratorStructureState state = end.m_7726_().m_255415_();
        List<StructurePlacement> placements = state.m_255260_(holder);
        for (int cx = fromChunkX - radius; cx <= fromChunkX + radius; cx++) {
            for (int cz = fromChunkZ - radius; cz <= fromChunkZ + radius; cz++) {
                boolean hit = false;
                for (StructurePlacement placement : placements) {
                    // A chunk counts when any placement accepts it; the loop still asks every
                    // placement, since |= does not stop early.
                    hit |= placement.m_255071_(state, cx, cz);
                }
                if (!hit) continue;
                // The candidate centre is block 8, 8 of the chunk at y 76. For example, chunk 300,
                // -260 gives 4808, 76, -4152.
                BlockPos center = new BlockPos((cx << 4) + 8, 76, (cz << 4) + 8);
                // pickSite receives the same kinds of input that generation works from, so its
                // verdict shows what generation would decide for that chunk.
                out.add(new Candidate(center, KuonCitadelStructure.pickSite(
                        end.m_9598_(), end.m_7328_(), gen, gen.m_62218_(),
                        state.m_255046_(), end.m_215082_(), end, center, end.f_46441_)));
            }
        }
        return out;
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "citadel", m_177042_ = 12000)
    public static void theCitadelJoinsWhateverGroundIsThere(GameTestHelper helper) {
        // Looked up through the test level's server, since the test structure itself is placed
        // elsewhere.
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) {
            helper.m_177284_("no End level on the test server");
            return;
        }
        // the sites found depend on the world seed
        Ralverix.LOGGER.info("[gametest] world seed {}", end.m_7328_());

        // the first four sites in a fixed area that the generation refuses
        // because land is near
        List<Candidate> all = candidates(end, 300, -260, 150);
        // Only the first four LAND_NEAR sites in scan order are kept: chunk x outer, chunk z
        // inner, from the low corner. Later matches are passed over, but all candidates still
        // count toward the size reported on failure.
        List<Candidate> refused = new ArrayList<>();
        for (Candidate c : all) {
            if (c.site().verdict() == KuonCitadelStructure.Verdict.LAND_NEAR && refused.size() < 4) {
                refused.add(c);
            }
        }
        if (refused.size() < 4) {
            helper.m_177284_("found only " + refused.size() + " sites with land near among " + all.size() + " candidates");
            return;
        }

        boolean ok = true;
        StringBuilder log = new StringBuilder();

        // stamp the citadel onto each of them, facing each way in turn, and
        // check that it joins the ground there
        Rotation[] rots = Rotation.values();
        // The i-th site gets the i-th rotation, and there are four of each, so every facing is
        // tried on a different refused site.
        for (int i = 0; i < refused.size(); i++) {
            CitadelLayout.Frame frame = CitadelLayout.frameAround(refused.get(i).center(), rots[i]);
            long t0 = System.nanoTime();
            // Stamps straight into the level, bypassing the generation's refusal. The timing
            // covers only this call, which the log notes includes terrain.
            CitadelStamper.stampAll(end, frame);
            long ms = (System.nanoTime() - t0) / 1_000_000;
            CitadelValidator.Report report = CitadelValidator.validate(end, frame);
            Ralverix.LOGGER.info("[gametest] citadel forced onto {} rot {} ({} ms incl. terrain): {}",
                    refused.get(i).center(), rots[i], ms, report);
            report.notes.forEach(note -> Ralverix.LOGGER.info("[gametest]   {}", note));
            if (!report.ok()) {
                ok = false;
                log.append(" site ").append(i).append(": ").append(report);
            }
        }
        // The assertion fails the test with the combined log when any site failed, so the success
        // below is reached only when all four joined their ground.
        helper.m_246336_(ok, "a forced citadel did not join its ground:" + log);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "citadel", m_177042_ = 12000)
    public static void theCitadelGeneratesAndIsProtected(GameTestHelper helper) {
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) {
            helper.m_177284_("no End level on the test server");
            return;
        }
        // Read once here; it is compared below against the frame point at 0, 0, 120.
        long min = GFConfig.COMMON.citadelMinDistance.get();

        // locate the citadel from a fixed place in the outer End
        BlockPos from = new BlockPos(-3000, 64, 3200);
        long t0 = System.nanoTime();
        // Searches at most 100 placement cells from a fixed point in the outer End. The false
        // argument means structures already found are not skipped, so repeated runs can find the
        // same citadel.
        BlockPos found = end.m_215011_(ModWorldgen.CITADEL_TAG, from, 100, false);
        long locateMs = (System.nanoTime() - t0) / 1_000_000;
        if (found == null) {
            helper.m_177284_("no citadel found within 100 placement cells of " + from);
            return;
        }
        // Recovers the citadel's frame, meaning its origin and rotation, from the structure start
        // that the search returned.
        CitadelLayout.Frame frame = CitadelCommands.frameOfStart(end, found);
        if (frame == null) {
            helper.m_177284_("the structure start at " + found + " has no citadel piece");
            return;
        }
        List<String> wrong = new ArrayList<>();

        BoundingBox box = frame.worldBox();
        // generate every chunk the citadel covers and one more around it,
        // counting the stamping passes this takes
        long gen0 = System.nanoTime();
        long calls0 = CitadelStamper.GEN_CALLS.get();
        // Covers every chunk the frame's box touches plus a ring of one chunk. The count in the
        // log adds 3 per axis for the same reason: a span from chunk -2 to 3 has 6 chunks, plus 2
        // for the ring, giving 3 - (-2) + 3 = 8.
        for (int cx = (box.m_162395_() >> 4) - 1; cx <= (box.m_162399_() >> 4) + 1; cx++) {
            for (int cz = (box.m_162398_() >> 4) - 1; cz <= (box.m_162401_() >> 4) + 1; cz++) {
                end.m_6325_(cx, cz); // structure + features + light
            }
        }
        long genMs = (System.nanoTime() - gen0) / 1_000_000;
        // Only this loop's passes are counted, as a difference of the shared counter. The mean and
        // the slowest pass in the log come from the counters' running totals.
        long calls = CitadelStamper.GEN_CALLS.get() - calls0;
        CitadelValidator.Report report = CitadelValidator.validate(end, frame);
        Ralverix.LOGGER.info("[gametest] citadel by world generation at {} rot {} "
                        + "(locate {} ms, {} chunks in {} ms; stamping: {} passes, {} ms mean, {} ms slowest): {}",
                frame.origin(), frame.rotation(), locateMs,
                ((box.m_162399_() >> 4) - (box.m_162395_() >> 4) + 3)
                        * ((box.m_162401_() >> 4) - (box.m_162398_() >> 4) + 3),
                genMs, calls,
                String.format(Locale.ROOT, "%.2f",
                        calls == 0 ? 0.0 : CitadelStamper.GEN_NANOS.get() / 1e6 / CitadelStamper.GEN_CALLS.get()),
                String.format(Locale.ROOT, "%.2f", CitadelStamper.GEN_MAX.get() / 1e6),
                report);
        report.notes.forEach(note -> Ralverix.LOGGER.info("[gametest]   {}", note));
        if (!report.ok()) {
            wrong.add("the generated citadel is not whole: " + report);
        }
        // Zero passes does not fail the test: the chunks already exist in the saved world, and the
        // validation above still runs on them.
        if (calls == 0) {
            Ralverix.LOGGER.info("[gametest]   (nothing was stamped in this run: these "
                    + "chunks were generated by an earlier run of the tests)");
        }

        // it keeps the configured distance from the middle of the End
        BlockPos middle = BlockPos.m_274446_(frame.toWorld(0.0, 0.0, 120.0));
        // Squared distances are compared as longs, so coordinates in the tens of thousands cannot
        // overflow: 50,000² is 2.5 billion, beyond the int range.
        if ((long) middle.m_123341_() * middle.m_123341_()
                + (long) middle.m_123343_() * middle.m_123343_() < min * min) {
            wrong.add("it generated nearer to the middle of the End than " + min + " blocks");
        }

        // it stays within eight chunks of its start chunk
        ChunkPos startChunk = new ChunkPos(found);
        if (box.m_162395_() >> 4 < startChunk.f_45578_ - 8
                || box.m_162399_() >> 4 > startChunk.f_45578_ + 8
                || box.m_162398_() >> 4 < startChunk.f_45579_ - 8
                || box.m_162401_() >> 4 > startChunk.f_45579_ + 8) {
            wrong.add("it reaches further than eight chunks from its start chunk");
        }

        // no other structure started around it reaches into it
        Structure own = end.m_9598_().m_175515_(Registries.f_256944_)
                .m_6246_(ModWorldgen.KUON_CITADEL);
        // Looks eight chunks beyond the box on each side and reads only the structure-start stage
        // of those chunks. The citadel's own start and invalid starts are skipped; any other start
        // whose bounding box meets the citadel's box is reported by its registry name.
        for (int cx = (box.m_162395_() >> 4) - 8; cx <= (box.m_162399_() >> 4) + 8; cx++) {
            for (int cz = (box.m_162398_() >> 4) - 8; cz <= (box.m_162401_() >> 4) + 8; cz++) {
                for (Map.Entry<Structure, StructureStart> e : end.m_46819_(cx, cz,
                        ChunkStatus.f_62315_).m_6633_().entrySet()) {
                    StructureStart start = e.getValue();
                    if (e.getKey() == own || !start.m_73603_()) continue;
                    if (start.m_73601_().m_71049_(box)) {
                        wrong.add("another structure reaches into the citadel: "
                                + end.m_9598_().m_175515_(Registries.f_256944_).m_7981_(e.getKey()));
                    }
                }
            }
        }

        // keep the chunks around the generated heart loaded while its rules
        // are checked
        BlockPos heartPos = frame.toWorld(CitadelLayout.HEART);
        // A 9 × 9 square of 81 chunks around the heart is forced loaded, so the block entity and
        // the blocks checked later stay in memory.
        ChunkPos hc = new ChunkPos(heartPos);
        for (int dx = -4; dx <= 4; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                end.m_8602_(hc.f_45578_ + dx, hc.f_45579_ + dz, true);
            }
        }
        // twenty ticks later, then release the chunks again
        helper.m_177306_(20, () -> {
            try {
                rulesOfTheGeneratedCitadel(helper, end, frame, wrong);
            } finally {
                for (int dx = -4; dx <= 4; dx++) {
                    for (int dz = -4; dz <= 4; dz++) {
                        end.m_8602_(hc.f_45578_ + dx, hc.f_45579_ + dz, false);
                    }
                }
            }
        });
    }

    /**
     * Adds to the same list that already holds the generation problems, so both kinds are reported
     * together; up to eight messages reach the failure.
     */
    private static void rulesOfTheGeneratedCitadel(GameTestHelper helper, ServerLevel end,
            CitadelLayout.Frame frame, List<String> wrong) {
        BlockPos heartPos = frame.toWorld(CitadelLayout.HEART);
        BlockEntity be = end.m_7702_(heartPos);
        // Without a heart block entity nothing else can be checked, and the failure names the
        // heart along with the first earlier problem, if any.
        if (be instanceof CitadelHeartBlockEntity heart) {
            // The heart must hold the same frame that was recovered from the structure start and
            // must be among the loaded arena zones.
            if (!heart.frame().equals(frame) || !ArenaZones.loaded(end).contains(heart)) {
                wrong.add("the heart does not know its frame or is not registered");
            }
            // and the chests carry their loot tables
            for (Vec3i chest : new Vec3i[] {CitadelLayout.CHAPEL_CHEST, CitadelLayout.CACHE_CHEST}) {
                BlockEntity cbe = end.m_7702_(frame.toWorld(chest));
                // A missing block entity yields an empty tag, so the loot table check below fails
                // for it.
                CompoundTag tag = cbe == null ? new CompoundTag() : cbe.m_187482_();
                if (!tag.m_128461_("LootTable").startsWith("ralverix:chests/citadel_")) {
                    wrong.add("the chest at " + chest + " has no loot table (" + tag.m_128461_("LootTable") + ")");
                }
            }

            ServerPlayer traveller = survivor(end);
            // The block under the arena centre; it is also the tile checked below for the Dial's
            // hub.
            BlockPos floor = BlockPos.m_274446_(heart.arenaCenter()).m_7495_();
            BlockPos altar = frame.toWorld(CitadelLayout.ALTAR);
            BlockPos door = frame.toWorld(0, 5, 214);

            // a survival player can neither break nor build in the core
            for (BlockPos p : new BlockPos[] {floor, altar, door, heartPos}) {
                // The event bus returns true when a handler cancelled the event, so a break event
                // that comes back uncancelled means the block could be broken.
                if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                        end, p, end.m_8055_(p), traveller))) {
                    wrong.add("a survival player could break "
                            + end.m_8055_(p).m_60734_() + " in the core");
                }
            }
            // Placement is tried two blocks above the floor, inside the space the blueprint test
            // requires to be empty.
            if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                    BlockSnapshot.create(end.m_46472_(), end, floor.m_6630_(2)),
                    end.m_8055_(floor), traveller))) {
                wrong.add("a survival player could build on the Dial");
            }
            // and only there: the open ground far from it can be broken
            BlockPos outside = frame.toWorld(30, 0, 60);
            // The opposite check: a cancelled break far from the core, at frame point 30, 0, 60,
            // fails the test, because only the core should be protected.
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                    end, outside, end.m_8055_(outside), traveller))) {
                wrong.add("the open ground far from the core is protected too: only the core should be");
            }

            // explosions on the Dial and at the altar leave the core as it was
            BlockState altarBefore = end.m_8055_(altar);
            BlockState floorBefore = end.m_8055_(floor);
            // An explosion of power 8 goes off just above the floor and one of power 2 at the
            // altar. Afterwards the altar and floor must keep their exact states, and the blocks
            // below them and one three blocks from the floor must not be air.
            end.m_254849_(null, floor.m_123341_() + 0.5, floor.m_123342_() + 1.5,
                    floor.m_123343_() + 0.5, 8.0F, Level.ExplosionInteraction.TNT);
            end.m_254849_(null, altar.m_123341_() + 0.5, altar.m_123342_() + 1.0,
                    altar.m_123343_() + 0.5, 2.0F, Level.ExplosionInteraction.TNT);
            if (end.m_8055_(altar) != altarBefore || end.m_8055_(altar.m_7495_()).m_60795_()
                    || end.m_8055_(floor) != floorBefore
                    || end.m_8055_(floor.m_122013_(3)).m_60795_()
                    || end.m_8055_(floor.m_7495_()).m_60795_()) {
                wrong.add("an explosion damaged the core");
            }

            // endermen neither spawn naturally on the Mooring nor teleport
            // onto it
            EnderMan man = EntityType.f_20566_.m_20615_(end);
            // The test skips the enderman checks when the entity cannot be created.
            if (man != null) {
                // the enderman itself stands far away; the events aim at the
                // plaza
                Vec3 plaza = frame.toWorld(0.0, -12.0, 24.0);
                // The enderman stands 200 blocks off on x and z, so only the events' coordinates
                // point at the plaza, at frame point 0, -12, 24; -12 matches the way's starting
                // level checked in the blueprint test.
                man.m_7678_(plaza.f_82479_ + 200, plaza.f_82480_, plaza.f_82481_ + 200, 0, 0);
                var spawn = new MobSpawnEvent.FinalizeSpawn(man, end,
                        plaza.f_82479_, plaza.f_82480_, plaza.f_82481_,
                        end.m_6436_(BlockPos.m_274446_(plaza)),
                        MobSpawnType.NATURAL, null, null, null);
                MinecraftForge.EVENT_BUS.post(spawn);
                // The spawn event must come back with its spawn cancelled; the return of post is
                // not used for it.
                if (!spawn.isSpawnCancelled()) {
                    wrong.add("an enderman could spawn naturally on the Mooring");
                }
                if (!MinecraftForge.EVENT_BUS.post(new EntityTeleportEvent.EnderEntity(
                        man, plaza.f_82479_, plaza.f_82480_, plaza.f_82481_))) {
                    wrong.add("an enderman could teleport onto the Mooring");
                }
                // The enderman was never added to the level; it is discarded once both events have
                // been posted.
                man.m_146870_();
            }

            // the hub of the Dial lights, and the shrine door opens
            CitadelStamper.setDial(end, frame, 255, 1);
            // After setDial, the hub must be a Dial tile in mode 1, which restoreCore must later
            // set back to mode 0.
            if (!end.m_8055_(floor).m_60713_(ModBlocks.DIAL_TILE.get())
                    || end.m_8055_(floor).m_61143_(CitadelBlocks.DialTile.MODE) != 1) {
                wrong.add("the hub of the Dial did not light");
            }
            CitadelStamper.setDoor(end, frame, 2);
            // setDoor with 2 must leave the door's middle cell, frame point 0, 5, 214, as air.
            if (!end.m_8055_(door).m_60795_()) wrong.add("the shrine door did not open");

            // restoring the core undoes every change to it
            end.m_7731_(floor.m_7494_(), Blocks.f_50080_.m_49966_(), 3);    // a block put on the Dial
            end.m_7731_(floor.m_122030_(5), Blocks.f_50016_.m_49966_(), 3); // a hole in the Dial
            // restoreCore returns the number of blocks it corrected. It must correct at least
            // three: the added block, the hole and the opened door, not counting the lit hub. Each
            // change must then be undone, with the hub back in mode 0.
            int fixed = CitadelStamper.restoreCore(end, frame);
            if (fixed < 3
                    || !end.m_8055_(floor.m_7494_()).m_60795_()
                    || end.m_8055_(floor.m_122030_(5)).m_60795_()
                    || end.m_8055_(door).m_60795_()
                    || !end.m_8055_(floor).m_60713_(ModBlocks.DIAL_TILE.get())
                    || end.m_8055_(floor).m_61143_(CitadelBlocks.DialTile.MODE) != 0) {
                wrong.add("restoring the core left something changed (" + fixed + " blocks corrected)");
            }
            // and the citadel validates again after all this
            CitadelValidator.Report after = CitadelValidator.validate(end, frame);
            if (!after.ok()) wrong.add("after the restore the citadel is not whole: " + after);

            // resting at the Still Lantern sets the respawn point beside it
            BlockPos lantern = frame.toWorld(CitadelLayout.STILL_LANTERN);
            // The traveller stands 1.5 blocks off the lantern's x before using it. The respawn
            // point must be set in the End with the flag checked here true, and lie at most three
            // blocks from the lantern by the distance used.
            traveller.m_7678_(lantern.m_123341_() + 1.5, lantern.m_123342_(), lantern.m_123343_() + 0.5, 0, 0);
            end.m_8055_(lantern).m_60664_(end, traveller, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(lantern),
                            Direction.UP, lantern, false));
            if (traveller.m_8961_() == null || traveller.m_8963_() != Level.f_46430_
                    || !traveller.m_8964_()
                    || traveller.m_8961_().m_123333_(lantern) > 3) {
                wrong.add("resting at the Still Lantern did not set a respawn point beside it");
            }
            traveller.m_146870_();
        } else {
            helper.m_177284_("no citadel heart at " + heartPos
                    + (wrong.isEmpty() ? "" : "; " + wrong.get(0)));
            return;
        }
        if (!wrong.isEmpty()) {
            helper.m_177284_(String.join("; ", wrong.subList(0, Math.min(8, wrong.size()))));
            return;
        }
        Ralverix.LOGGER.info("[gametest] citadel rules: core unbreakable, explosion-proof, "
                + "nothing spawns or teleports in, Dial and door restore, Still Lantern rests");
        helper.m_177412_();
    }

    /**
     * Reads placements only and stamps nothing, so a shorter limit than the generation tests is
     * enough.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "citadel", m_177042_ = 4000)
    public static void theCitadelOnlyStandsWhereItMay(GameTestHelper helper) {
        ServerLevel end = helper.m_177100_().m_7654_().m_129880_(Level.f_46430_);
        if (end == null) {
            helper.m_177284_("no End level on the test server");
            return;
        }
        long min = GFConfig.COMMON.citadelMinDistance.get();

        // every candidate within 380 chunks of the middle of the End
        long t0 = System.nanoTime();
        // 380 chunks each way gives 761 × 761 = 579,121 chunks, 761 × 16 = 12,176 blocks a side,
        // the side used in the log below.
        List<Candidate> all = candidates(end, 0, 0, 380);
        long ms = (System.nanoTime() - t0) / 1_000_000;

        int[] verdicts = new int[KuonCitadelStructure.Verdict.values().length];
        int sites = 0;
        double nearestToMiddle = Double.MAX_VALUE;
        List<String> wrong = new ArrayList<>();
        for (Candidate c : all) {
            // Every candidate's verdict is counted, including those without a site, so the log
            // shows why candidates were refused.
            verdicts[c.site().verdict().ordinal()]++;
            double dist = Math.sqrt((double) c.center().m_123341_() * c.center().m_123341_()
                    + (double) c.center().m_123343_() * c.center().m_123343_());

            // A null rotation marks a candidate with no site; it is left out of the site count and
            // out of the checks below.
            if (c.site().rotation() == null) continue;
            sites++;
            nearestToMiddle = Math.min(nearestToMiddle, dist);

            if (dist < min) {
                wrong.add("site " + c.center() + " is only " + (int) dist + " blocks from the middle of the End");
            }
            if (c.site().voidShare() < KuonCitadelStructure.MIN_VOID_SHARE) {
                wrong.add("site " + c.center() + " has only " + c.site().voidShare() + " of its footprint over void");
            }
            // The centre must lie in the one biome this check names.
            if (!end.m_204166_(c.center()).m_203565_(Biomes.f_48162_)) {
                wrong.add("site " + c.center() + " is not in the void between the outer islands");
            }
        }

        StringBuilder why = new StringBuilder();
        for (KuonCitadelStructure.Verdict v : KuonCitadelStructure.Verdict.values()) {
            why.append(' ').append(v.name().toLowerCase(Locale.ROOT))
                    .append('=').append(verdicts[v.ordinal()]);
        }
        double side = 12176.0;
        // For points scattered at random, the mean distance to the nearest neighbour is 0.5
        // divided by the square root of their density. For example, 36 sites over 12,176² blocks
        // give 0.5 × 12,176 / 6 ≈ 1,015 blocks. The result is NaN when there are no sites.
        double mean = sites == 0 ? Double.NaN : 0.5 / Math.sqrt(sites / (side * side));
        Ralverix.LOGGER.info("[gametest] citadel sites in {} x {} blocks of the End: {} of {} candidates ({}). "
                        + "Mean distance to the nearest: about {} blocks; nearest to the middle of the End: {} blocks. "
                        + "Site test {} ms mean.",
                (int) side, (int) side, sites, all.size(), why.toString().trim(),
                (int) mean, (int) nearestToMiddle,
                String.format(Locale.ROOT, "%.2f", all.isEmpty() ? 0.0 : (double) ms / all.size()));

        // with too few sites the citadel could hardly be found
        if (sites < 6) {
            wrong.add("only " + sites + " sites in " + (int) side + " x " + (int) side + " blocks: the citadel could hardly be found");
        }

        if (!wrong.isEmpty()) {
            // At most five messages are joined into the failure.
            helper.m_177284_(String.join("; ", wrong.subList(0, Math.min(5, wrong.size()))));
        } else helper.m_177412_();
    }
}
