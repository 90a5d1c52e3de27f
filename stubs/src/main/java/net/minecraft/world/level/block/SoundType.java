// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType (the host is not served here).
package net.minecraft.world.level.block;

// The host's sound types also carry their five SoundEvents (break, step, place, hit, fall); left out here.
public class SoundType {
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);  // STONE
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.0F);  // GLASS
    public static final SoundType f_56762_ = new SoundType(1.0F, 1.0F);  // LANTERN
    public static final SoundType f_56725_ = new SoundType(1.0F, 1.0F);  // NETHERITE_BLOCK
    public static final SoundType f_56730_ = new SoundType(1.0F, 1.0F);  // GILDED_BLACKSTONE
    public static final SoundType f_154660_ = new SoundType(1.0F, 1.0F); // a 1.17 stone-like type (CALCITE)

    private final float volume;
    private final float pitch;

    public SoundType(float volume, float pitch) {
        this.volume = volume;
        this.pitch = pitch;
    }
}
