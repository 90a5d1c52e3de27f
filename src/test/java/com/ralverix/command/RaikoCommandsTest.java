package com.ralverix.command;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** J3: {@code /ralverix raiko …} acts on the nearest regent and hands out the Citadel's things. */
class RaikoCommandsTest {
    /**
     * The shared server, as in the other command tests.
     */
    private static final TestServer S = TestServer.get();

    @Test
    void theSubcommandsSpawnArmAndResetTheRegent() {
        // She is placed 7 blocks along +z from the player at (102000.5, -60, 0.5), which the reply
        // prints as 102000, -60, 7.
        try (Pilgrim p = Pilgrim.join(S.level(), 102000.5, -60, 0.5).op()) {
            assertTrue(p.run("ralverix raiko spawn").startsWith("The regent keeps her hour at 102000, -60, 7"));
            // The player's block grown by 20 on every side. The first match is taken as the regent
            // just spawned, since this x is used by no other test.
            RaikoEntity b = p.m_284548_().m_45976_(RaikoEntity.class,
                    new AABB(p.m_20183_()).m_82400_(20)).get(0);
            try {
                // A glaive move from the blade stance: she takes the glaive first.
                assertEquals("The regent: stitch", p.run("ralverix raiko attack stitch"));
                assertEquals(1, b.stance());
                // The forced move is the one her runner now holds, checked by its id.
                assertEquals("stitch", b.runner().move().id);
                // A second-form move: she takes her second form.
                assertEquals("The regent: withheld_cut", p.run("ralverix raiko attack withheld_cut"));
                assertTrue(b.secondForm());
                // A health of 40 means 40% of her maximum, read back as the fraction 0.4 within
                // 0.01.
                assertEquals("The regent is at 40.0% health.", p.run("ralverix raiko health 40"));
                assertEquals(0.4f, b.getHealthFraction(), 0.01f);
                // Form 1 takes back the second form that withheld_cut forced above.
                assertEquals("The regent is in her first form.", p.run("ralverix raiko form 1"));
                assertFalse(b.secondForm());

                assertEquals("A pilgrim takes your place. Step aside (spectator mode) and watch.",
                        p.run("ralverix raiko dummy"));
                assertEquals("Removed 1 stand-in(s).", p.run("ralverix raiko dummy clear"));
                // Reset puts her back to DORMANT at full health, undoing the 40% set above.
                assertEquals("The regent is whole again and keeps her hour.", p.run("ralverix raiko reset"));
                assertEquals(AbstractGodBoss.State.DORMANT, b.getState());
                assertEquals(1f, b.getHealthFraction());
                assertEquals("The regent is gone.", p.run("ralverix raiko remove"));
                // After remove she reads as removed. The finally still discards her in case an
                // assertion before this one failed.
                assertTrue(b.m_213877_());
            } finally {
                b.m_146870_();
            }

            String given = p.run("ralverix raiko give");
            // The reply carries the item count as digits, so the pattern does not fix how many
            // things the citadel has.
            assertTrue(given.matches("Gave the \\d+ things of the Kuon Citadel\\."), given);
            // Stackables come as 8 each and unstackables as one, so Shizuri counts 1.
            assertEquals(8, p.count(ModItems.PETITION_SLIP.get()), "stackables come as 8");
            assertEquals(1, p.count(ModItems.SHIZURI.get()));
            // The victor kit adds a second Shizuri to the one already given.
            assertEquals("Gave the victor's kit for the Kuon Citadel.", p.run("ralverix raiko kit victor"));
            assertEquals(2, p.count(ModItems.SHIZURI.get()));
        }
    }

    @Test
    void whatFitsOnlyInPartIsDroppedAtTheirFeet() {
        try (Pilgrim p = Pilgrim.join(S.level(), 103500.5, -60, 0.5).op()) {
            // The counts show these slips stack to 16, so of the 8 given only 4 fit beside the 12
            // (12 + 4 = 16) and 4 fall at the player's feet.
            p.pack(new ItemStack(ModItems.PETITION_SLIP.get(), 12));
            p.run("ralverix raiko give");
            assertEquals(16, p.count(ModItems.PETITION_SLIP.get()));
            assertEquals(4, p.dropped(ModItems.PETITION_SLIP.get()), "the four slips that did not fit");
        }
    }

    @Test
    void rewardsCountVictoriesAndResetForgetsOnlyTheRegents() {
        // This x is used only here, so the regent's victory count starts at 1 for this player.
        try (Pilgrim p = Pilgrim.join(S.level(), 102500.5, -60, 0.5).op()) {
            p.run("ralverix rewards"); // a Maelthia victory, kept by the regent's reset
            String first = p.run("ralverix raiko rewards");
            assertTrue(first.startsWith("Victory 1: "), first);
            String flawless = p.run("ralverix raiko rewards flawless");
            assertTrue(flawless.startsWith("Victory 2 (flawless): "), flawless);
            // The regent's reset clears only her own count. The general victory made above stays
            // in PlayerRecord, as the last assertion shows.
            assertEquals("Your victories over the regent are forgotten.", p.run("ralverix raiko rewards reset"));
            assertTrue(p.run("ralverix raiko rewards").startsWith("Victory 1: "));
            assertEquals(1, com.ralverix.combat.PlayerRecord.kills(p));
        }
    }

    @Test
    void failuresAnswerWithTheirMessages() {
        try (Pilgrim p = Pilgrim.join(S.level(), 103000.5, -60, 0.5).op()) {
            // No regent has been spawned near this x yet, so both commands that act on her answer
            // with the 128-block message.
            assertEquals("The regent is not within 128 blocks.", p.run("ralverix raiko attack stitch"));
            assertEquals("The regent is not within 128 blocks.", p.run("ralverix raiko ward"));
            // An unknown clip is reported by name even with no regent near.
            assertEquals("Unknown clip: nosuch", p.run("ralverix raiko show nosuch"));
            p.run("ralverix raiko spawn");
            RaikoEntity b = p.m_284548_().m_45976_(RaikoEntity.class,
                    new AABB(p.m_20183_()).m_82400_(20)).get(0);
            try {
                // The failed move neither runs nor wakes her: she stays DORMANT.
                assertEquals("Unknown move: nosuch", p.run("ralverix raiko attack nosuch"));
                assertEquals(AbstractGodBoss.State.DORMANT, b.getState());
            } finally {
                b.m_146870_();
            }
        }
    }
}
