/*
 * Keeps static client-side screen effect state: camera shake trauma, a full-screen colour flash,
 * an FOV kick and a tinted vignette, which callers raise through shake, flash, punchFov and
 * vignetteBoost. tick must run once per client tick; it decays each value and recomputes the
 * vignette target, saving previous values so applyCamera and renderOverlay can interpolate by the
 * partial tick. applyCamera adds noise-driven yaw, pitch and roll, applyFov adds the punch, and
 * renderOverlay draws the vignette texture and the flash fill. reset zeroes the strengths but
 * leaves the colours and the tick counter.
 */
package com.ralverix.client.hud;

import com.ralverix.Ralverix;
import com.ralverix.config.GFConfig;
import com.ralverix.effect.AshbloomEffect;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.ViewportEvent;

/** Screen-space feelings: impact shake, flashes, vignette, vignette boost. */
public final class ScreenFx {
    private ScreenFx() {}
    
    private static final ResourceLocation VIGNETTE = Ralverix.id("textures/gui/vignette.png");
    /**
     * Kept in 0..1; shake caps it at 1 and tick subtracts 0.045 per tick, so a full shake dies out
     * in 23 ticks.
     */
    private static float trauma;
    private static float traumaPrev;
    private static float flash;
    /**
     * Per-tick drop of flash, chosen so the flash reaches zero after the requested duration.
     */
    private static float flashStep;
    private static int flashColor = 0xFFFFFFFF;
    private static float fovPunch;
    private static float vignette, vignettePrev;
    /**
     * Current vignette tint, eased toward the target colour in tick.
     */
    private static float vr = 1f, vg = 0.3f, vb = 0.5f;
    private static float boostVignette;
    private static int boostColor;
    /**
     * Time base for the shake noise; reset does not clear it.
     */
    private static int ticks;

    /** Adds trauma, scaled by the shake setting and reduced when flashes are reduced. */
    public static void shake(float amount) {
        // Example: with reduced flashes on and a screenShake setting of 1.0, shake(1) adds 0.35
        // trauma.
        float calm = GFConfig.CLIENT.reduceFlashes.get() ? 0.35f : 1f;
        trauma = Math.min(1f, trauma + amount * calm * GFConfig.CLIENT.screenShake.get().floatValue());
    }

    public static void flash(float strength, int durationTicks, int argb) {
        if (GFConfig.CLIENT.reduceFlashes.get()) strength *= 0.4f; // dimmed, never removed
        // A weaker flash never replaces a stronger one that is still fading. An equal or stronger
        // one restarts with its own duration and colour, e.g. strength 0.8 over 10 ticks fades by
        // 0.08 per tick.
        if (strength >= flash) {
            flash = Math.min(1f, strength);
            flashStep = flash / Math.max(1, durationTicks);
            flashColor = argb;
        }
    }

    /** Instant FOV kick, eased back by tick(); added on top of the FOV in applyFov(). */
    public static void punchFov(float degrees) {
        fovPunch = degrees;
    }

    /** Transient vignette swell that decays each tick. */
    public static void vignetteBoost(float strength, int argb) {
        // Strength keeps the largest pending boost, but the colour is always taken from the latest
        // call, even a weaker one.
        boostVignette = Math.max(boostVignette, strength);
        boostColor = argb;
    }

    public static void reset() {
        trauma = 0; traumaPrev = 0; flash = 0; fovPunch = 0; vignette = 0; vignettePrev = 0; boostVignette = 0;
    }

    public static void tick() {
        ticks++;
        traumaPrev = trauma;
        trauma = Math.max(0f, trauma - 0.045f);
        if (flash > 0f) flash = Math.max(0f, flash - flashStep);
        // Example: a 2.5 degree punch is 1.8 after one tick and about 0.48 after five.
        fovPunch *= 0.72f;

        // Vignette target: Ashbloom builds it; boosts compete for strength.
        vignettePrev = vignette;
        float target = 0f, tr = 1f, tg = 0.3f, tb = 0.5f;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            int stacks = AshbloomEffect.stacks(mc.player);
            if (stacks > 0) {
                // Example: 3 stacks give a target of 0.18 + 0.33 = 0.51.
                target = 0.18f + stacks * 0.11f;
                tr = 0.91f;
                tg = 0.2f;
                tb = 0.48f;
            }
        }
        if (boostVignette > 0.01f) {
            // A boost overrides Ashbloom only when stronger, and its RGB then becomes the target
            // tint; it decays by 6% per tick until it drops to 0.01.
            if (boostVignette > target) {
                target = boostVignette;
                tr = ((boostColor >> 16) & 255) / 255f;
                tg = ((boostColor >> 8) & 255) / 255f;
                tb = (boostColor & 255) / 255f;
            }
            boostVignette *= 0.94f;
        }
        // The vignette closes 15% of the gap per tick and the tint 20%, so changes fade in over
        // several ticks instead of snapping.
        vignette += (target - vignette) * 0.15f;
        vr += (tr - vr) * 0.2f;
        vg += (tg - vg) * 0.2f;
        vb += (tb - vb) * 0.2f;
    }

    /**
     * Three sines weighted 0.6, 0.3 and 0.1 keep the result within -1..1; each seed gives one
     * camera axis its own pattern.
     */
    private static float noise(float t, float seed) {
        return Mth.sin(t * 1.93f + seed) * 0.6f + Mth.sin(t * 3.71f + seed * 2.3f) * 0.3f
                + Mth.sin(t * 7.13f + seed * 5.1f) * 0.1f;
    }

    public static void applyCamera(ViewportEvent.ComputeCameraAngles event) {
        float tr = Mth.lerp((float) event.getPartialTick(), traumaPrev, trauma);
        if (tr <= 0.001f) return;
        // Squaring keeps light trauma subtle: trauma 0.5 gives quarter strength, at most about
        // 0.65 degrees of yaw.
        float s = tr * tr;
        float t = ticks + (float) event.getPartialTick();
        event.setYaw(event.getYaw() + noise(t, 1.1f) * 2.6f * s);
        event.setPitch(event.getPitch() + noise(t, 4.7f) * 2.2f * s);
        event.setRoll(event.getRoll() + noise(t, 9.3f) * 2.8f * s);
    }

    public static double applyFov(double fov) {
        return fov + fovPunch;
    }

    public static void renderOverlay(GuiGraphics g, int w, int h, float partial) {
        float v = Mth.lerp(partial, vignettePrev, vignette);
        if (v > 0.01f && GFConfig.CLIENT.vignette.get()) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Alpha is capped at 0.85 so the vignette never fully blacks out the edges.
            g.setColor(vr, vg, vb, Math.min(0.85f, v));
            g.blit(VIGNETTE, 0, 0, 0f, 0f, w, h, w, h);
            g.setColor(1f, 1f, 1f, 1f);
        }
        if (flash > 0.01f) {
            // The flash is not interpolated by partial; full strength maps to alpha 200 of 255, so
            // the screen stays faintly visible.
            int a = Mth.clamp(Math.round(flash * 200f), 0, 255);
            g.fill(0, 0, w, h, a << 24 | (flashColor & 0xFFFFFF));
        }
    }
}
