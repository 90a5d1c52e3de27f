// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipe (the host is not served here).
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// A pattern of ingredients (a space is an empty slot), placed anywhere in the grid, or mirrored.
public class ShapedRecipe implements Recipe<CraftingContainer> {
    private final int width;
    private final int height;
    private final Ingredient[] pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, Ingredient[] pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = pattern;
        this.result = result;
    }

    // The pattern's rows are trimmed of the columns and rows that are empty in all of them, as the host does.
    static ShapedRecipe fromJson(JsonObject json) {
        Map<Character, Ingredient> key = new HashMap<>();
        key.put(' ', Ingredient.f_43901_);
        // The host rejects a key symbol that the pattern never uses; this stub accepts unused
        // symbols.
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("key").entrySet()) {
            if (e.getKey().length() != 1 || e.getKey().equals(" ")) {
                throw new IllegalArgumentException("Invalid key entry: '" + e.getKey() + "'");
            }
            key.put(e.getKey().charAt(0), Ingredient.m_43917_(e.getValue()));
        }
        JsonArray rows = json.getAsJsonArray("pattern");
        if (rows.isEmpty() || rows.size() > 3) throw new IllegalArgumentException("Invalid pattern: 1 to 3 rows");
        String[] lines = new String[rows.size()];
        for (int i = 0; i < lines.length; i++) lines[i] = rows.get(i).getAsString();
        int first = Integer.MAX_VALUE, last = -1, top = -1, bottom = -1;
        for (int r = 0; r < lines.length; r++) {
            if (lines[r].length() != lines[0].length() || lines[r].length() > 3) {
                throw new IllegalArgumentException("Invalid pattern: each row the same width, at most 3");
            }
            String t = lines[r];
            // isBlank and the strip calls treat any whitespace as empty when trimming, while the
            // host trims only space characters.
            if (!t.isBlank()) {
                if (top < 0) top = r;
                bottom = r;
                first = Math.min(first, t.length() - t.stripLeading().length());
                last = Math.max(last, t.stripTrailing().length() - 1);
            }
        }
        if (top < 0) throw new IllegalArgumentException("Invalid pattern: empty pattern not allowed here");
        int w = last - first + 1, h = bottom - top + 1;
        Ingredient[] pattern = new Ingredient[w * h];
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                char ch = lines[top + r].charAt(first + c);
                Ingredient i = key.get(ch);
                if (i == null) throw new IllegalArgumentException("Pattern references symbol '" + ch + "' but it's not defined in the key");
                pattern[r * w + c] = i;
            }
        }
        return new ShapedRecipe(w, h, pattern, Recipe.resultFromJson(json.getAsJsonObject("result")));
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int x = 0; x <= container.m_39347_() - width; x++) {
            for (int y = 0; y <= container.m_39346_() - height; y++) {
                if (matches(container, x, y, true) || matches(container, x, y, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int x0, int y0, boolean mirrored) {
        for (int x = 0; x < container.m_39347_(); x++) {
            for (int y = 0; y < container.m_39346_(); y++) {
                int px = x - x0, py = y - y0;
                Ingredient want = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    want = pattern[(mirrored ? width - px - 1 : px) + py * width];
                }
                if (!want.test(container.m_8020_(x + y * container.m_39347_()))) return false;
            }
        }
        return true;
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
