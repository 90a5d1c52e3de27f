// Stand-in for Minecraft's net.minecraft.world.level.levelgen.RandomState (the host is not served here).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

// The host builds this from the noise settings and the seed; here it just carries the sampler.
public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(Climate.Sampler sampler) {
        this.sampler = sampler;
    }

    // create: the level's state for its world seed.
    public static RandomState create(long seed) {
        return new RandomState(new Climate.Sampler(seed));
    }

    // sampler
    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
