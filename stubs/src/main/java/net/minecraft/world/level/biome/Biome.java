// Stand-in for Minecraft's net.minecraft.world.level.biome.Biome (the host is not served here).
package net.minecraft.world.level.biome;

// Climate, effects and mob settings are not modelled yet; biomes are told apart by their keys.
public final class Biome {
}
