package com.ralverix.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * A plain potion effect with no per-tick or expiry behaviour of its own — it ticks down and does nothing more.
 */
public class PlainEffect extends MobEffect {

    /**
     * Only forwards category and colour. Ticking and expiry stay with MobEffect's defaults.
     */
    public PlainEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
