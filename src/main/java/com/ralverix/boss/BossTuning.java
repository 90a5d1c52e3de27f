/*
 * Builds one immutable tuning object per config preset, once, when the class loads, and hands out
 * the shared instance for a preset through of.
 */
package com.ralverix.boss;

import com.ralverix.config.GFConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * Resolved tuning for one fight: health, damage, tempo and lifesteal.
 *
 * <p>Presets come from the config ({@link GFConfig.Preset}).
 */
public final class BossTuning {
    public final float health, damage, windupTempo, recoverTempo, lifesteal, lifestealWindowCap, lifestealPhaseCap,
            phaseTwoHealth, chainChance, poise;
    public final int gapMin, gapMax;

    /**
     * Stores each argument unchanged, with no range checks. The parameter order differs from the
     * field order: gapMin and gapMax come before chainChance and poise.
     */
    public BossTuning(float health, float damage, float windupTempo, float recoverTempo, float lifesteal,
            float lifestealWindowCap, float lifestealPhaseCap, float phaseTwoHealth, int gapMin, int gapMax,
            float chainChance, float poise) {
        this.health = health;
        this.damage = damage;
        this.windupTempo = windupTempo;
        this.recoverTempo = recoverTempo;
        this.lifesteal = lifesteal;
        this.lifestealWindowCap = lifestealWindowCap;
        this.lifestealPhaseCap = lifestealPhaseCap;
        this.phaseTwoHealth = phaseTwoHealth;
        this.gapMin = gapMin;
        this.gapMax = gapMax;
        this.chainChance = chainChance;
        this.poise = poise;
    }

    /**
     * Filled only by the static block below and never changed afterwards, so each preset maps to a
     * single shared instance.
     */
    private static final Map<GFConfig.Preset, BossTuning> FROM_PRESET = new EnumMap<>(GFConfig.Preset.class);

    static {
        for (GFConfig.Preset p : GFConfig.Preset.values()) {
            // Arguments are positional and most are floats, so a swapped pair would still compile;
            // keep this order in step with the constructor.
            FROM_PRESET.put(p, new BossTuning(p.health, p.damage, p.windupTempo, p.recoverTempo, p.lifesteal,
                    p.lifestealWindowCap, p.lifestealPhaseCap, p.phaseTwoHealth, p.gapMin, p.gapMax,
                    p.chainChance, p.poise));
        }
    }

    /**
     * Repeated calls with the same preset return the same object; a null preset returns null.
     */
    public static BossTuning of(GFConfig.Preset preset) {
        return FROM_PRESET.get(preset);
    }
}
