// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (the host is not served here).
package net.minecraft.world.level.storage.loot;

// Pools and rolling are not modelled yet.
public class LootTable {
    public static final LootTable f_79105_ = new LootTable();
}
