package com.ralverix.combat;

import net.minecraft.util.Mth;

/**
 * A 0..1 meter that fills slowly on its own and a little more with every hit.
 */
public final class FateMeter {

    /**
     * Always within 0..1, because every write clamps or takes the min.
     */
    private float value;

    public float perLightHit   = 0.04f;
    public float perHeavyHit   = 0.07f;
    public float blockedShare  = 0.5f;    // a blocked hit still counts for this share

    /** Passive gain per tick. */
    public float passivePerTick = 1f / 1500f;

    public float value()       { return value; }
    public boolean full()      { return value >= 1f; }
    public void set(float v)   { value = Mth.m_14036_(v, 0f, 1f); }
    public void reset()        { value = 0f; }

    public void tick() {
        value = Math.min(1f, value + passivePerTick);
    }

    /** @param heavy whether the hit was a heavy one. */
    public void onHit(boolean heavy, boolean blocked) {
        // A blocked heavy hit adds 0.07 * 0.5 = 0.035.
        value = Math.min(1f, value + (heavy ? perHeavyHit : perLightHit)
                * (blocked ? blockedShare : 1f));
    }
}
