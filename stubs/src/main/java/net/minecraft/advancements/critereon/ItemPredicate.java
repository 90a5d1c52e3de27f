// Stand-in for Minecraft's net.minecraft.advancements.critereon.ItemPredicate (the host is not served here).
package net.minecraft.advancements.critereon;

import java.util.HashSet;
import java.util.Set;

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

// An item test: which items ("items", a "tag") and how many ("count", a number or {min, max}); the
// host's durability, enchantment, potion and nbt tests are not modelled and are an error when read.
public class ItemPredicate {
    public static final ItemPredicate f_45028_ = new ItemPredicate(null, null, Integer.MIN_VALUE, Integer.MAX_VALUE);

    @Nullable
    private final Set<Item> items;
    @Nullable
    private final TagKey<Item> tag;
    private final int minCount;
    private final int maxCount;

    private ItemPredicate(@Nullable Set<Item> items, @Nullable TagKey<Item> tag, int minCount, int maxCount) {
        this.items = items;
        this.tag = tag;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    // fromJson: null or an empty object is any item.
    public static ItemPredicate m_45051_(@Nullable JsonElement json) {
        if (json == null || json.isJsonNull()) return f_45028_;
        JsonObject o = json.getAsJsonObject();
        Set<Item> items = null;
        TagKey<Item> tag = null;
        int min = Integer.MIN_VALUE;
        int max = Integer.MAX_VALUE;
        for (String key : o.keySet()) {
            switch (key) {
                case "items" -> {
                    Items.f_41852_.getClass(); // the game's own items register when Items loads
                    items = new HashSet<>();
                    for (JsonElement e : o.getAsJsonArray("items")) {
                        ResourceLocation id = new ResourceLocation(e.getAsString());
                        Item item = BuiltInRegistries.f_257033_.m_7745_(id);
                        // Unknown ids throw IllegalArgumentException here, while the host throws
                        // Gson's JsonSyntaxException, so code that catches JsonParseException does
                        // not catch this one.
                        if (item == null) throw new IllegalArgumentException("Unknown item id '" + id + "'");
                        items.add(item);
                    }
                }
                case "tag" -> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(o.get("tag").getAsString()));
                case "count" -> {
                    JsonElement c = o.get("count");
                    if (c.isJsonPrimitive()) {
                        min = max = c.getAsInt();
                    } else {
                        JsonObject range = c.getAsJsonObject();
                        if (range.has("min")) min = range.get("min").getAsInt();
                        if (range.has("max")) max = range.get("max").getAsInt();
                    }
                }
                // Any other key throws here, including names the host does not read at all, which
                // the host simply ignores.
                default -> throw new IllegalArgumentException("Item predicate \"" + key + "\" is not modelled");
            }
        }
        return new ItemPredicate(items, tag, min, max);
    }

    // matches
    public boolean m_45049_(ItemStack stack) {
        if (this == f_45028_) return true;
        if (tag != null && !stack.m_204117_(tag)) return false;
        if (items != null && !items.contains(stack.m_41720_())) return false;
        return stack.m_41613_() >= minCount && stack.m_41613_() <= maxCount;
    }
}
