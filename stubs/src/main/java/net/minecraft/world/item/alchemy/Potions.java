// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potions (the host is not served here).
package net.minecraft.world.item.alchemy;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.ResourceLocation;

// Only the potions the mod names.
public class Potions {
    // Stands in for the potion registry: id <-> potion.
    static final BiMap<ResourceLocation, Potion> IDS = HashBiMap.create();

    // long_regeneration
    public static final Potion f_43588_ = register("long_regeneration", new Potion("regeneration"));
    // strong_strength
    public static final Potion f_43592_ = register("strong_strength", new Potion("strength"));
    // long_swiftness
    public static final Potion f_43613_ = register("long_swiftness", new Potion("swiftness"));
    // long_slow_falling
    public static final Potion f_43597_ = register("long_slow_falling", new Potion("slow_falling"));

    private static Potion register(String name, Potion potion) {
        IDS.put(new ResourceLocation("minecraft", name), potion);
        return potion;
    }
}
