/*
 * Defines an armor item on GFMaterials.VOWKEEPER whose static helpers count how many of four armor
 * slots hold any VowkeeperArmorItem. fullSet is true only when all four match. Client model
 * extensions and the texture both come from ArmorModels, and every piece makes Piglins neutral.
 * The tooltip adds four translated lines.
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
 * The Vowkeeper armor set.
 *
 * <ul>
 *   <li>Every piece makes Piglins neutral.</li>
 *   <li>{@link #worn} and {@link #fullSet} count the pieces for the set
 *       bonuses listed in the tooltip.</li>
 * </ul>
 */
public class VowkeeperArmorItem extends ArmorItem {

    /**
     * Only these slots are checked, so a piece held in either hand never counts.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST,
            EquipmentSlot.LEGS, EquipmentSlot.FEET};

    public VowkeeperArmorItem(ArmorItem.Type type, Properties props) {
        super(GFMaterials.VOWKEEPER, type, props);
    }

    /** How many Vowkeeper pieces this wearer has on. */
    public static int worn(LivingEntity entity) {
        int n = 0;
        // Each slot adds at most one, and any subclass of VowkeeperArmorItem also matches.
        for (EquipmentSlot slot : SLOTS)
            if (entity.m_6844_(slot).m_41720_() instanceof VowkeeperArmorItem) n++;
        return n;
    }

    /**
     * With three pieces worn, worn returns 3, so this is false.
     */
    public static boolean fullSet(LivingEntity entity) { return worn(entity) == 4; }

    // ---- Client model -----------------------------------------------------

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ArmorModels.extensions(this));
    }

    /**
     * Stack, entity, slot and layer type are ignored, so every piece and layer gets the one
     * texture ArmorModels.texture returns for this item.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                  EquipmentSlot slot, String type) {
        return ArmorModels.texture(this);
    }

    // ---- Piglin neutrality -----------------------------------------------

    @Override
    public boolean makesPiglinsNeutral(ItemStack stack, LivingEntity wearer) {
        // True for any stack and wearer, so a single piece is enough.
        return true;
    }

    // ---- Tooltip ----------------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines,
                        TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralverix.vowkeeper.lore")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // The set lines are fixed keys without arguments, so they show the same text whatever worn
        // returns.
        lines.add(Component.m_237115_("item.ralverix.vowkeeper.set2")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.vowkeeper.set4")
                .m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237115_("item.ralverix.vowkeeper.last_ember")
                .m_130940_(ChatFormatting.GOLD));
    }
}
