// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionUtils (the host is not served here).
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = Potions.IDS.inverse().get(potion);
        stack.m_41784_().m_128359_("Potion", String.valueOf(id));
        return stack;
    }
}
