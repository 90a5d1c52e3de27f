package com.ralverix.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every custom particle type in Gods Forged, each a {@link SimpleParticleType}.
 */
public final class ModParticles {

    private ModParticles() {}

    /**
     * Declared before every entry below because static fields initialize top to bottom, and an
     * entry placed above it would call register on a null REG.
     */
    public static final DeferredRegister<ParticleType<?>> REG =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "ralverix");

    /**
     * Each name needs a particle definition file of the same name under the ralverix namespace
     * and a provider registered on the client, or the particle cannot render. Renaming a type
     * means renaming its definition file too.
     */
    public static final RegistryObject<SimpleParticleType> EMBER       = reg("ember");
    public static final RegistryObject<SimpleParticleType> SPARK       = reg("spark");
    public static final RegistryObject<SimpleParticleType> ASH         = reg("ash");
    public static final RegistryObject<SimpleParticleType> GLOW        = reg("glow");
    public static final RegistryObject<SimpleParticleType> WISP        = reg("wisp");

    public static final RegistryObject<SimpleParticleType> PETAL       = reg("petal");
    public static final RegistryObject<SimpleParticleType> MOTH        = reg("moth");
    public static final RegistryObject<SimpleParticleType> SPORE       = reg("spore");
    public static final RegistryObject<SimpleParticleType> BLIGHT_GLOW = reg("blight_glow");
    public static final RegistryObject<SimpleParticleType> DAWN_MOTE   = reg("dawn_mote");

    /** Pixel-art particle set. */
    public static final RegistryObject<SimpleParticleType> PIXEL_SPARK = reg("pixel_spark");
    public static final RegistryObject<SimpleParticleType> PIXEL_MOTE  = reg("pixel_mote");
    public static final RegistryObject<SimpleParticleType> PIXEL_SHARD = reg("pixel_shard");
    public static final RegistryObject<SimpleParticleType> PIXEL_RAIN  = reg("pixel_rain");

    /** Registers a particle type that ignores the client's particle limiter. */
    private static RegistryObject<SimpleParticleType> reg(String name) {
        return REG.register(name, () -> new SimpleParticleType(true));
    }
}
