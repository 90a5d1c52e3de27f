// Stand-in for Minecraft's net.minecraft.world.item.TieredItem (the host is not served here).
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier f_43306_;

    public TieredItem(Tier tier, Item.Properties props) {
        super(props.m_41499_(tier.m_6609_()));
        this.f_43306_ = tier;
    }
}
