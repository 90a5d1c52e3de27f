// Stand-in for Minecraft's net.minecraft.world.level.levelgen.presets.WorldPresets (the host is not served here).
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPresets {
    public static final ResourceKey<WorldPreset> f_226437_ = register("normal");
    public static final ResourceKey<WorldPreset> f_226438_ = register("flat");

    private static ResourceKey<WorldPreset> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256729_, new ResourceLocation(name));
    }

    // createNormalWorldDimensions
    public static WorldDimensions m_246552_(RegistryAccess registries) {
        return registries.m_175515_(Registries.f_256729_).m_246971_(f_226437_).m_203334_().m_247748_();
    }
}
