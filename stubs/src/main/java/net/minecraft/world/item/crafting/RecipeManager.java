// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (the host is not served here).
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

// The host loads recipes from data packs; here the map starts empty.
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byName = new HashMap<>();

    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }
}
