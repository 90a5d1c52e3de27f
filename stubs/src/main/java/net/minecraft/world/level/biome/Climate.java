// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate (the host is not served here).
package net.minecraft.world.level.biome;

public class Climate {
    // The host's sampler holds the six climate density functions; none is modelled here.
    public record Sampler() {
    }
}
