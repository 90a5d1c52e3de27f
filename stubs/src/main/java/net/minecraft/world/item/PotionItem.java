// Stand-in for Minecraft's net.minecraft.world.item.PotionItem (the host is not served here).
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties props) {
        super(props);
    }
}
