// Stand-in for Minecraft's net.minecraft.world.item.ShieldItem (the host is not served here).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties props) {
        super(props);
    }
}
