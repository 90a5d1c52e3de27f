// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient (the host is not served here).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

// Its values: items, and item tags (tested through the stack's tags).
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(new Item[0], List.of());

    private final Item[] items;
    private final List<TagKey<Item>> tags;

    private Ingredient(Item[] items, List<TagKey<Item>> tags) {
        this.items = items;
        this.tags = tags;
    }

    public static Ingredient m_43929_(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::m_5456_).toArray(Item[]::new), List.of());
    }

    // fromJson: {"item": id}, {"tag": id}, or a list of those; an unknown item is an error.
    public static Ingredient m_43917_(@Nullable JsonElement json) {
        // Bad input throws IllegalArgumentException here, where the host throws Gson's
        // JsonSyntaxException or JsonParseException; both are RuntimeExceptions, so
        // RecipeManager.apply still logs the file and leaves it out.
        if (json == null || json.isJsonNull()) throw new IllegalArgumentException("Item cannot be null");
        List<JsonObject> values = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) values.add(e.getAsJsonObject());
            if (values.isEmpty()) throw new IllegalArgumentException("Item array cannot be empty, at least one item must be defined");
        } else {
            values.add(json.getAsJsonObject());
        }
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonObject v : values) {
            if (v.has("item") && v.has("tag")) throw new IllegalArgumentException("An ingredient entry is either a tag or an item, not both");
            if (v.has("item")) {
                items.add(itemById(v.get("item").getAsString()));
            } else if (v.has("tag")) {
                tags.add(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(v.get("tag").getAsString())));
            } else {
                throw new IllegalArgumentException("An ingredient entry needs either a tag or an item");
            }
        }
        return new Ingredient(items.toArray(Item[]::new), List.copyOf(tags));
    }

    static Item itemById(String name) {
        Items.f_41852_.getClass(); // the game's own items register when Items loads
        ResourceLocation id = new ResourceLocation(name);
        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null || item == Items.f_41852_) throw new IllegalArgumentException("Unknown item '" + id + "'");
        return item;
    }

    // isEmpty
    public boolean m_43947_() {
        return items.length == 0 && tags.isEmpty();
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (Item item : items) {
            if (stack.m_150930_(item)) {
                return true;
            }
        }
        for (TagKey<Item> tag : tags) {
            if (!stack.m_41619_() && stack.m_204117_(tag)) {
                return true;
            }
        }
        return false;
    }
}
