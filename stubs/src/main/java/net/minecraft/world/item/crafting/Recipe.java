// Stand-in for Minecraft's net.minecraft.world.item.crafting.Recipe (the host is not served here).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
    // matches
    boolean m_5818_(C container, Level level);

    // assemble
    ItemStack m_5874_(C container, RegistryAccess registryAccess);

    // getType
    RecipeType<?> m_6671_();

    // The host's ShapedRecipe.itemStackFromJson: {"item": id, "count": n}.
    static ItemStack resultFromJson(JsonObject json) {
        Item item = Ingredient.itemById(json.get("item").getAsString());
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new IllegalArgumentException("Invalid output count: " + count);
        // The host also rejects a "data" field in the result, which this stub does not check.
        if (json.has("nbt")) throw new IllegalArgumentException("Result nbt is not modelled");
        return new ItemStack(item, count);
    }
}
