// Stand-in for Minecraft's net.minecraft.advancements.Advancement (the host is not served here).
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

// Display, rewards and criteria are not modelled yet.
public class Advancement {
    private final ResourceLocation id;

    public Advancement(ResourceLocation id) {
        this.id = id;
    }
}
