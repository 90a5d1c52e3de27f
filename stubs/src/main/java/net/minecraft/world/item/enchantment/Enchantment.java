// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment (the host is not served here).
package net.minecraft.world.item.enchantment;

import net.minecraft.world.damagesource.DamageSource;

// The host's rarity, category and slots are not read by the mod.
public abstract class Enchantment {
    protected Enchantment() {
    }

    public int m_7205_(int level, DamageSource source) {
        return 0;
    }
}
