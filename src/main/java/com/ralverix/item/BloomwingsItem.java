/*
 * Lets the wearer glide from the chest slot while the stack keeps more than one point of
 * durability, and spends durability as the flight goes on. canElytraFly gates gliding through
 * flyable, while elytraFlightTick runs each flight tick and, on the server only, wears the stack
 * and emits a flap event; equipping goes through the shared chest-equip flow.
 */
package com.ralverix.item;

import com.ralverix.registry.ModItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Bloomwings — chest-slot wings that glide like an elytra and wear down in
 * flight. Repaired with ralverix embers.
 */
public class BloomwingsItem extends Item implements Equipable {
    public BloomwingsItem(Properties props) { super(props); }

    /**
     * Only the chest slot is checked, so wings held in a hand or stored elsewhere do not count.
     */
    public static boolean worn(LivingEntity entity) {
        return entity.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof BloomwingsItem;
    }

    /** Flight is allowed until only one point of durability remains. */
    private static boolean flyable(ItemStack stack) {
        // With a maximum of 100, damage 98 may still fly but damage 99 may not, so the last point
        // is held back and flight wear ends before it can break the stack.
        return stack.m_41773_() < stack.m_41776_() - 1;
    }

    @Override public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        return flyable(stack);
    }

    @Override public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // The client returns true without touching the stack, so wear and flap events come only
        // from the server.
        if (!entity.m_9236_().f_46443_) {
            // Every 10 flight ticks a flap event; every 20 a point of durability.
            int next = flightTicks + 1;
            // Counts from flightTicks + 1: tick 9 gives next 10 (flap only), and tick 19 gives
            // next 20 (flap plus one durability point), so wear is one point per 20 flight ticks.
            if (next % 10 == 0) {
                if (next % 20 == 0)
                    stack.m_41622_(1, entity, e -> e.m_21166_(EquipmentSlot.CHEST));
                entity.m_146850_(GameEvent.f_223705_);
            }
        }
        // Flight continues here in every case; stopping at low durability is left to canElytraFly.
        return true;
    }

    @Override public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // Embers are the only material accepted for repair.
        return repair.m_150930_(ModItems.RALVERIX_EMBER.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return m_269277_(this, level, player, hand);   // the vanilla chest-equip flow
    }

    @Override public EquipmentSlot m_40402_() { return EquipmentSlot.CHEST; }

    @Override public SoundEvent m_150681_() { return SoundEvents.f_11674_; }

    @Override public int m_6473_() { return 15; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.bloomwings.lore").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.bloomwings.glide").m_130940_(ChatFormatting.LIGHT_PURPLE));
        lines.add(Component.m_237115_("item.ralverix.bloomwings.wall").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
