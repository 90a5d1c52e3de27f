/*
 * Tests the two armour sets on pilgrims joined around x 403000, each with pieces put on head,
 * chest, legs and feet in that order. The Vowkeeper test compares a full set with two pieces under
 * the sanctum-only and always dodge modes, reading the cooldown from the last dodge packet. The
 * Last Ember test lands a killing blow on a full set. The Regalia test counts hits on husks up to
 * the eighth, where the full set gains Withheld Storm and two pieces get one burst bolt. The
 * static block starts the shared test server before any pilgrim joins.
 */
package com.ralverix.combat;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.List;

import com.ralverix.TestServer;
import com.ralverix.config.GFConfig;
import com.ralverix.network.S2CCine;
import com.ralverix.registry.ModDamageTypes;
import com.ralverix.registry.ModEffects;
import com.ralverix.registry.ModItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** J17 (and J19's Unrest and Withheld Storm): the Vowkeeper and Regalia sets at work. */
class GearArmourTest {
    /**
     * The order matches the pieces given to wearing: the first item goes on the head, the second
     * on the chest, and so on, so at most four pieces.
     */
    private static final EquipmentSlot[] SLOTS = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET };

    private static Pilgrim wearing(double x, Item... pieces) {
        Pilgrim c = join(x, 0.5);
        for (int i = 0; i < pieces.length; i++) c.m_8061_(SLOTS[i], new ItemStack(pieces[i]));
        return c;
    }

    private static Pilgrim vowkeeper(double x) {
        return wearing(x, ModItems.VOWKEEPER_CROWN.get(), ModItems.VOWKEEPER_CUIRASS.get(),
                ModItems.VOWKEEPER_TASSETS.get(), ModItems.VOWKEEPER_GREAVES.get());
    }

    static {
        TestServer.get();
    }

    /**
     * Returns field i2 of the newest dodge packet, or -1 when none was received, so a refused
     * dodge reads as -1.
     */
    private static int lastCooldown(Pilgrim c) {
        List<S2CCine> made = c.dodges();
        return made.isEmpty() ? -1 : made.get(made.size() - 1).i2();
    }

    @Test
    void vowkeeperQuickensAndLengthensTheDodgeAndUnlocksItOutsideTheSanctum() {
        Pilgrim full = vowkeeper(403010.5),
                two = wearing(403020.5, ModItems.VOWKEEPER_CROWN.get(), ModItems.VOWKEEPER_CUIRASS.get());
        try {
            GFConfig.COMMON.dodgeMode.set(GFConfig.DodgeMode.SANCTUM_ONLY);
            two.dodge(1, 0);
            full.dodge(1, 0);
            assertEquals(-1, lastCooldown(two), "outside a sanctum two pieces do not unlock a sanctum-only dodge");
            // If the base cooldown is the 14 that GearDodgeTest expects, 75% is 10.5 and 88% is
            // 12.32, and the expected 11 and 12 fit rounding to the nearest tick.
            assertEquals(11, lastCooldown(full), "the full set does, at 75% of the cooldown");
            // Nine ticks into the dodge a blade blow must still change nothing, and the message
            // credits the full set with three more ticks of i-frames.
            S.tick(9);
            float hp = full.m_21223_();
            full.m_6469_(ModDamageTypes.source(level(), ModDamageTypes.BLADE, null), 4);
            assertEquals(hp, full.m_21223_(), "with three more ticks of i-frames");

            GFConfig.COMMON.dodgeMode.set(GFConfig.DodgeMode.ALWAYS);
            two.dodge(1, 0);
            assertEquals(12, lastCooldown(two), "two pieces dodge at 88% of the cooldown");
        } finally {
            // This restores ALWAYS rather than a saved value, as GearDodgeTest also does in its
            // finally.
            GFConfig.COMMON.dodgeMode.set(GFConfig.DodgeMode.ALWAYS);
            full.close();
            two.close();
        }
    }

    @Test
    void theLastEmberHoldsTheFullSetAndSetsTheMobsNearAlight() {
        Pilgrim c = vowkeeper(403100.5);
        Husk h = husk(403101.5, 1.5, 20);
        try {
            // A blow of 100 would kill. The full set must catch it and leave LAST_EMBER_HEALTH,
            // which the message gives as 8.
            c.m_6469_(c.m_269291_().m_269264_(), 100);
            assertEquals(GearRules.LAST_EMBER_HEALTH, c.m_21223_(), 1e-3, "a killing blow leaves 8");
            assertTrue(h.m_6060_(), "the husk beside is set alight");
            assertTrue(c.m_36335_().m_41519_(ModItems.VOWKEEPER_CUIRASS.get()), "the cuirass shows the rest");
            assertTrue(c.granted("last_ember"));
        } finally {
            h.m_146870_();
            c.close();
        }
    }

    @Test
    void eightRegaliaHitsCallTheStormInTheFullSetAndABoltBelowIt() {
        Pilgrim full = wearing(403200.5, ModItems.REGENT_COMB.get(), ModItems.REGENT_HAORI.get(),
                ModItems.REGENT_HAKAMA.get(), ModItems.REGENT_GETA.get()).hold(Items.f_42383_, null);
        Pilgrim two = wearing(403210.5, ModItems.REGENT_COMB.get(), ModItems.REGENT_HAORI.get()).hold(Items.f_42383_, null);
        Husk a = husk(403200.5, 2.5, 200), b = husk(403210.5, 2.5, 200);
        try {
            // Seven rounds give each pilgrim seven hits: full lands them through attack and two
            // through strike. The Unrest level read back after them is 6, one less than the hit
            // count.
            for (int i = 0; i < 7; i++) {
                full.attack(a);
                two.strike(b);
            }
            assertEquals(6, full.m_21124_(ModEffects.UNREST.get()).m_19564_(), "each hit lays a stack of Unrest");
            full.attack(a);
            // The loss is read right after the eighth hit, so the difference after three ticks is
            // the bolt alone: 5 for the storm's first bolt and BURST_DAMAGE below the set.
            float ma = lost(a);
            two.strike(b);
            float mb = lost(b);
            S.tick(3);
            assertTrue(full.m_21023_(ModEffects.WITHHELD_STORM.get()), "the eighth calls the storm in the full set");
            assertFalse(two.m_21023_(ModEffects.WITHHELD_STORM.get()), "not below it");
            assertFalse(full.m_21023_(ModEffects.UNREST.get()) || two.m_21023_(ModEffects.UNREST.get()), "and discharges");
            assertEquals(5, lost(a) - ma, 1e-3, "the storm's first bolt");
            assertEquals(RegaliaRules.BURST_DAMAGE, lost(b) - mb, 1e-3, "below: one burst bolt");

            // During the storm one hit should cost the husk the wielder's attack plus a bolt of 5.
            // For example, an attack value of 1 gives 1 + 5 = 6.
            float atk = (float) full.m_21133_(Attributes.f_22281_);
            ma = lost(a);
            full.attack(a);
            two.strike(b);
            S.tick(3);
            assertEquals(atk + 5, lost(a) - ma, 1e-3, "each hit in the storm calls a bolt");
            assertEquals(18, full.m_36324_().m_38702_(), "and feeds the wielder");
            assertFalse(two.m_21023_(ModEffects.UNREST.get()), "below, Unrest is locked out a while");
        } finally {
            // The husks and pilgrims are removed in finally even when an assertion fails.
            a.m_146870_();
            b.m_146870_();
            full.close();
            two.close();
        }
    }
}
