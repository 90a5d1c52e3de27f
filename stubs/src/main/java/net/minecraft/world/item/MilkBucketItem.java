// Stand-in for Minecraft's net.minecraft.world.item.MilkBucketItem (the host is not served here).
package net.minecraft.world.item;

public class MilkBucketItem extends Item {
    public MilkBucketItem(Item.Properties props) {
        super(props);
    }
}
