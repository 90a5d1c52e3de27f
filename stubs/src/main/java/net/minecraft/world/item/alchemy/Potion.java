// Stand-in for Minecraft's net.minecraft.world.item.alchemy.Potion (the host is not served here).
package net.minecraft.world.item.alchemy;

import javax.annotation.Nullable;

// The host's constructor also takes the effect instances, which the mod never reads.
public class Potion {
    @Nullable
    private final String name;

    public Potion(@Nullable String name) {
        this.name = name;
    }
}
