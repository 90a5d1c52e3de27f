// Stand-in for Minecraft's net.minecraft.server.ServerAdvancementManager (the host is not served here).
package net.minecraft.server;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;

// The advancements the data's files describe ({@code data/<ns>/advancements/**.json}).
public class ServerAdvancementManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private Map<ResourceLocation, Advancement> advancements = Map.of();

    // apply: each file read (a file that cannot be read is logged and left out), then the tree
    // built: roots first, each child once its parent is in; an advancement whose parent is
    // missing is left out.
    public void apply(Map<ResourceLocation, JsonElement> files, LootDataManager lootData) {
        Map<ResourceLocation, Advancement.Builder> builders = new LinkedHashMap<>();
        files.forEach((id, json) -> {
            try {
                builders.put(id, Advancement.Builder.m_138380_(json.getAsJsonObject(), new DeserializationContext(id, lootData)));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading custom advancement {}: {}", id, e.getMessage());
            }
        });
        Map<ResourceLocation, Advancement> built = new LinkedHashMap<>();
        boolean progress = true;
        while (progress && !builders.isEmpty()) {
            progress = false;
            for (var it = builders.entrySet().iterator(); it.hasNext(); ) {
                var e = it.next();
                ResourceLocation parent = e.getValue().parentId();
                if (parent == null || built.containsKey(parent)) {
                    built.put(e.getKey(), e.getValue().m_138403_(e.getKey(), parent == null ? null : built.get(parent)));
                    it.remove();
                    progress = true;
                }
            }
        }
        builders.forEach((id, b) -> LOGGER.error("Couldn't load advancement {}: its parent {} is missing", id, b.parentId()));
        advancements = Collections.unmodifiableMap(built);
        LOGGER.info("Loaded {} advancements", advancements.size());
    }

    // getAdvancement
    @Nullable
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    // getAllAdvancements
    public Collection<Advancement> m_136028_() {
        return advancements.values();
    }
}
