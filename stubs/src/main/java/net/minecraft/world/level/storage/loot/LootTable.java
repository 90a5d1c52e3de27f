// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (the host is not served here).
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A loot table read plainly from its JSON: pools with rolls (a number or a constant, uniform or
 * binomial provider), item / empty / nested loot_table entries by weight, the set_count function
 * and the conditions survives_explosion, match_tool (items, enchantment levels) and random_chance,
 * on pools and entries. Bonus rolls, quality, luck and the other functions and conditions are not
 * modelled.
 */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable(new JsonArray(), id -> LootTable.f_79105_);

    private final JsonArray pools;
    private final Function<ResourceLocation, LootTable> tables;

    LootTable(JsonArray pools, Function<ResourceLocation, LootTable> tables) {
        this.pools = pools;
        this.tables = tables;
    }

    static LootTable read(JsonObject json, Function<ResourceLocation, LootTable> tables) {
        return new LootTable(json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray(), tables);
    }

    // getRandomItems
    public List<ItemStack> getRandomItems(LootParams params, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : pools) {
            JsonObject pool = p.getAsJsonObject();
            if (!conditions(pool, params, random)) continue;
            int rolls = number(pool.get("rolls"), random);
            for (int i = 0; i < rolls; i++) roll(pool.getAsJsonArray("entries"), params, random, out);
        }
        return out;
    }

    private void roll(JsonArray entries, LootParams params, RandomSource random, List<ItemStack> out) {
        List<JsonObject> open = new ArrayList<>();
        int total = 0;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!conditions(entry, params, random)) continue;
            open.add(entry);
            total += weight(entry);
        }
        if (total <= 0) return;
        // Minecraft skips this draw when only one entry is open, but this stub always draws, so
        // its random sequence differs from the game's.
        int pick = random.m_188503_(total);
        for (JsonObject entry : open) {
            if ((pick -= weight(entry)) >= 0) continue;
            String type = new ResourceLocation(entry.get("type").getAsString()).m_135815_();
            if (type.equals("item")) {
                ResourceLocation id = new ResourceLocation(entry.get("name").getAsString());
                Item item = item(id);
                if (item == null) throw new IllegalStateException("Loot names an unknown item " + id);
                ItemStack stack = new ItemStack(item);
                if (entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        JsonObject fn = f.getAsJsonObject();
                        if (!conditions(fn, params, random)) continue;
                        if (new ResourceLocation(fn.get("function").getAsString()).m_135815_().equals("set_count")) {
                            int n = number(fn.get("count"), random);
                            stack.m_41764_(fn.has("add") && fn.get("add").getAsBoolean() ? stack.m_41613_() + n : n);
                        }
                    }
                }
                // Stacks over the item's maximum size stay whole here, whereas Minecraft splits
                // them into full stacks.
                if (!stack.m_41619_()) out.add(stack);
            } else if (type.equals("loot_table")) {
                out.addAll(tables.apply(new ResourceLocation(entry.get("name").getAsString())).getRandomItems(params, random));
            }
            return;
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static Item item(ResourceLocation id) {
        Items.f_41852_.getClass(); // the game's items register under their ids when Items loads
        return BuiltInRegistries.f_257033_.m_7745_(id);
    }

    // A number provider: a plain number, or {type: constant|uniform|binomial, …}.
    private static int number(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return (int) Math.floor(json.getAsFloat());
        JsonObject o = json.getAsJsonObject();
        String type = o.has("type") ? new ResourceLocation(o.get("type").getAsString()).m_135815_() : "uniform";
        switch (type) {
            case "constant":
                return (int) Math.floor(o.get("value").getAsFloat());
            case "binomial": {
                int n = number(o.get("n"), random), hits = 0;
                float p = o.get("p").getAsFloat();
                for (int i = 0; i < n; i++) if (random.m_188501_() < p) hits++;
                return hits;
            }
            default: {
                int min = number(o.get("min"), random), max = number(o.get("max"), random);
                return max <= min ? min : min + random.m_188503_(max - min + 1);
            }
        }
    }

    private static boolean conditions(JsonObject holder, LootParams params, RandomSource random) {
        if (!holder.has("conditions")) return true;
        for (JsonElement c : holder.getAsJsonArray("conditions")) {
            JsonObject cond = c.getAsJsonObject();
            String type = new ResourceLocation(cond.get("condition").getAsString()).m_135815_();
            boolean pass = switch (type) {
                case "survives_explosion" -> params.explosionRadius() == null
                        || random.m_188501_() <= 1.0F / params.explosionRadius();
                case "random_chance" -> random.m_188501_() < cond.get("chance").getAsFloat();
                case "match_tool" -> matchTool(cond.getAsJsonObject("predicate"), params.tool());
                // A condition type other than these three throws in this stub, whereas Minecraft
                // evaluates every registered condition type.
                default -> throw new IllegalStateException("Loot condition " + type + " is not modelled");
            };
            if (!pass) return false;
        }
        return true;
    }

    // match_tool: the tool is one of "items" and carries each of "enchantments" at a level in range.
    private static boolean matchTool(JsonObject predicate, ItemStack tool) {
        if (tool == null || tool.m_41619_()) return false;
        // Only items and enchantments are checked here; other item predicate fields, such as count
        // or durability, are ignored and so always pass.
        if (predicate.has("items")) {
            boolean any = false;
            for (JsonElement i : predicate.getAsJsonArray("items")) any |= item(new ResourceLocation(i.getAsString())) == tool.m_41720_();
            if (!any) return false;
        }
        if (predicate.has("enchantments")) {
            CompoundTag tag = tool.m_41783_();
            CompoundTag levels = tag != null && tag.m_128441_("Enchantments") ? tag.m_128469_("Enchantments") : new CompoundTag();
            for (JsonElement e : predicate.getAsJsonArray("enchantments")) {
                JsonObject want = e.getAsJsonObject();
                int level = levels.m_128451_(new ResourceLocation(want.get("enchantment").getAsString()).toString());
                int min = 1, max = Integer.MAX_VALUE;
                if (want.has("levels")) {
                    JsonElement l = want.get("levels");
                    if (l.isJsonPrimitive()) min = max = l.getAsInt();
                    else {
                        if (l.getAsJsonObject().has("min")) min = l.getAsJsonObject().get("min").getAsInt();
                        if (l.getAsJsonObject().has("max")) max = l.getAsJsonObject().get("max").getAsInt();
                    }
                }
                if (level < min || level > max) return false;
            }
        }
        return true;
    }

    // fill: the rolled stacks into random empty slots of the container.
    public void fill(Container container, LootParams params, long seed) {
        RandomSource random = RandomSource.m_216335_(seed);
        List<ItemStack> items = getRandomItems(params, random);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) empty.add(i);
        // Each rolled stack takes one whole empty slot and any stacks beyond the free slots are
        // lost, whereas Minecraft's fill also splits stacks to spread them over spare empty slots.
        for (ItemStack stack : items) {
            if (empty.isEmpty()) break;
            container.m_6836_(empty.remove(random.m_188503_(empty.size())), stack);
        }
    }
}
