// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions (the host is not served here).
package net.minecraft.world.item.alchemy;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

// Only the potions the mod names.
public class Potions {
    // Stands in for the potion registry: id <-> potion.
    static final BiMap<ResourceLocation, Potion> IDS = HashBiMap.create();

    // long_regeneration
    public static final Potion f_43588_ = register("long_regeneration", new Potion("regeneration", new MobEffectInstance(MobEffects.f_19605_, 1800)));
    // strong_strength
    public static final Potion f_43592_ = register("strong_strength", new Potion("strength", new MobEffectInstance(MobEffects.f_19600_, 1800, 1)));
    // long_swiftness
    public static final Potion f_43613_ = register("long_swiftness", new Potion("swiftness", new MobEffectInstance(MobEffects.f_19596_, 9600)));
    // long_slow_falling
    public static final Potion f_43597_ = register("long_slow_falling", new Potion("slow_falling", new MobEffectInstance(MobEffects.f_19591_, 4800)));

    private static Potion register(String name, Potion potion) {
        IDS.put(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
