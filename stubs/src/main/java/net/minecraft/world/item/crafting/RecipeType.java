// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeType (the host is not served here).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;

// Of the host's recipe types, those of the recipes the stand-in reads.
public interface RecipeType<T extends Recipe<?>> {
    // CRAFTING
    RecipeType<Recipe<CraftingContainer>> f_44107_ = simple("crafting");
    // SMITHING
    RecipeType<Recipe<Container>> f_44113_ = simple("smithing");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
