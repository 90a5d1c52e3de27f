// Stand-in for Minecraft's net.minecraft.client.resources.sounds.AbstractSoundInstance (the host is not served here).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Unlike Minecraft's class, this stub implements none of SoundInstance's getters, such as
 * getVolume or getX.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent f_119570_;
    protected final SoundSource f_119571_;
    protected final RandomSource f_235065_;
    /** volume, pitch */
    protected float f_119573_ = 1f, f_119574_ = 1f;
    /** x, y, z */
    protected double f_119575_, f_119576_, f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.f_119570_ = sound;
        this.f_119571_ = source;
        this.f_235065_ = random;
    }
}
