/*
 * Builds one immutable set of fight values for each GFConfig preset, once, when the class loads.
 * Lookups go through an EnumMap. A preset's ordinal picks its row: 0 gets the lowest health and
 * slowest pacing, 2 the highest values with verdictAll, and every other ordinal the middle row.
 * Each row also builds a shared BossTuning from the preset's damage, tempos and chain chance.
 */
package com.ralverix.boss.raiko;

import com.ralverix.boss.BossTuning;
import com.ralverix.config.GFConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * The fight's tuning values for each difficulty preset.
 */
public final class RaikoTuning {

    public final float unrestSeconds;
    public final float unrestLight;
    public final float unrestHeavy;
    public final float shroud;
    public final int undertowPeriod;
    public final int verdictWarning;
    public final float lanternHits;
    public final int swapMin;
    public final int swapMax;
    public final float phantomHealth;
    public final float orbHealth;
    public final int orbFuse;
    public final boolean verdictAll;
    public final BossTuning base;

    /**
     * The positional numbers map in order to health, unrestSeconds, shroud, verdictWarning,
     * lanternHits, gapMin, gapMax, poise, phantomHealth, orbHealth, orbFuse and verdictAll.
     */
    private RaikoTuning(GFConfig.Preset p, float health, float unrestSeconds, float shroud,
                        int verdictWarning, float lanternHits, int gapMin, int gapMax,
                        float poise, float phantomHealth, float orbHealth, int orbFuse, boolean verdictAll) {
        this.unrestSeconds = unrestSeconds;
        // These values are the same for every preset. Only the constructor arguments vary.
        this.unrestLight = 0.04f;
        this.unrestHeavy = 0.07f;
        this.shroud = shroud;
        this.undertowPeriod = 160;
        this.verdictWarning = verdictWarning;
        this.lanternHits = lanternHits;
        this.swapMin = 360;
        this.swapMax = 520;
        this.phantomHealth = phantomHealth;
        this.orbHealth = orbHealth;
        this.orbFuse = orbFuse;
        this.verdictAll = verdictAll;
        // gapMin and gapMax feed only the BossTuning. swapMin and swapMax above stay fixed at 360
        // and 520.
        this.base = new BossTuning(health, p.damage, p.windupTempo, p.recoverTempo,
                0, 0, 0, 1f, gapMin, gapMax, p.chainChance, poise);
    }

    private static final Map<GFConfig.Preset, RaikoTuning> TABLE = new EnumMap<>(GFConfig.Preset.class);

    static {
        for (GFConfig.Preset preset : GFConfig.Preset.values()) {
            // Example: ordinal 0 gets 1300 health and gaps of 26 to 44 ticks, while ordinal 2 gets
            // 2200 health and gaps of 12 to 26.
            RaikoTuning t = switch (preset.ordinal()) {
                case 0 -> new RaikoTuning(preset,
                        1300f, 95f, 220f, 200, 4f, 26, 44, 100f, 26f, 34f, 160, false);
                case 2 -> new RaikoTuning(preset,
                        2200f, 60f, 300f, 160, 5f, 12, 26, 140f, 40f, 52f, 130, true);
                default -> new RaikoTuning(preset,
                        1700f, 75f, 260f, 180, 4.5f, 18, 34, 120f, 32f, 42f, 140, false);
            };
            TABLE.put(preset, t);
        }
    }

    /**
     * Every preset gets an entry in the static block, so any non-null preset finds a tuning.
     */
    public static RaikoTuning of(GFConfig.Preset preset) {
        return TABLE.get(preset);
    }

    /**
     * Reads the configured preset on each call, so results follow the configured preset.
     */
    public static RaikoTuning now() {
        return of(GFConfig.preset());
    }
}
