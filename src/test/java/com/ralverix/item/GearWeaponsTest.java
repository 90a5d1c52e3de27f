/*
 * Strikes and uses each weapon through a rig player against still, unarmoured husks and reads
 * their health loss through lost(). Expected damage is worked from the player's attack attribute,
 * read after the weapon is held, so the checks follow the weapon's own stats. Each test works at
 * its own x and discards its husks and player in finally. Cooldowns and time windows are crossed
 * with S.tick, so the order of attacks, uses and ticks in each test matters.
 */
package com.ralverix.item;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import com.ralverix.combat.EmberCrescent;
import com.ralverix.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** J14: the weapons, struck and used through a player's client. */
class GearWeaponsTest {

    @Test
    void aubadesThirdStrikeClosesTheBarWithABurningFlourish() {
        // Target 2 blocks ahead on +z, and a second husk 2.1 blocks aside to be caught by the
        // flourish.
        Pilgrim c = join(400000.5, 0.5).hold(ModItems.AUBADE.get(), null);
        Husk target = husk(400000.5, 2.5, 200), aside = husk(400002.6, 2.5, 200);
        try {
            // Health 10, so the heals read 10 + 1 + 1 = 12 after two strikes, then +2 = 14 after
            // the third.
            c.m_21153_(10);
            c.attack(target);
            c.attack(target);
            assertEquals(0, lost(aside), "the first two strikes touch only their target");
            assertEquals(12, c.m_21223_(), 1e-3, "each strike heals 1");
            c.attack(target);
            float atk = (float) c.m_21133_(Attributes.f_22281_);
            assertEquals(atk * 0.5f, lost(aside), 1e-3, "the flourish cuts the foe in the cone for half");
            assertTrue(aside.m_6060_(), "and sets it alight");
            assertEquals(14, c.m_21223_(), 1e-3, "the closing strike heals 2");

            aside.m_20095_();
            // What the husk aside has lost so far, so that the next bar is measured from here.
            float before = lost(aside);
            c.attack(target);
            c.attack(target);
            // 31 ticks is past the 30-tick window, so the third attack opens a new bar rather than
            // closing one, and the husk aside loses nothing.
            S.tick(31);
            c.attack(target);
            assertEquals(before, lost(aside), 1e-3, "a gap over the 30-tick window starts a new bar");
        } finally {
            target.m_146870_();
            aside.m_146870_();
            c.close();
        }
    }

    @Test
    void shizurisDrawIsTimedAndAnEarlyReleaseCallsThePuppeteer() {
        // Shizuri in the main hand and the Puppeteer's Hand in the off hand, whose clap an early
        // release calls.
        Pilgrim c = join(400100.5, 0.5).hold(ModItems.SHIZURI.get(), ModItems.PUPPETEERS_HAND.get());
        Husk h = husk(400100.5, 3.5, 500);
        try {
            float atk = (float) c.m_21133_(Attributes.f_22281_);
            // Released after 5 ticks, before the draw is charged.
            c.use(5);
            assertEquals(0, lost(h), "an early release does not cut");
            // The clap lands within these 22 ticks.
            S.tick(22);
            assertEquals(PuppeteersHandItem.DAMAGE, lost(h), 1e-3, "it claps the off-hand's hands on the foe");
            assertEquals(5, h.m_21124_(MobEffects.f_19597_).m_19564_(), "and the clap slows");

            float mark = lost(h);
            // 14 ticks lands on the hour: 200% of attack, then a bolt adds 4 within 5 ticks.
            c.use(14);
            assertEquals(2 * atk, lost(h) - mark, 1e-3, "on the hour the still-cut deals 200%");
            S.tick(5);
            assertEquals(2 * atk + 4, lost(h) - mark, 1e-3, "and a bolt follows");

            // Puts the player back, still, at the start, so the next draw starts from the same
            // place.
            at(c, 400100.5, 0.5);
            mark = lost(h);
            c.use(14);
            assertEquals(mark, lost(h), 1e-3, "no draw while the still-cut cools down");
            S.tick(ShizuriItem.DRAW_COOLDOWN);
            // One tick past DRAW_CHARGE + ON_THE_HOUR, so the cut deals 150% and sends no bolt.
            c.use(ShizuriItem.DRAW_CHARGE + ShizuriItem.ON_THE_HOUR + 1);
            S.tick(10);
            assertEquals(1.5f * atk, lost(h) - mark, 1e-3, "past the hour: 150% and no bolt");
        } finally {
            h.m_146870_();
            c.close();
        }
    }

    @Test
    void amagoiChainsOnAFullSwingAndRingsOnAFullHold() {
        Pilgrim c = join(400200.5, 0.5).hold(ModItems.AMAGOI.get(), null);
        // One husk ahead, one 2.5 blocks aside in the arc, one behind on -z, and one 7 blocks off
        // on x, beyond the ring's radius.
        Husk target = husk(400200.5, 3.5, 200), arc = husk(400203.0, 3.5, 200),
                behind = husk(400200.5, -2.5, 200), far = husk(400207.5, 0.5, 200);
        try {
            float atk = (float) c.m_21133_(Attributes.f_22281_);
            // strike lands a weak swing, unlike the full swing of attack below.
            c.strike(target);
            assertTrue(lost(target) > 0);
            assertEquals(0, lost(arc), "a weak swing chains nothing");
            c.attack(target);
            // A full swing chains 0.4 × attack to the husk in the arc.
            assertEquals(0.4f * atk, lost(arc), 1e-3, "a full swing chains thunder to the foe in the arc");
            assertEquals(0, lost(behind), "but not behind");

            float t = lost(target), a = lost(arc);
            S.tick(20);
            // Held for RING_CHARGE, the ring deals 1.2 × attack to every husk in its radius,
            // behind included.
            c.use(AmagoiItem.RING_CHARGE);
            assertEquals(1.2f * atk, lost(target) - t, 1e-3, "Bell-Ring strikes all around");
            assertEquals(1.2f * atk, lost(arc) - a, 1e-3);
            assertEquals(1.2f * atk, lost(behind), 1e-3);
            assertEquals(0, lost(far), "but only within its radius");
            assertTrue(c.m_36335_().m_41519_(ModItems.AMAGOI.get()), "and cools down");
        } finally {
            for (Husk h : new Husk[] { target, arc, behind, far }) h.m_146870_();
            c.close();
        }
    }

    @Test
    void theCinderCagesCrescentEndsAgainstAWallAndTheCageWardsFire() {
        Pilgrim c = join(400300.5, 0.5).hold(ModItems.CINDER_CAGE.get(), null);
        Husk near = husk(400300.5, 3.5, 200), beyond = husk(400300.5, 8.5, 200);
        // A stone wall 5 wide and 2 high at z 6, between the near husk at 3.5 and the one beyond
        // at 8.5. It is cleared again in finally.
        BlockPos wall = BlockPos.m_274561_(400300.5, Y, 6);
        for (int x = -2; x <= 2; x++)
            for (int y = 0; y <= 1; y++) level().m_46597_(wall.m_7918_(x, y, 0), Blocks.f_50069_.m_49966_());
        try {
            c.use(0);
            // 20 ticks for the crescent to pass the near husk and reach the wall.
            S.tick(20);
            assertEquals(EmberCrescent.DAMAGE, lost(near), 1e-3, "the crescent strikes the foe in its path");
            assertTrue(near.m_6060_(), "and lights it");
            assertEquals(0, lost(beyond), "the wall stops it: " + EmberCrescent.lastReport);
            // No crescent is left once it meets the wall.
            assertEquals(0, EmberCrescent.count());
            c.use(0);
            // Used again at once, the cage launches nothing while it cools down.
            assertEquals(0, EmberCrescent.count(), "the cage cools down between shots");
            float hp = c.m_21223_();
            // Fire damage of 4 taken with the cage held costs 2.
            c.m_6469_(c.m_269291_().onFire(), 4);
            assertEquals(hp - 2, c.m_21223_(), 1e-3, "held, it halves fire");
        } finally {
            for (int x = -2; x <= 2; x++)
                for (int y = 0; y <= 1; y++) level().m_46597_(wall.m_7918_(x, y, 0), Blocks.f_50016_.m_49966_());
            near.m_146870_();
            beyond.m_146870_();
            c.close();
        }
    }
}
