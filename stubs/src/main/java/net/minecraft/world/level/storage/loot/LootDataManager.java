// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootDataManager (the host is not served here).
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.MultiPackResourceManager;

// The loot tables of data/<ns>/loot_tables/**.json on the class path, keyed <ns>:<path>.
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager() {
        RegistryDataLoader.json(new MultiPackResourceManager("data"), "loot_tables").forEach((id, json) ->
                tables.put(id, LootTable.read(json.getAsJsonObject(), this::m_278676_)));
    }

    // getLootTable: the empty table when none is loaded under that id.
    public LootTable m_278676_(ResourceLocation id) {
        return tables.getOrDefault(id, LootTable.f_79105_);
    }
}
