// Stand-in for Minecraft's net.minecraft.world.item.BowItem (the host is not served here).
package net.minecraft.world.item;

// The host's ProjectileWeaponItem layer between Item and BowItem is left out.
public class BowItem extends Item {
    public BowItem(Item.Properties props) {
        super(props);
    }
}
