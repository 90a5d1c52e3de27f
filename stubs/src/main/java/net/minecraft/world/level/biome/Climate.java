// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate (the host is not served here).
package net.minecraft.world.level.biome;

public class Climate {
    // The host's sampler holds the six climate density functions built from the world seed; the
    // stand-in's biome sources lay plain patterns hashed from the seed itself.
    public record Sampler(long seed) {
        public Sampler() {
            this(0L);
        }
    }
}
