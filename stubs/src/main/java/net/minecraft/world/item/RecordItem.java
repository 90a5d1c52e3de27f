// Stand-in for Minecraft's net.minecraft.world.item.RecordItem (the host is not served here).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

// Forge's constructor, which takes the sound as a supplier.
public class RecordItem extends Item {
    private final int f_43032_;
    private final Supplier<SoundEvent> soundSupplier;
    private final int lengthInTicks;

    public RecordItem(int comparatorValue, Supplier<SoundEvent> soundSupplier, Item.Properties props, int lengthInTicks) {
        super(props);
        this.f_43032_ = comparatorValue;
        this.soundSupplier = soundSupplier;
        this.lengthInTicks = lengthInTicks;
    }
}
