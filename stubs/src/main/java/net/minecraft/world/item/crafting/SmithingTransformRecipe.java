// Stand-in for Minecraft's net.minecraft.world.item.crafting.SmithingTransformRecipe (the host is not served here).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// Slots: 0 the template, 1 the base, 2 the addition. The result keeps the base's tag (its
// enchantments, damage, name).
public class SmithingTransformRecipe implements Recipe<Container> {
    /**
     * A missing "template", "base" or "addition" key passes null to the ingredient parser here,
     * unlike Minecraft, whose serializer rejects a missing key itself.
     */
    final Ingredient template;
    final Ingredient base;
    final Ingredient addition;
    final ItemStack result;

    public SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result) {
        this.template = template;
        this.base = base;
        this.addition = addition;
        this.result = result;
    }

    static SmithingTransformRecipe fromJson(JsonObject json) {
        return new SmithingTransformRecipe(Ingredient.m_43917_(json.get("template")), Ingredient.m_43917_(json.get("base")),
                Ingredient.m_43917_(json.get("addition")), Recipe.resultFromJson(json.getAsJsonObject("result")));
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return template.test(container.m_8020_(0)) && base.test(container.m_8020_(1)) && addition.test(container.m_8020_(2));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess registryAccess) {
        ItemStack out = result.m_41777_();
        CompoundTag tag = container.m_8020_(1).m_41783_();
        if (tag != null) out.m_41751_(tag.m_6426_());
        return out;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44113_;
    }
}
