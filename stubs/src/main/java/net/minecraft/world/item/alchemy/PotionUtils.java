// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionUtils (the host is not served here).
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    // getMobEffects: fresh instances of the effects of the stack's potion ("Potion" tag).
    public static java.util.List<net.minecraft.world.effect.MobEffectInstance> m_43547_(ItemStack stack) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        Potion potion = tag == null ? null : Potions.IDS.get(ResourceLocation.m_135820_(tag.m_128461_("Potion")));
        if (potion == null) return java.util.List.of();
        return potion.m_43488_().stream().map(net.minecraft.world.effect.MobEffectInstance::new).toList();
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        ResourceLocation id = Potions.IDS.inverse().get(potion);
        stack.m_41784_().m_128359_("Potion", String.valueOf(id));
        return stack;
    }
}
