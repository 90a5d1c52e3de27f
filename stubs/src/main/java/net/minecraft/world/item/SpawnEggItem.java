// Stand-in for Minecraft's net.minecraft.world.item.SpawnEggItem (the host is not served here).
package net.minecraft.world.item;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private final int f_43202_;
    private final int f_43203_;
    @Nullable
    private final EntityType<?> f_43204_;

    public SpawnEggItem(@Nullable EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor,
            Item.Properties props) {
        super(props);
        // The game's constructor also maps the type to this egg.
        this.f_43204_ = defaultType;
        this.f_43202_ = backgroundColor;
        this.f_43203_ = highlightColor;
    }
}
