// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor (the host is not served here).
package net.minecraft.world.level.material;

/**
 * Only seven of Minecraft's map colours are defined in this stub; the game defines many more.
 */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);          // NONE
    public static final MapColor f_283761_ = new MapColor(2, 0xF7E9A3);   // SAND
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);   // METAL
    public static final MapColor f_283942_ = new MapColor(14, 0xFFFCF5);  // QUARTZ
    public static final MapColor f_283750_ = new MapColor(15, 0xD87F33);  // COLOR_ORANGE
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);  // COLOR_BLACK
    public static final MapColor f_283757_ = new MapColor(30, 0xFAEE4D);  // GOLD

    public final int f_283805_;
    public final int f_283871_;

    private MapColor(int id, int col) {
        if (id < 0 || id > 63) throw new IndexOutOfBoundsException("Map colour ID must be between 0 and 63 (inclusive)");
        this.f_283805_ = id;
        this.f_283871_ = col;
    }
}
