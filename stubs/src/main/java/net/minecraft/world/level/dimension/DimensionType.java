// Stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType (the host is not served here).
package net.minecraft.world.level.dimension;

// The host's record also carries light, time, ceiling, scale, bed and anchor rules and effects.
public record DimensionType(int minY, int height) {
    public static final DimensionType OVERWORLD = new DimensionType(-64, 384);
    public static final DimensionType NETHER = new DimensionType(0, 256);
    public static final DimensionType END = new DimensionType(0, 256);
}
