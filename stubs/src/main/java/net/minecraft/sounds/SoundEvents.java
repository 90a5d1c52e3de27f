// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the host is not served here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent f_11674_ = register("item.armor.equip_elytra");
    public static final SoundEvent f_11676_ = register("item.armor.equip_gold");
    public static final SoundEvent f_11678_ = register("item.armor.equip_leather");
    public static final SoundEvent f_11679_ = register("item.armor.equip_netherite");
    public static final SoundEvent f_12346_ = register("item.shield.block");

    /**
     * Builds the event without registering it; the game's SoundEvents adds each to the sound
     * registry.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
