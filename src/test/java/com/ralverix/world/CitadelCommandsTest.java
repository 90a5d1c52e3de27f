/*
 * Places the Kuon Citadel through the Sites helper and runs the citadel subcommands from an
 * operator at its arena centre: validate, dial, reset, door, restore, attune, locate, tp and
 * survey. Blocks are read through the layout's Frame, which maps the citadel's own coordinates to
 * world positions. Dial and door changes are undone by reset and restore before the later checks.
 * The second test stands 650 blocks out along z and expects the away-from-citadel answers.
 */
package com.ralverix.world;

import static com.ralverix.world.Sites.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralverix.block.CitadelBlocks;
import com.ralverix.config.GFConfig;
import com.ralverix.registry.ModBlocks;
import com.ralverix.world.citadel.CitadelLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J7: the citadel commands place, check and work the Kuon Citadel's parts, and find it in the End. */
class CitadelCommandsTest {

    /**
     * Counts the dial tiles in the given mode over a 63 × 63 square centred on ARENA_Z, one layer
     * below the local floor at y 0 (3969 positions).
     */
    private static int dialTilesIn(CitadelLayout.Frame f, int mode) {
        int n = 0;
        for (int z = CitadelLayout.ARENA_Z - 31; z <= CitadelLayout.ARENA_Z + 31; z++)
            for (int x = -31; x <= 31; x++) {
                BlockState s = S.level().m_8055_(f.toWorld(x, -1, z));
                if (s.m_60713_(ModBlocks.DIAL_TILE.get()) && s.m_61143_(CitadelBlocks.DialTile.MODE) == mode) n++;
            }
        return n;
    }

    @Test
    void theCitadelCommandsPlaceCheckWorkAndFindIt() {
        // The report starts with the time taken in milliseconds and OK, then a bar and the
        // details.
        assertTrue(citadel().matches("Citadel placed in \\d+ ms\\. OK \\|.*"), citadel());
        CitadelLayout.Frame f = citadelFrame();
        assertTrue(S.level().m_8055_(f.toWorld(CitadelLayout.HEART)).m_60713_(ModBlocks.CITADEL_HEART.get()));
        Vec3 c = f.arenaCenter();
        Pilgrim p = Pilgrim.join(S.level(), c.f_82479_, c.f_82480_, c.f_82481_).op();
        try {
            assertTrue(p.run("ralverix citadel validate").startsWith("Citadel check: OK |"));

            // The mode-2 tiles as built, the baseline that reset must bring back.
            int asBuilt = dialTilesIn(f, 2);
            // Dial 255 2 lights more tiles in mode 2 than the citadel has as built.
            p.run("ralverix citadel dial 255 2");
            assertTrue(dialTilesIn(f, 2) > asBuilt, "the dial lights its tiles in mode 2");
            assertEquals("The encounter is reset and the Dial is as built.", p.run("ralverix citadel reset"));
            assertEquals(asBuilt, dialTilesIn(f, 2));

            // The doorway block at local (0, 5, DOOR_Z), solid as built.
            BlockPos door = f.toWorld(0, 5, CitadelLayout.DOOR_Z);
            BlockState shut = S.level().m_8055_(door);
            assertFalse(shut.m_60795_());
            p.run("ralverix citadel door 2");
            assertTrue(S.level().m_8055_(door).m_60795_(), "door 2 opens the doorway");
            // Restore reports how many blocks it corrected, and the reopened 5 × 7 doorway alone
            // accounts for at least 35.
            Matcher fixed = Pattern.compile("The core of the citadel is as built again \\((\\d+) blocks corrected\\)\\.")
                    .matcher(p.run("ralverix citadel restore"));
            assertTrue(fixed.matches(), p.last());
            assertTrue(Integer.parseInt(fixed.group(1)) >= 35, "the 5 x 7 doorway is built again");
            // The door block is the very state it had before it was opened.
            assertEquals(shut, S.level().m_8055_(door));

            assertEquals("The Hour Altar is attuned.", p.run("ralverix citadel attune"));
            // The altar's state reads 1 only after a tick.
            S.tick(1);
            assertEquals(1, S.level().m_8055_(f.toWorld(CitadelLayout.ALTAR)).m_61143_(CitadelBlocks.HourAltar.STATE));

            // Outside the End the search starts at the configured distance out on the x axis.
            Matcher found = Pattern.compile("Nearest Kuon Citadel \\(the End\\): (-?\\d+), (-?\\d+), (-?\\d+), (\\d+) blocks away\\.")
                    .matcher(p.run("ralverix citadel locate"));
            assertTrue(found.matches(), p.last());
            int x = Integer.parseInt(found.group(1)), y = Integer.parseInt(found.group(2)), z = Integer.parseInt(found.group(3));
            int min = GFConfig.COMMON.citadelMinDistance.get();
            // The reported distance is measured in x and z from (min, 0) and truncated to an int.
            // For example, x = min + 300 and z = 400 give 500.
            assertEquals((int) Math.sqrt((double) (x - min) * (x - min) + (double) z * z), Integer.parseInt(found.group(4)));

            // The teleport goes to the found site in the End and lands at its block centre.
            assertEquals("Teleported to the Mooring of the Kuon Citadel at " + x + ", " + y + ", " + z + ".", p.run("ralverix citadel tp"));
            S.tick(1);
            assertEquals(Level.f_46430_, p.m_9236_().m_46472_());
            assertEquals(x + 0.5, p.m_20185_());
            assertEquals(z + 0.5, p.m_20189_());
            // Surveyed from the mooring it stands on, the End has at least that site.
            Matcher survey = Pattern.compile("Survey of 1040 x 1040 blocks of the End .*: (\\d+) placement candidates, (\\d+) sites\\..*")
                    .matcher(p.run("ralverix citadel survey 32"));
            // The survey's area is 1040 blocks on a side, and the site under the player gives at
            // least one.
            assertTrue(survey.matches(), p.last());
            assertTrue(Integer.parseInt(survey.group(2)) >= 1);
        } finally {
            p.close();
        }
    }

    @Test
    void awayFromTheCitadelItsCommandsSaySoAndTrialThresholdsAreUndone() {
        Vec3 c = citadelFrame().arenaCenter();
        // 650 blocks along z from the arena centre, past the 600-block search.
        Pilgrim p = Pilgrim.join(S.level(), c.f_82479_, c.f_82480_, c.f_82481_ + 650).op();
        try {
            assertEquals("No loaded Kuon Citadel within 600 blocks.", p.run("ralverix citadel validate"));
            // Outside the End the survey centres on the End's origin, where no citadel may stand.
            assertTrue(p.run("ralverix citadel survey 32 10 5 20").contains("(void share >= 10%, rise <= 5): "), p.last());
            // With no thresholds given, the defaults are 60% void share and a rise of at most 3,
            // and the End's origin has no sites.
            String plain = p.run("ralverix citadel survey 32");
            assertTrue(plain.contains("(void share >= 60%, rise <= 3): "), plain);
            assertTrue(plain.contains(" 0 sites."), plain);
        } finally {
            p.close();
        }
    }
}
