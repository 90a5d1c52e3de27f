package com.ralverix.combat;

import net.minecraft.util.Mth;

/**
 * Two-form cycle driven by a FateMeter. When the meter fills the first form breaks into the
 * second, which carries a shield; health falling to a threshold starts the final stand.
 *
 * Pure state. The boss owns the forms themselves and calls in here for the switch.
 */
public final class FormCycle {

    /**
     * Called synchronously from tick and damageShield.
     */
    public interface Host {
        /** The meter is full and a shift may start. */
        void formBreaking(boolean first);
        /** The shield has broken. */
        void shieldBroken(boolean finalStand);
        /** Health fell to the final-stand threshold. */
        void finalStandBegan();
    }

    private final Host host;
    public final FateMeter meter = new FateMeter();

    private int form = 1;
    private int shifts;
    private boolean shifting;
    private boolean finalStand;

    private float shield;
    private float shieldMax = 260f;
    private int shieldReturnIn = -1;

    // ── knobs ────────────────────────────────────────────────────────────────

    /** Health fraction at or below which the final stand begins. */
    public float finalStandAt = 0.25f;
    public float shieldedShare = 0.20f;
    public float shieldedShareFinal = 0.50f;
    /** Share of the full shield given back during the final stand. */
    public float finalShieldShare = 0.50f;
    public int   finalShieldDelay = 80;   // ticks before the shield returns in the final stand

    public FormCycle(Host host) { this.host = host; }

    public int form()          { return form; }
    public boolean second()    { return form == 2; }
    public boolean shifting()  { return shifting; }
    public boolean finalStand(){ return finalStand; }
    public int shifts()        { return shifts; }

    // ── the shield ──────────────────────────────────────────────────────────

    public float shield()      { return shield; }
    public float shieldMax()   { return shieldMax; }
    public float shieldFraction() {
        return shieldMax <= 0 ? 0f : Mth.m_14036_(shield / shieldMax, 0f, 1f);
    }
    public boolean shieldUp()  { return form == 2 && shield > 0f; }

    public void setShieldMax(float max) {
        // Kept at 1 or more. The current shield is trimmed to fit but never refilled.
        shieldMax = Math.max(1f, max);
        shield = Math.min(shield, shieldMax);
    }

    // ── ticking ─────────────────────────────────────────────────────────────

    /**
     * @param healthFraction 0..1 of the whole bar, not of the form.
     * @param meterRuns      whether the meter fills passively this tick.
     * @param mayShift       whether a shift may start now.
     */
    public void tick(float healthFraction, boolean meterRuns, boolean mayShift) {
        // Once begun, the final stand stays on until force or resetAll.
        if (!finalStand && healthFraction <= finalStandAt) {
            finalStand = true;
            // When mayShift allows, the full meter starts a shift further down in this same tick.
            if (form == 1) meter.set(1f); // the final stand fills the meter
            host.finalStandBegan();
        }

        // shifting holds until enterSecond or restoreFirst, so formBreaking fires once per shift.
        // first is true only before any shift has completed.
        if (form == 1 && !shifting) {
            if (meterRuns) meter.tick();
            if (meter.full() && mayShift) {
                shifting = true;
                host.formBreaking(shifts == 0);
            }
        }

        // -1 means no return is pending. With finalShieldDelay = 80, the shield comes back on the
        // 81st tick after it broke.
        if (form == 2 && shieldReturnIn >= 0 && --shieldReturnIn < 0) {
            shield = shieldMax * finalShieldShare;
        }
    }

    /** Switches to the second form with a fresh shield. */
    public void enterSecond() {
        shifting = false;
        form = 2;
        ++shifts;
        // The shield starts full, except on a later shift during the final stand. If the final
        // stand began before the first shift, that first shield is still full. With the defaults,
        // a reduced shield is 260 * 0.5 = 130.
        shield = finalStand && shifts > 1 ? shieldMax * finalShieldShare : shieldMax;
        shieldReturnIn = -1;
        // The meter stays full for as long as the second form lasts.
        meter.set(1f);
    }

    /** Returns to the first form, dropping the shield and emptying the meter. */
    public void restoreFirst() {
        shifting = false;
        form = 1;
        shield = 0f;
        shieldReturnIn = -1;
        meter.reset();
    }

    /**
     * 1 while the shield is down; otherwise the shielded share for the current stand.
     */
    public float healthShare() {
        if (!shieldUp()) return 1f;
        // With the defaults, this is 0.20 normally and 0.50 in the final stand.
        return finalStand ? shieldedShareFinal : shieldedShare;
    }

    /** @return true if this carried it to the shield breaking. */
    public boolean damageShield(float points) {
        // Zero or negative points change nothing. Damage past what the shield holds is dropped and
        // not passed on.
        if (!shieldUp() || points <= 0) return false;
        shield -= points;
        if (shield > 0f) return false;
        shield = 0f;
        // Only in the final stand does a broken shield come back.
        if (finalStand) {
            shieldReturnIn = finalShieldDelay;
            host.shieldBroken(true);
        } else {
            host.shieldBroken(false);
        }
        return true;
    }

    // ── lifecycle ───────────────────────────────────────────────────────────

    public void force(int form, float meterValue, boolean finalStand) {
        // Sets state directly without any Host callbacks, and leaves shifts as it was. The second
        // form always gets a full shield here.
        this.shifting = false;
        this.finalStand = finalStand;
        if (form >= 2) {
            this.form = 2;
            this.shield = shieldMax;
            meter.set(1f);
        } else {
            this.form = 1;
            this.shield = 0f;
            meter.set(meterValue);
        }
        this.shieldReturnIn = -1;
    }

    public void resetAll() {
        form = 1; shifts = 0; shifting = false; finalStand = false;
        shield = 0f; shieldReturnIn = -1;
        meter.reset();
    }
}
