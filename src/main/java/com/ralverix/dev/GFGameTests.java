package com.ralverix.dev;

import com.ralverix.Ralverix;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.maelthia.MaelthiaEntity;
import com.ralverix.registry.ModEntities;
import com.ralverix.registry.ModWorldgen;
import com.ralverix.world.sanctum.DawnlessSanctumStructure;
import com.ralverix.world.sanctum.SanctumLayout;
import com.ralverix.world.sanctum.SanctumStamper;
import com.ralverix.world.sanctum.SanctumValidator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructureSets;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * In-game tests for the sanctum worldgen and the boss spawn state.
 */
@GameTestHolder("ralverix")
@PrefixGameTestTemplate(false)
public class GFGameTests {
    /**
     * Stamps the sanctum at a spread of sites in the real Nether, one rotation per site,
     * and validates each result against the terrain the generator put under the frame.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 8000)
    public static void sanctumSitsInNetherTerrain(GameTestHelper helper) {
        // Without a Nether there is nothing to stamp, so the test ends here instead of passing
        // with no sites checked.
        ServerLevel nether = helper.m_177100_().m_7654_().m_129880_(Level.f_46429_);
        if (nether == null) {
            helper.m_177284_("no Nether level on the test server");
            return;
        }

        // Sites spread far apart so they land on varied terrain.
        int[][] sites = {{40, 40}, {940, -660}, {-1460, 440}, {2340, 2140},
                {5_000, -3_000}, {-4_200, -4_200}, {7_300, 900}, {-6_100, 2_500},
                {1_500, 6_400}, {-2_800, -7_000}, {8_800, -5_200}, {-9_000, -900}};
        // The seed is logged so that a failing terrain layout can be reproduced.
        Ralverix.LOGGER.info("[gametest] world seed {}", nether.m_7328_());
        Rotation[] rots = Rotation.values();
        StringBuilder all = new StringBuilder();
        boolean ok = true;
        for (int i = 0; i < sites.length; i++) {
            BlockPos center = new BlockPos(sites[i][0], 50, sites[i][1]);
            // The plot must be clear of fortresses and bastions, so it is taken from the
            // generator's own structure placement: search outward ring by ring for the
            // first chunk with no nether complex within range.
            var bases = nether.m_9598_().m_175515_(Registries.f_256998_)
                .m_203636_(BuiltinStructureSets.f_209833_);
            ChunkGeneratorStructureState genState = nether.m_7726_().m_255415_();
            // The arithmetic shift floors negative values, so -660 >> 4 gives chunk -42, which
            // covers blocks -672 to -657.
            int ccx = center.m_123341_() >> 4, ccz = center.m_123343_() >> 4;
            boolean found = bases.isEmpty(); // a world with no bases has nothing to avoid
            // Ring 0 is the starting chunk itself, and the search ends at the first clear chunk
            // found.
            for (int ring = 0; ring <= 40 && !found; ring++)
                for (int dx = -ring; dx <= ring && !found; dx++)
                    for (int dz = -ring; dz <= ring && !found; dz++) {
                        // Only the border cells of each ring are tested, because the inner cells
                        // were covered by smaller rings. Iterating dx and then dz makes the choice
                        // deterministic.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue;
                        if (!genState.m_254936_(bases.get(), ccx + dx, ccz + dz, 12)) {
                            // This moves the plot to the middle block of the chosen chunk, e.g.
                            // chunk -42 becomes -672 + 8 = -664. The Y coordinate stays 50.
                            center = new BlockPos(((ccx + dx) << 4) + 8, 50, ((ccz + dz) << 4) + 8);
                            found = true;
                        }
                    }
            // A site with no clear chunk is only logged and skipped. It does not fail the test.
            if (!found) {
                Ralverix.LOGGER.info("[gametest] site {} skipped: no chunk clear of fortresses and bastions nearby", center);
                continue;
            }
            // Rotations cycle by site index, so with 12 sites each of the 4 rotations is used
            // three times.
            SanctumLayout.Frame frame = DawnlessSanctumStructure.frameAround(center, rots[i % rots.length]);
            long t0 = System.nanoTime();
            SanctumStamper.stampAll(nether, frame);
            // The time also counts terrain generated during stamping. Integer division truncates
            // it to whole milliseconds.
            long ms = (System.nanoTime() - t0) / 1_000_000;
            SanctumValidator.Report report = SanctumValidator.validate(nether, frame);
            Ralverix.LOGGER.info("[gametest] sanctum at {} rot {} ({} ms incl. terrain): {}",
                center, frame.rotation(), ms, report);
            for (String note : report.notes)
                Ralverix.LOGGER.info("[gametest]   {}", note);
            if (report.firstFloating != null) {
                // Log the biome and whether a naturally generated sanctum piece covers
                // the first floating pier.
                StructureStart natural = nether.m_215010_()
                    .m_220491_(report.firstFloating, ModWorldgen.SANCTUM_TAG);
                Ralverix.LOGGER.info("[gametest]   first floating pier at {}, biome {}, natural sanctum piece there: {}",
                    report.firstFloating,
                    nether.m_204166_(report.firstFloating).m_203543_().map(k -> k.m_135782_().toString()).orElse("?"),
                    natural.m_73603_() ? natural.m_73601_().toString() : "none");
            }
            // Only failing sites add text. The &= keeps every site running and logging after the
            // first failure.
            all.append(report.ok() ? "" : " site " + i + ": " + report);
            ok &= report.ok();
        }
        helper.m_246336_(ok, "sanctum validation failed:" + all);
        helper.m_177412_();
    }

    /** A freshly spawned boss that nobody challenged stays dormant at full health. */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void bossSpawnsDormant(GameTestHelper helper) {
        MaelthiaEntity boss = (MaelthiaEntity) helper.m_177176_(ModEntities.MAELTHIA.get(), new BlockPos(0, 2, 0));
        // The checks run after a delay of 20 rather than at once, so the state has had time to
        // change.
        helper.m_177306_(20L, () -> {
            helper.m_246336_(boss.m_6084_(), "boss should be alive");
            helper.m_246336_(boss.getState() == AbstractGodBoss.State.DORMANT, "an unchallenged boss stays dormant");
            helper.m_246336_(boss.m_21223_() == boss.m_21233_(), "boss should be at full health");
            // The boss is removed before success so it does not outlive the test.
            boss.m_146870_();
            helper.m_177412_();
        });
    }
}
