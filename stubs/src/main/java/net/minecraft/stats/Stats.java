// Stand-in for Minecraft's net.minecraft.stats.Stats (the host is not served here).
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    private Stats() {}

    public static final StatType<Item> f_12982_ = new StatType<>();  // ITEM_USED
}
