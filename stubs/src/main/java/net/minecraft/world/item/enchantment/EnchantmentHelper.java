// Stand-in for Minecraft's net.minecraft.world.item.enchantment.EnchantmentHelper (the host is not served here).
package net.minecraft.world.item.enchantment;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    @Nullable
    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return Enchantments.IDS.inverse().get(enchantment);
    }

    // Reads the id -> level compound ItemStack.m_41663_ writes.
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        CompoundTag tag = stack.m_41619_() ? null : stack.m_41783_();
        ResourceLocation id = m_182432_(enchantment);
        if (tag == null || id == null || !tag.m_128441_("Enchantments")) {
            return 0;
        }
        // The host stores Enchantments as a list of compounds holding id and lvl; this stub reads
        // only a compound keyed by id.
        return Mth.m_14045_(tag.m_128469_("Enchantments").m_128451_(id.toString()), 0, 255);
    }

    public static int m_44856_(Iterable<ItemStack> stacks, DamageSource source) {
        int protection = 0;
        for (ItemStack stack : stacks) {
            for (Enchantment enchantment : Enchantments.IDS.values()) {
                int level = m_44843_(enchantment, stack);
                if (level > 0) {
                    protection += enchantment.m_7205_(level, source);
                }
            }
        }
        return protection;
    }
}
