package com.ralverix.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Mask of the Regent — a head-slot item worn with a right-click. While worn,
 * Endermen are not provoked by the wearer's gaze.
 */
public class MaskItem extends Item implements Equipable {
    public MaskItem(Item.Properties props) {
        super(props);
    }

    @Override
    public EquipmentSlot m_40402_() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public SoundEvent m_150681_() {
        return SoundEvents.f_11676_;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Wearing by right-click relies on the HEAD slot returned by m_40402_.
        return m_269277_(this, level, player, hand);   // right-click to wear
    }

    /** A worn mask keeps Endermen from being angered by the player looking at them. */
    public boolean isEnderMask(ItemStack stack, Player player, EnderMan enderman) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Both lines are fixed translation keys; nothing from the stack is shown.
        lines.add(Component.m_237115_("item.ralverix.mask_of_the_regent.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.mask_of_the_regent.wear").m_130940_(ChatFormatting.GOLD));
    }
}
