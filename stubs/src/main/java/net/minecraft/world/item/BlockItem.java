// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the host is not served here).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block f_40563_;

    public BlockItem(Block block, Item.Properties props) {
        super(props);
        this.f_40563_ = block;
    }
}
