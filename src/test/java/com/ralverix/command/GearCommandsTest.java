/*
 * Drives the give, kit and rewards subcommands through operator players on the shared test server,
 * then checks the replies, inventory counts and what spills at a player's feet. Each test joins
 * its players at its own far x so their drops and counts do not mix, and try-with-resources closes
 * them. Victories are read back through PlayerRecord. The last test shows that a handout needs
 * both a player source and permission level 2.
 */
package com.ralverix.command;

import com.ralverix.Pilgrim;
import com.ralverix.TestServer;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.combat.PlayerRecord;
import com.ralverix.registry.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** J4: {@code give}, {@code kit [victor]} and {@code rewards [flawless|reset]}. */
class GearCommandsTest {
    /**
     * One server for the whole class, shared with the other test classes through TestServer.get().
     */
    private static final TestServer S = TestServer.get();

    @Test
    void giveKitAndRewardsHandThingsOver() {
        // Two players three blocks apart, so q's kit counts start from an empty pack rather than
        // from what give handed p.
        try (Pilgrim p = Pilgrim.join(S.level(), 104000.5, -60, 0.5).op(); Pilgrim q = Pilgrim.join(S.level(), 104000.5, -60, 3.5).op()) {
            // The reply names the registry's entry count, so the expected text follows
            // ModItems.REG as it grows.
            assertEquals("Gave all " + ModItems.REG.getEntries().size() + " Ralverix items.", p.run("ralverix give"));
            assertEquals(1, p.count(ModItems.AUBADE.get()), "unstackables come one each");
            assertEquals(16, p.count(ModItems.RALVERIX_EMBER.get()), "stackables come as 16");

            assertEquals("Gave the pilgrim's kit.", q.run("ralverix kit"));
            // The plain kit gives one of this vanilla item and 8 Votive Embers. The victor kit
            // below adds its own, so 8 becomes 16 and Aubade appears once.
            assertEquals(1, q.count(Items.f_42393_));
            assertEquals(8, q.count(ModItems.VOTIVE_EMBER.get()));
            assertEquals("Gave the victor's kit.", q.run("ralverix kit victor"));
            assertEquals(1, q.count(ModItems.AUBADE.get()));
            assertEquals(16, q.count(ModItems.VOTIVE_EMBER.get()));
        }
    }

    @Test
    void whatFitsOnlyInPartIsDroppedAtTheirFeet() {
        try (Pilgrim p = Pilgrim.join(S.level(), 104250.5, -60, 0.5).op()) {
            // The assertions show only 4 of the 16 given embers fit beside these 60 (60 + 4 = 64),
            // and the other 12 land on the ground.
            p.pack(new ItemStack(ModItems.RALVERIX_EMBER.get(), 60));
            p.run("ralverix give");
            assertEquals(64, p.count(ModItems.RALVERIX_EMBER.get()));
            assertEquals(12, p.dropped(ModItems.RALVERIX_EMBER.get()), "the twelve embers that did not fit");
        }
    }

    @Test
    void rewardsCountVictoriesAndResetClearsTheRecordAndTheLastEmber() {
        try (Pilgrim p = Pilgrim.join(S.level(), 104500.5, -60, 0.5).op()) {
            // The first call counts as victory 1, and the reply names a rarity in capitals before
            // the list of items.
            String first = p.run("ralverix rewards");
            assertTrue(first.matches("Victory 1 on [A-Z]+: .+"), first);
            // Aubade is matched by its display name for a plain stack, as the reply prints it.
            assertTrue(first.contains(ModItems.AUBADE.get().m_7626_(new net.minecraft.world.item.ItemStack(ModItems.AUBADE.get())).getString()),
                    "the first victory always brings Aubade: " + first);
            assertEquals(1, p.count(ModItems.AUBADE.get()));
            // Victory 1 may already have brought cages, so the count is taken before the flawless
            // run and compared as one more.
            int cages = p.count(ModItems.CINDER_CAGE.get());
            assertTrue(p.run("ralverix rewards flawless").startsWith("Victory 2 (flawless) on "));
            assertEquals(cages + 1, p.count(ModItems.CINDER_CAGE.get()), "a flawless victory always brings the Cinder Cage");

            // Puts a 6000-tick timer on the cuirass, so the reset's clearing of the Last Ember
            // timer shows in the check that follows it.
            p.m_36335_().m_41524_(ModItems.VOWKEEPER_CUIRASS.get(), 6000);
            assertEquals("Your victories, bad-luck counters and Last Ember timer are reset.", p.run("ralverix rewards reset"));
            assertEquals(0, PlayerRecord.kills(p));
            assertFalse(p.m_36335_().m_41519_(ModItems.VOWKEEPER_CUIRASS.get()));
            // After the reset the count starts again at victory 1.
            assertTrue(p.run("ralverix rewards").startsWith("Victory 1 on "));
        }
    }

    @Test
    void theHandoutsNeedAnOperatorWhoIsAPlayer() {
        // Not a try-with-resources, because p loses operator status partway through, and finally
        // still closes it.
        Pilgrim p = Pilgrim.join(S.level(), 105000.5, -60, 0.5).op();
        try {
            // The console is no player, so the command refuses it even with full permission.
            assertTrue(S.console("ralverix give").contains("A player is required"));
            // From here on p lacks permission level 2, so the give below must hand over nothing.
            S.m_6846_().m_5750_(p.m_36316_());
            p.run("ralverix give");
            assertEquals(0, p.count(ModItems.AUBADE.get()), "permission 2 is needed");
        } finally {
            p.close();
        }
    }
}
