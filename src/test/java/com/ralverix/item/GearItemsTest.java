/*
 * Uses three items through a rig player's use action and checks what follows: the salve drunk over
 * SalveItem.USE_TICKS, the mask and wings put on, and the wings gliding while their durability
 * lasts. Every registered item's tooltip is also checked for translated lines. Positions come from
 * GearRig's join, which keeps natural regeneration from blurring the health reads.
 */
package com.ralverix.item;

import static com.ralverix.item.GearRig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ralverix.Pilgrim;
import java.util.ArrayList;
import java.util.List;

import com.ralverix.TestServer;
import com.ralverix.effect.AshbloomEffect;
import com.ralverix.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** J16: the salve, the mask, the Bloomwings and the items' tooltips. */
class GearItemsTest {
    static {
        // Starts the shared server when the class loads, before any test builds a stack or a
        // player.
        TestServer.get();
    }

    @Test
    void theSalveIsDrunkThroughUseAndBurnsOutTheBloom() {
        Pilgrim c = join(401000.5, 0.5);
        try {
            // Two salves in hand, so drinking one shows as one left.
            c.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.CAUTERIZING_SALVE.get(), 2));
            AshbloomEffect.apply(c, 3);
            S.tick(1); // its first gnaw
            // Set after the first gnaw, so the heal reads as 6 + 4 = 10.
            c.m_21153_(6);
            c.use(0);
            // use(0) starts drinking, and the salve only takes effect once its full use time has
            // passed.
            S.tick(SalveItem.USE_TICKS);
            assertEquals(0, AshbloomEffect.stacks(c), "the salve burns every stack away");
            assertEquals(10, c.m_21223_(), 1e-3, "and mends 4");
            assertTrue(c.m_21023_(MobEffects.f_19607_));
            assertEquals(1, c.m_21205_().m_41613_(), "one salve is drunk");
            assertTrue(c.m_36335_().m_41519_(ModItems.CAUTERIZING_SALVE.get()));
            assertTrue(c.granted("salve"), "drinking it is an advancement");
        } finally {
            c.close();
        }
    }

    @Test
    void theMaskAndTheWingsAreWornByUseAndTheWingsGlideWhileTheyLast() {
        // The mask goes in the main hand with nothing in the off hand.
        Pilgrim c = join(401100.5, 0.5).hold(ModItems.MASK_OF_THE_REGENT.get(), null);
        try {
            c.use(0);
            assertTrue(c.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.MASK_OF_THE_REGENT.get()), "right click wears the mask");
            assertTrue(c.m_21205_().m_41619_());
            c.hold(ModItems.BLOOMWINGS.get(), null).use(0);
            // The worn stack is kept so its damage can be read after flight.
            ItemStack wings = c.m_6844_(EquipmentSlot.CHEST);
            assertTrue(BloomwingsItem.worn(c), "and the wings");

            // Raised 60 blocks above the ground so the player falls long enough for the wings to
            // open and glide.
            c.m_8999_(level(), 401100.5, Y + 60, 0.5, 0, 0);
            S.tick(1);
            assertTrue(c.m_36319_(), "aloft, the wings open");
            S.tick(40);
            assertTrue(c.m_21255_(), "and glide");
            assertTrue(c.m_20189_() > 2, "forward");
            // 40 ticks aloft at a point per second wear 2 points.
            assertEquals(2, wings.m_41773_(), "wearing a point per second of flight");
            // Leaves one point of durability, and with it the wings stop gliding.
            wings.m_41721_(wings.m_41776_() - 1);
            S.tick(1);
            assertFalse(c.m_21255_(), "the last point does not fly");
        } finally {
            c.close();
        }
    }

    @Test
    void everyTooltipLineIsTranslated() {
        for (var item : ModItems.REG.getEntries()) {
            List<Component> lines = new ArrayList<>();
            // An empty anonymous TooltipFlag keeps the interface's default methods.
            item.get().m_7373_(new ItemStack(item.get()), level(), lines, new TooltipFlag() {});
            // A line still starting with the item.ralverix. key means its translation is missing.
            for (Component line : lines) assertFalse(line.getString().startsWith("item.ralverix."), line.getString());
            if (item.get() == ModItems.RALVERIX_EMBER.get()) assertEquals(2, lines.size(), "a lore item shows its lines");
        }
    }
}
