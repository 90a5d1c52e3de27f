// Stand-in for Minecraft's net.minecraft.world.item.FlintAndSteelItem (the host is not served here).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties props) {
        super(props);
    }
}
