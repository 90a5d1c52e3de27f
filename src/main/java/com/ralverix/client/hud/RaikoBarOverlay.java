package com.ralverix.client.hud;

import com.ralverix.boss.raiko.RaikoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Raiko's own bar: the health line with its trail, a poise rule that shows the ward, and a gauge under it
 * that reads UNREST in the first form and THE SHROUD in the second.
 *
 * <p>The gauge eases toward the god's number and flashes when that number jumps.
 */
public final class RaikoBarOverlay {
    private RaikoBarOverlay() {}

    private static float gauge, gaugeFlash, lastGauge;
    private static int lastId = -1;
    private static boolean lastSecond;

    /** Called from BossBarOverlay.tick while Raiko is the nearest boss, so the gauge only moves when it is on screen. */
    static void tick(RaikoEntity b) {
        boolean second = b.secondForm();
        float want = second ? b.shroud() : b.unrest();
        // A different Raiko or a form change snaps the gauge to the new value. lastGauge is reset
        // as well, so the switch neither animates nor flashes.
        if (b.m_19879_() != lastId || second != lastSecond) {
            lastId = b.m_19879_();
            lastSecond = second;
            gauge = want;
            lastGauge = want;
        }
        // Closes 40% of the gap per tick: 0 toward 1 reads 0.4, 0.64, 0.784.
        gauge += (want - gauge) * 0.4f;
        // flash when the value jumps, not while the gauge eases after it
        if (Math.abs(want - lastGauge) > 0.025f) gaugeFlash = 1f;
        lastGauge = want;
        // Decayed on the tick it is set, so a flash renders at 0.88 first and stays above the 0.02
        // cutoff for 8 ticks.
        gaugeFlash = Math.max(0f, gaugeFlash - 0.12f);
    }

    static void render(GuiGraphics g, RaikoEntity b, int w, float visible, float shown, float trail) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;
        boolean second = b.secondForm();
        boolean last = b.mark(2);
        int a = Mth.m_14045_(Math.round(visible * 255f), 5, 255) << 24;

        int barW = Math.min(340, Math.round(w * 0.5f));
        int x0 = (w - barW) / 2;
        int y0 = 22;

        // His livery, changed for the second form.
        int frame    = second ? 0x7A1636 : 0xB8923E;
        int fillA    = second ? 0xFF7C96 : 0xF4ECFF;
        int fillB    = second ? 0xB01848 : 0x8A5CF0;
        int trailCol = second ? 0xFFD3DD : 0xFFE9B0;

        // --- name plate -----------------------------------------------------------------------------
        Component name = b.m_5446_();
        int nameW = font.m_92852_(name);
        g.m_280614_(font, name, (w - nameW) / 2, y0 - 12,
                a | (second ? 0xFFC0CC : 0xF1E9FF), true);
        if (last) {
            Component mark = Component.m_237115_("hud.ralverix.raiko.final");
            g.m_280614_(font, mark, (w + nameW) / 2 + 8, y0 - 12, a | 0xFF5C7C, true);
        }

        // --- the frame ------------------------------------------------------------------------------
        g.m_280509_(x0 - 2, y0 - 2, x0 + barW + 2, y0 + 7, a | frame);
        g.m_280509_(x0 - 1, y0 - 1, x0 + barW + 1, y0 + 6, a | 0x0E0A12);

        int tw = Math.round(barW * Mth.m_14036_(trail, 0, 1));
        int fw = Math.round(barW * Mth.m_14036_(shown, 0, 1));
        if (tw > fw) g.m_280509_(x0 + fw, y0, x0 + tw, y0 + 5, a | trailCol);
        if (fw > 0) {
            g.m_280024_(x0, y0, x0 + fw, y0 + 5, a | fillA, a | fillB);
            g.m_280509_(x0, y0, x0 + fw, y0 + 1, Mth.m_14045_(Math.round(visible * 110), 5, 255) << 24 | 0xFFFFFF);
        }

        // Two marks at 70% and 45%, and a taller red line at a quarter.
        for (float m : new float[]{0.70f, 0.45f}) {
            int nx = x0 + Math.round(barW * m);
            g.m_280509_(nx, y0 - 1, nx + 1, y0 + 6, a | frame);
        }
        // Reaches one pixel past the frame above and below, so it stands out from the two marks.
        int lx = x0 + Math.round(barW * 0.25f);
        g.m_280509_(lx, y0 - 3, lx + 1, y0 + 8, a | 0xFF5C7C);

        // --- the poise rule --------------------------------------------------------------------------
        float poise = b.getPoiseFraction();
        boolean ward = b.mark(1);
        int pw = Math.round(barW * 0.5f);
        int pxo = (w - pw) / 2;
        g.m_280509_(pxo, y0 + 9, pxo + pw, y0 + 10, a | 0x241C2C);
        int pf = Math.round(pw * Mth.m_14036_(poise, 0f, 1f));
        if (pf > 0) {
            // the rule goes white while the ward holds
            g.m_280509_(pxo + (pw - pf) / 2, y0 + 9, pxo + (pw + pf) / 2, y0 + 10,
                    a | (ward ? 0xFFFFFF : poise < 0.34f ? 0xFFD36A : 0xC8B8E0));
        }
        if (ward) {
            // These brackets show the ward even when poise is empty and no fill is drawn.
            g.m_280509_(pxo - 4, y0 + 8, pxo - 2, y0 + 11, a | 0xFFFFFF);
            g.m_280509_(pxo + pw + 2, y0 + 8, pxo + pw + 4, y0 + 11, a | 0xFFFFFF);
        }

        // --- the gauge ------------------------------------------------------------------------------
        int gw = Math.round(barW * 0.72f);
        int gx = (w - gw) / 2;
        int gy = y0 + 14;
        float v = Mth.m_14036_(gauge, 0f, 1f);

        int gFrame = second ? 0xB01848 : 0x8A6A2A;
        g.m_280509_(gx - 1, gy - 1, gx + gw + 1, gy + 4, a | gFrame);
        g.m_280509_(gx, gy, gx + gw, gy + 3, a | 0x0E0A12);

        int gf = Math.round(gw * v);
        if (gf > 0) {
            if (second) {
                g.m_280024_(gx, gy, gx + gf, gy + 3, a | 0xFFD3DD, a | 0xFF5C7C);
            } else {
                // amber -> red as the gauge fills
                int r = 255, gr = Math.round(Mth.m_14179_(v, 0xD3, 0x4A)), bl = Math.round(Mth.m_14179_(v, 0x6A, 0x2E));
                g.m_280509_(gx, gy, gx + gf, gy + 3, a | (r << 16) | (gr << 8) | bl);
            }
        }
        if (gaugeFlash > 0.02f) {
            // Scaled by visible too, so the flash fades out with the bar.
            g.m_280509_(gx, gy, gx + gw, gy + 3, Mth.m_14045_(Math.round(gaugeFlash * visible * 150), 4, 255) << 24 | 0xFFFFFF);
        }
        // four ticks splitting the first-form gauge into fifths
        if (!second) {
            for (int k = 1; k < 5; k++) {
                // Integer maths: gw 245 puts the ticks at 49, 98, 147 and 196 past gx.
                int tx = gx + gw * k / 5;
                g.m_280509_(tx, gy, tx + 1, gy + 3, a | 0x3A2C14);
            }
        }

        Component label = Component.m_237115_(second ? "hud.ralverix.raiko.shroud" : "hud.ralverix.raiko.unrest");
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.75f, 0.75f, 1f);
        // Coordinates are given in the 0.75-scaled space, hence the division: gy + 6 = 42 becomes
        // 56. The x term centres the label using half its scaled width, 0.375 of the unscaled
        // width.
        int ly = Math.round((gy + 6) / 0.75f);
        g.m_280614_(font, label, Math.round((w / 2f - font.m_92852_(label) * 0.375f) / 0.75f), ly,
                a | (second ? 0xFF9CB0 : 0xD8C088), true);
        g.m_280168_().m_85849_();
    }
}
