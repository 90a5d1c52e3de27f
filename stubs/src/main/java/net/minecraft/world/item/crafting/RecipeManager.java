// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager (the host is not served here).
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

// The recipes the data's files describe ({@code data/<ns>/recipes/**.json}): shaped, shapeless and
// smithing_transform; a file of another type, or that cannot be read, is logged and left out.
public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, Recipe<?>> byName = Map.of();

    // apply
    public void apply(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, Recipe<?>> out = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                out.put(id, m_44045_(json.getAsJsonObject()));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        });
        byName = out;
        LOGGER.info("Loaded {} recipes", byName.size());
    }

    // fromJson: by the file's "type".
    public static Recipe<?> m_44045_(JsonObject json) {
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        return switch (type.toString()) {
            case "minecraft:crafting_shaped" -> ShapedRecipe.fromJson(json);
            case "minecraft:crafting_shapeless" -> ShapelessRecipe.fromJson(json);
            case "minecraft:smithing_transform" -> SmithingTransformRecipe.fromJson(json);
            default -> throw new IllegalArgumentException("Invalid or unsupported recipe type '" + type + "'");
        };
    }

    // byKey
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    // getRecipeFor: the first recipe of the type that the container matches.
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> r : byName.values()) {
            if (r.m_6671_() == type && ((T) r).m_5818_(container, level)) return Optional.of((T) r);
        }
        return Optional.empty();
    }
}
