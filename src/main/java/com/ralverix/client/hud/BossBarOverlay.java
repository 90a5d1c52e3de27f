package com.ralverix.client.hud;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.client.cine.ClientCutscene;
import com.ralverix.config.GFConfig;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * The boss bar. Replaces vanilla's bar for our gods with a single bar in each god's own colours,
 * carrying a delayed-damage "ghost" trail, phase pips beside the name and a poise rule under the bar.
 */
public final class BossBarOverlay {
    /** Height reserved for the bar; the tall one leaves room for Raiko's extra gauge. */
    public static final int HEIGHT = 30;
    public static final int HEIGHT_TALL = 42;

    private BossBarOverlay() {}

    public static int height() {
        // The tall height applies only when the nearest boss is Raiko, matching the separate bar
        // render() hands him to.
        return current() instanceof RaikoEntity ? HEIGHT_TALL : HEIGHT;
    }

    /** Displayed fractions. The ghost trail lingers so a chunk of lost health reads before it vanishes. */
    private static float shown = 1f;
    private static float trail = 1f;
    private static int trailHold;
    private static float visible;
    /**
     * Compared against the boss's m_19879_; when it differs, shown and trail are seeded from the
     * new boss's health rather than sliding from the previous fight's values.
     */
    private static int lastBoss = -1;

    /** The one boss warranting a bar, or null: the nearest live, active one within 72 blocks. */
    public static AbstractGodBoss current() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        AbstractGodBoss best = null;
        // Starts at 72 * 72 = 5184, so a boss is picked only when m_20280_ gives less than that;
        // on a tie the first boss found stays.
        double bestD = 72 * 72;
        for (AbstractGodBoss b : ClientBossAnimators.active()) {
            AbstractGodBoss.State st = b.getState();
            // Dormant and cinematic bosses never get a bar, so a boss mid-cutscene makes this
            // return null.
            if (st == AbstractGodBoss.State.DORMANT || st == AbstractGodBoss.State.CINEMATIC) continue;
            if (!b.m_6084_()) continue;
            double d = b.m_20280_(mc.f_91074_);
            if (d < bestD) { bestD = d; best = b; }
        }
        return best;
    }

    /** Whether vanilla's bar with this id should be hidden because one of the active gods owns it. */
    public static boolean replaces(UUID barId) {
        if (!GFConfig.CLIENT.customBossBar.get()) return false;
        for (AbstractGodBoss b : ClientBossAnimators.active())
            if (b.getBarId().map(barId::equals).orElse(false)) return true;
        return false;
    }

    /** Fades the bar in or out; the fractions only move while there is a boss to show. */
    public static void tick() {
        AbstractGodBoss b = current();
        // Closes 20% of the gap each tick, so from 0 it reads 0.2, 0.36, 0.488. It keeps fading
        // with no boss, but shown and trail stay frozen until one returns.
        visible += ((b != null ? 1f : 0f) - visible) * 0.2f;
        if (b == null) return;

        float hp = b.getHealthFraction();
        if (b.m_19879_() != lastBoss) {
            lastBoss = b.m_19879_();
            shown = hp;
            trail = hp;
        }
        // Ticked whether or not the custom bar is enabled or hidden, so the Raiko gauge stays
        // current for when it is drawn.
        if (b instanceof RaikoEntity r) RaikoBarOverlay.tick(r); // animate whichever bar will be drawn
        // Halves the gap each tick: health 0.5 from 1.0 reads 0.75, 0.625, 0.5625.
        shown += (hp - shown) * 0.5f;
        // The 0.001 margin keeps float noise from counting as damage. A drop from 1.0 to 0.7 holds
        // for 14 ticks, then falls 0.012 a tick for 25 more. After each tick the trail is never
        // below health.
        if (hp < trail - 0.001f) {
            // hold for a beat, then let the trail catch up
            if (trailHold > 0) trailHold--; else trail = Math.max(hp, trail - 0.012f);
        } else {
            trail = hp;
            // Re-armed on every tick without a drop, so the hold counts from the first tick of the
            // next drop.
            trailHold = 14;
        }
    }

    public static void render(GuiGraphics g, float partial, int w, int h) {
        if (!GFConfig.CLIENT.customBossBar.get()) return;
        // hidden while faded out or while a cutscene holds the screen
        if (visible < 0.02f || ClientCutscene.controlling()) return;
        Minecraft mc = Minecraft.m_91087_();
        AbstractGodBoss b = current();
        if (b == null) return;
        if (mc.f_91066_.f_92062_) return;

        // Raiko has a bar of his own, with an extra gauge under it
        if (b instanceof RaikoEntity r) {
            RaikoBarOverlay.render(g, r, w, visible, shown, trail);
            return;
        }

        Font font = mc.f_91062_;
        boolean second = b.getPhase() >= 2;
        // visible 1.0 gives alpha 255 in the top byte, OR-ed onto the RGB colours below. The floor
        // of 5 stays above the font renderer's rule that alpha under 4 means fully opaque.
        int a = Mth.m_14045_(Math.round(visible * 255f), 5, 255) << 24;

        // Half the screen width, capped at 340: a 480-wide screen gives 240, and anything 680 or
        // wider gives 340.
        int barW = Math.min(340, Math.round(w * 0.5f));
        int x0 = (w - barW) / 2;
        int y0 = 22;

        // The livery; the second phase has its own.
        int frame  = second ? 0x8A2A52 : 0x9A7436;
        int fillA  = second ? 0xFF5C98 : 0xFFC25A;
        int fillB  = second ? 0xB81E5E : 0xE0621A;
        int trailCol = second ? 0xFFD0E6 : 0xFFF0CC;

        // --- name plate, with the phase pips ---------------------------------------------------------
        Component name = b.m_5446_();
        g.m_280614_(font, name, (w - font.m_92852_(name)) / 2, y0 - 12,
                a | (second ? 0xFFB6D2 : 0xFFE2B0), true);
        int px = (w + font.m_92852_(name)) / 2 + 8;
        for (int i = 0; i < b.phaseCount(); i++) {
            // Pips before the current phase are dimmed: getPhase() 1 dims none, and 2 dims pip 0
            // only.
            boolean spent = i < b.getPhase() - 1;
            int c = spent ? 0x4A4038 : (second ? 0xFF6AA4 : 0xFFC860);
            g.m_280509_(px + i * 8 + 1, y0 - 11, px + i * 8 + 4, y0 - 5, a | c);
            g.m_280509_(px + i * 8,     y0 - 10, px + i * 8 + 5, y0 - 6, a | c);
        }

        // --- the frame -------------------------------------------------------------------------------
        g.m_280509_(x0 - 2, y0 - 2, x0 + barW + 2, y0 + 7, a | frame);
        g.m_280509_(x0 - 1, y0 - 1, x0 + barW + 1, y0 + 6, a | 0x120C0A);

        // trail (what just left), then the live fill
        int tw = Math.round(barW * Mth.m_14036_(trail, 0, 1));
        int fw = Math.round(barW * Mth.m_14036_(shown, 0, 1));
        if (tw > fw) g.m_280509_(x0 + fw, y0, x0 + tw, y0 + 5, a | trailCol);
        if (fw > 0) {
            g.m_280024_(x0, y0, x0 + fw, y0 + 5, a | fillA, a | fillB);
            // a bright edge along the top of the fill
            g.m_280509_(x0, y0, x0 + fw, y0 + 1, Mth.m_14045_(Math.round(visible * 110), 5, 255) << 24 | 0xFFFFFF);
        }
        // phase marks — two of them
        for (float mark : second ? new float[]{0.60f, 0.30f} : new float[]{0.66f, 0.33f}) {
            int nx = x0 + Math.round(barW * mark);
            g.m_280509_(nx, y0 - 1, nx + 1, y0 + 6, a | frame);
        }

        // --- the poise rule, under the bar -----------------------------------------------------------
        float poise = b.getPoiseFraction();
        int pw = Math.round(barW * 0.5f);
        int pxo = (w - pw) / 2;
        g.m_280509_(pxo, y0 + 9, pxo + pw, y0 + 10, a | 0x2A211C);
        int pf = Math.round(pw * Mth.m_14036_(poise, 0f, 1f));
        // Centred, so the rule shrinks toward the middle from both ends.
        if (pf > 0)
            g.m_280509_(pxo + (pw - pf) / 2, y0 + 9, pxo + (pw + pf) / 2, y0 + 10,
                    a | (poise < 0.3f ? 0xFFFFFF : 0xC8B89A));
    }
}
