// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantments (the host is not served here).
package net.minecraft.world.item.enchantment;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;

// Only the enchantments the mod names, as anonymous subclasses in place of the host's concrete ones.
public class Enchantments {
    // Stands in for the enchantment registry: id <-> enchantment.
    static final BiMap<ResourceLocation, Enchantment> IDS = HashBiMap.create();

    // protection
    public static final Enchantment f_44965_ = register("protection", new Enchantment() {
        @Override
        public int m_7205_(int level, DamageSource source) {
            return source.m_269533_(DamageTypeTags.f_268738_) ? 0 : level;
        }
    });
    // sharpness
    public static final Enchantment f_44977_ = register("sharpness", new Enchantment() {
    });
    // power
    public static final Enchantment f_44988_ = register("power", new Enchantment() {
    });
    // loyalty
    public static final Enchantment f_44955_ = register("loyalty", new Enchantment() {
    });

    private static Enchantment register(String name, Enchantment enchantment) {
        IDS.put(new ResourceLocation("minecraft", name), enchantment);
        return enchantment;
    }
}
