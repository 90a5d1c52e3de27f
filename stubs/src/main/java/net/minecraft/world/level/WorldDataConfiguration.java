// Stand-in for Minecraft's net.minecraft.world.level.WorldDataConfiguration (the host is not served here).
package net.minecraft.world.level;

// The host also carries the enabled feature flags; those are not modelled here.
public record WorldDataConfiguration(DataPackConfig dataPacks) {
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration(DataPackConfig.f_45842_);
}
