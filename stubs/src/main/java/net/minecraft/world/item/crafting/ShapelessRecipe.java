// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapelessRecipe (the host is not served here).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Every non-empty slot fills one ingredient, each ingredient exactly once, in any order.
public class ShapelessRecipe implements Recipe<CraftingContainer> {
    private final ItemStack result;
    private final List<Ingredient> ingredients;

    public ShapelessRecipe(ItemStack result, List<Ingredient> ingredients) {
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
    }

    static ShapelessRecipe fromJson(JsonObject json) {
        List<Ingredient> ingredients = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray("ingredients")) {
            Ingredient i = Ingredient.m_43917_(e);
            if (!i.m_43947_()) ingredients.add(i);
        }
        if (ingredients.isEmpty()) throw new IllegalArgumentException("No ingredients for shapeless recipe");
        if (ingredients.size() > 9) throw new IllegalArgumentException("Too many ingredients for shapeless recipe");
        return new ShapelessRecipe(Recipe.resultFromJson(json.getAsJsonObject("result")), ingredients);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        }
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    // A matching of stacks to ingredients, found by trying each free ingredient in turn.
    private boolean assign(List<ItemStack> stacks, int next, boolean[] used) {
        if (next == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (!used[i] && ingredients.get(i).test(stacks.get(next))) {
                used[i] = true;
                if (assign(stacks, next + 1, used)) return true;
                used[i] = false;
            }
        }
        return false;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }
}
