// Stand-in for Minecraft's net.minecraft.world.item.FireChargeItem (the host is not served here).
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties props) {
        super(props);
    }
}
