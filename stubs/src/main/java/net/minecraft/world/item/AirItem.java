// Stand-in for Minecraft's net.minecraft.world.item.AirItem (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class AirItem extends Item {
    public AirItem(Block block, Item.Properties props) {
        super(props);
    }
}
