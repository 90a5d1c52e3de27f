// Stand-in for Minecraft's net.minecraft.advancements.critereon.DeserializationContext (the host is not served here).
package net.minecraft.advancements.critereon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootDataManager;

public class DeserializationContext {
    private final ResourceLocation id;
    private final LootDataManager lootData;

    public DeserializationContext(ResourceLocation id, LootDataManager lootData) {
        this.id = id;
        this.lootData = lootData;
    }
}
