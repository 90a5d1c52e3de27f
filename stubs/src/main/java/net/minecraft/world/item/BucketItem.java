// Stand-in for Minecraft's net.minecraft.world.item.BucketItem (the host is not served here).
package net.minecraft.world.item;

public class BucketItem extends Item {
    // The host's constructor also takes the fluid; the mod only tests instanceof.
    public BucketItem(Item.Properties props) {
        super(props);
    }
}
