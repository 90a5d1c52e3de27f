/*
 * Defines two ForgeTier tool tiers and two anonymous ArmorMaterial implementations as shared
 * static constants, each tied to a repair item from ModItems. The two tiers share every argument
 * except the fifth and their repair item. The two armor materials share their per-type switches
 * and differ in the remaining scalar values, sound, repair item and name string. RegaliaArmorItem
 * builds on REGALIA.
 */
package com.ralverix.item;

import com.ralverix.registry.ModItems;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ForgeTier;

/** Tool tiers and armor materials. */
public final class GFMaterials {
    /**
     * Only holds constants, so it is never instantiated.
     */
    private GFMaterials() {}

    /* ----------------------------------------------------------- swords */

    /** Tier repaired with ralverix ember. */
    public static final Tier AUBADE = new ForgeTier(
            4, 2600, 9.0F, 6.0F, 18, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(new ItemLike[]{ModItems.RALVERIX_EMBER.get()}));

    /** Tier repaired with a stilled spark. */
    public static final Tier SHIZURI = new ForgeTier(
            4, 2600, 9.0F, 6.0F, 20, BlockTags.f_144284_,
            () -> Ingredient.m_43929_(new ItemLike[]{ModItems.STILLED_SPARK.get()}));

    /* ----------------------------------------------------------- armor */

    /** Regalia armor, repaired with a stilled spark. */
    public static final ArmorMaterial REGALIA = new ArmorMaterial() {
        // Returns the per-type base times 42: helmet 462, chestplate 672, leggings 630, boots 546.
        // The switch has no default and lists all four types, so a new type constant would stop
        // this from compiling until a case is added.
        @Override public int m_266425_(ArmorItem.Type type) {
            int base = switch (type) {
                case HELMET -> 11;
                case CHESTPLATE -> 16;
                case LEGGINGS -> 15;
                case BOOTS -> 13;
            };
            return base * 42;
        }
        @Override public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET -> 3; case CHESTPLATE -> 8; case LEGGINGS -> 6; case BOOTS -> 3;
            };
        }
        @Override public int m_6646_() { return 22; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        // Unlike the tiers, this builds a new Ingredient and looks up ModItems.STILLED_SPARK on
        // every call.
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(new ItemLike[]{ModItems.STILLED_SPARK.get()}); }
        @Override public String m_6082_() { return "ralverix:regalia"; }
        @Override public float m_6651_() { return 3.0F; }
        @Override public float m_6649_() { return 0.05F; }
    };

    /** Vowkeeper armor, repaired with ralverix ember. */
    public static final ArmorMaterial VOWKEEPER = new ArmorMaterial() {
        // Same tables as REGALIA's m_266425_ and m_7366_, kept separately, so a change to one
        // material's numbers does not carry over to the other.
        @Override public int m_266425_(ArmorItem.Type type) {
            int base = switch (type) {
                case HELMET -> 11;
                case CHESTPLATE -> 16;
                case LEGGINGS -> 15;
                case BOOTS -> 13;
            };
            return base * 42;
        }
        @Override public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET -> 3; case CHESTPLATE -> 8; case LEGGINGS -> 6; case BOOTS -> 3;
            };
        }
        @Override public int m_6646_() { return 20; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() { return Ingredient.m_43929_(new ItemLike[]{ModItems.RALVERIX_EMBER.get()}); }
        @Override public String m_6082_() { return "ralverix:vowkeeper"; }
        @Override public float m_6651_() { return 3.5F; }
        @Override public float m_6649_() { return 0.1F; }
    };
}
