// Stand-in for Minecraft's net.minecraft.world.item.TridentItem (the host is not served here).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties props) {
        super(props);
    }
}
