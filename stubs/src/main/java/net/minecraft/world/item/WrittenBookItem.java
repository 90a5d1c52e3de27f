// Stand-in for Minecraft's net.minecraft.world.item.WrittenBookItem (the host is not served here).
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Item.Properties props) {
        super(props);
    }
}
