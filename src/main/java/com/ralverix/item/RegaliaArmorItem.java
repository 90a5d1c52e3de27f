/*
 * Armor item fixed to GFMaterials.REGALIA whose client extensions and texture come from
 * ArmorModels. The static helpers count the Regalia pieces an entity wears across the four armor
 * slots, and fullSet is true only when all four hold one. Only the armor type and properties vary
 * between instances.
 */
package com.ralverix.item;

import com.ralverix.client.armor.ArmorModels;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * A piece of Regalia armor. Its model and texture come from {@link ArmorModels};
 * {@link #worn} counts how many pieces an entity has on.
 */
public class RegaliaArmorItem extends ArmorItem {
    /**
     * The only slots worn() checks, so a piece held in hand is not counted.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public RegaliaArmorItem(ArmorItem.Type type, Item.Properties props) {
        super(GFMaterials.REGALIA, type, props);
    }

    /** How many Regalia pieces this entity wears (0–4); the full set reads as 4. */
    public static int worn(LivingEntity entity) {
        int n = 0;
        for (EquipmentSlot slot : SLOTS) {
            // Any RegaliaArmorItem counts, subclasses included.
            if (entity.m_6844_(slot).m_41720_() instanceof RegaliaArmorItem) n++;
        }
        return n;
    }

    public static boolean fullSet(LivingEntity entity) {
        return worn(entity) == 4;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ArmorModels.extensions(this));
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Returns the same result for every stack, entity, slot and layer type; only the item
        // decides the texture.
        return ArmorModels.texture(this);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // The set lines are fixed text, shown the same whatever the wearer currently has on.
        lines.add(Component.m_237115_("item.ralverix.regalia.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        lines.add(Component.m_237115_("item.ralverix.regalia.set2").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.regalia.set4").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.regalia.edict").m_130940_(ChatFormatting.GOLD));
    }
}
