// Stand-in for Minecraft's net.minecraft.world.item.ArrowItem (the host is not served here).
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties props) {
        super(props);
    }
}
