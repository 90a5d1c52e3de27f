/*
 * Checks the mod's sanctum commands against the one sanctum that Sites places on the first call to
 * sanctum(), so neither test depends on running first. One test checks the place answer and the
 * heart and altar blocks. It then runs validate, ritual reset, survey, locate and tp from the
 * arena centre, tying the tp target to locate's answer. The other test uses players 350 and 450
 * blocks out to tell the commands' reaches apart.
 */
package com.ralverix.world;

import static com.ralverix.world.Sites.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ralverix.registry.ModBlocks;
import com.ralverix.world.sanctum.SanctumLayout;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J6: the sanctum commands place, check, find, survey and reset the Dawnless Sanctum. */
class SanctumCommandsTest {

    @Test
    void theSanctumCommandsPlaceCheckFindAndReset() {
        // The answer doubles as the failure message, and it must report a time in milliseconds
        // followed by an OK check.
        assertTrue(sanctum().matches("Sanctum placed in \\d+ ms\\. OK \\|.*"), sanctum());
        SanctumLayout.Frame f = sanctumFrame();
        // The heart and altar must stand where the layout puts them once the unrotated frame is
        // applied.
        assertTrue(S.level().m_8055_(f.toWorld(SanctumLayout.HEART)).m_60713_(ModBlocks.SANCTUM_HEART.get()));
        assertTrue(S.level().m_8055_(f.toWorld(SanctumLayout.ALTAR)).m_60713_(ModBlocks.SANCTUM_ALTAR.get()));

        Vec3 c = f.arenaCenter();
        Pilgrim p = Pilgrim.join(S.level(), c.f_82479_, c.f_82480_, c.f_82481_).op();
        try {
            assertTrue(p.run("ralverix validate").startsWith("Sanctum check: OK |"));
            assertEquals("The arena is reset and the altar is ready.", p.run("ralverix ritual reset"));
            // The span 3216 is (2 × 100 + 1) × 16, which ties it to the 100 passed to the command.
            Matcher survey = Pattern.compile("Survey of 3216 x 3216 blocks: (\\d+) placement candidates, (\\d+) in a "
                    + "valid biome, (\\d+) of those with an open approach\\..*").matcher(p.run("ralverix survey 100"));
            assertTrue(survey.matches());
            assertTrue(Integer.parseInt(survey.group(3)) > 0, "the Nether's open floor gives sites an approach: " + p.last());

            // From the overworld the search starts at the Nether point under the player (x / 8, z / 8).
            Matcher found = Pattern.compile("Nearest Dawnless Sanctum \\(Nether\\): (-?\\d+), 50, (-?\\d+), (\\d+) blocks away\\.")
                    .matcher(p.run("ralverix locate"));
            assertTrue(found.matches(), p.last());
            int x = Integer.parseInt(found.group(1)), z = Integer.parseInt(found.group(2));
            // Locate measures from the floored eighth of the player's x and z and reports the
            // distance truncated to an int. For example, a site 3 and 4 blocks off that point
            // gives 5.
            double fromX = Math.floor(c.f_82479_ / 8), fromZ = Math.floor(c.f_82481_ / 8);
            assertEquals((int) Math.sqrt((x - fromX) * (x - fromX) + (z - fromZ) * (z - fromZ)), Integer.parseInt(found.group(3)));

            assertEquals("Teleported to the Dawnless Sanctum at " + x + ", 50, " + z + ".", p.run("ralverix tp"));
            S.tick(1);
            assertEquals(Level.f_46429_, p.m_9236_().m_46472_());
            // The player must land at the centre of the found column, 0.1 above y 50.
            assertEquals(new Vec3(x + 0.5, 50.1, z + 0.5), p.m_20182_());
        } finally {
            p.close();
        }
    }

    @Test
    void awayFromTheSanctumTheCommandsSaySoAndTheirReachesDiffer() {
        Vec3 c = sanctumFrame().arenaCenter();
        // 350 blocks out: beyond validate's 320, within the ritual's 400.
        Pilgrim p = Pilgrim.join(S.level(), c.f_82479_, c.f_82480_, c.f_82481_ + 350).op();
        // At 450 blocks out, this player is past both reaches.
        Pilgrim far = Pilgrim.join(S.level(), c.f_82479_, c.f_82480_, c.f_82481_ + 450).op();
        try {
            assertEquals("No loaded sanctum within 320 blocks.", p.run("ralverix validate"));
            assertEquals("The arena is reset and the altar is ready.", p.run("ralverix ritual reset"));
            assertEquals("No Dawnless Sanctum within 400 blocks.", far.run("ralverix ritual reset"));
            assertEquals("No loaded sanctum within 400 blocks.", far.run("ralverix view 0 0 0 0 0"));
            // This only checks that 31 does not produce a survey report; any other answer passes.
            assertFalse(far.run("ralverix survey 31").startsWith("Survey"), "the survey takes 32 to 1000 chunks");
        } finally {
            p.close();
            far.close();
        }
    }
}
