/*
 * Keeps three timed text slots (dialogue, a title card with optional subtitle, and a hint) as
 * shared static state and draws them with the cutscene's screen layers. Each setter replaces its
 * slot, restarts its age and raises the lifetime to a floor. tick must run once per game tick for
 * the slots to age and expire. render then draws in fixed order: screen effects, fade, letterbox,
 * dialogue, title, hint and skip prompt. Alpha for each slot comes from envelope, fed the age plus
 * the partial tick.
 */
package com.ralverix.client.hud;

import com.ralverix.client.cine.ClientCutscene;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Everything a cutscene puts over the screen: screen effects, the fade, the letterbox, printed dialogue,
 * title cards, hints and the skip prompt.
 */
public final class CineOverlay {
    private CineOverlay() {}

    // --- lines currently on screen --------------------------------------------------------------------
    private static Component dialogue;
    /**
     * Age counts ticks since the slot was set; tick clears the slot once age reaches life.
     */
    private static int dialogueAge, dialogueLife;

    private static Component title, subtitle;
    private static int titleAge, titleLife, titleStyle;

    private static Component hint;
    private static int hintAge, hintLife;

    /**
     * Replaces any dialogue on screen; a request shorter than 20 ticks still lasts 20.
     */
    public static void say(String key, int ticks) {
        dialogue = Component.m_237115_(key);
        dialogueAge = 0;
        dialogueLife = Math.max(20, ticks);
    }

    /**
     * An empty subtitle key leaves no subtitle; life is at least 40 ticks; style 1 to 4 picks
     * colours in render, any other value the default pair.
     */
    public static void title(String titleKey, String subtitleKey, int style, int ticks) {
        title = Component.m_237115_(titleKey);
        subtitle = subtitleKey.isEmpty() ? null : Component.m_237115_(subtitleKey);
        titleAge = 0;
        titleLife = Math.max(40, ticks);
        titleStyle = style;
    }

    /** Advisory text low on the screen, shown only while no cutscene holds the camera. */
    public static void hint(Component text, int ticks) {
        hint = text;
        hintAge = 0;
        hintLife = Math.max(20, ticks);
    }

    /**
     * Only the components are cleared; ages and lives are reset by the next setter call.
     */
    public static void reset() {
        dialogue = null;
        title = null;
        hint = null;
    }

    public static void tick() {
        // Pre-increment means a slot set with life 20 is cleared on the 20th tick after it was
        // set.
        if (dialogue != null && ++dialogueAge >= dialogueLife) dialogue = null;
        if (title != null    && ++titleAge    >= titleLife)    title = null;
        if (hint != null     && ++hintAge     >= hintLife)     hint = null;
    }

    /** Linear fade-in over {@code in} ticks, hold, then linear fade-out over the last {@code out} ticks. */
    private static float envelope(float age, float life, float in, float out) {
        // With life 60, in 8, out 12: age 4 gives 0.5, ages 8 to 48 give 1, age 54 gives 0.5, and
        // age 60 or more gives 0.
        if (age < in) return age / in;
        if (age > life - out) return Math.max(0f, (life - age) / out);
        return 1f;
    }

    private static int withAlpha(int rgb, float alpha) {
        int a = Mth.m_14045_(Math.round(alpha * 255f), 0, 255);
        // Alpha is clamped to 0..255 and then floored at 0x05, so alpha 0 still yields 0x05 and
        // 0.5 yields 0x80.
        return (Math.max(a, 0x05) << 24) | (rgb & 0x00FFFFFF);
    }

    public static void render(GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // With the options flag f_92062_ set, nothing is drawn unless a cutscene controls the
        // screen.
        if (mc.f_91066_.f_92062_ && !ClientCutscene.controlling()) return;
        Font font = mc.f_91062_;

        // --- screen effects, under everything else ----------------------------------------------------
        ScreenFx.renderOverlay(g, w, h, partial);

        // --- the fade, under everything but the letterbox --------------------------------------------
        float fade = ClientCutscene.fade();
        // A fade of 0.5 fills the screen with black at alpha 128.
        if (fade > 0.01f) g.m_280509_(0, 0, w, h, Mth.m_14045_(Math.round(fade * 255f), 0, 255) << 24);

        // --- letterbox --------------------------------------------------------------------------------
        float bars = ClientCutscene.bars(partial);
        // With h 480 and bars fully in, each bar is round(55.2), 55 pixels tall.
        int barH = Math.round(h * 0.115f * bars);
        if (barH > 0) {
            g.m_280509_(0, 0, w, barH, 0xFF000000);
            g.m_280509_(0, h - barH, w, h, 0xFF000000);
        }

        // --- dialogue, above the letterbox so it never clips into a bar ------------------------------
        if (dialogue != null) {
            float a = envelope(dialogueAge + partial, dialogueLife, 8, 12);
            if (a > 0.02f) {
                List<FormattedCharSequence> lines = font.m_92923_(dialogue, Math.min(w - 80, 420));
                // Dialogue is placed above the full bar height even while bars slide in, so it
                // does not move; h 480 with two lines gives y 480 - 55 - 14 - 22 = 389.
                int y = h - Math.max(barH, Math.round(h * 0.115f)) - 14 - lines.size() * 11;
                for (FormattedCharSequence line : lines) {
                    int lw = font.m_92724_(line);
                    // soft shadow rather than a box
                    g.m_280649_(font, line, (w - lw) / 2, y, withAlpha(0xFFF2DC, a), true);
                    y += 11;
                }
            }
        }

        // --- the title card ---------------------------------------------------------------------------
        if (title != null) {
            float age = titleAge + partial;
            float a = envelope(age, titleLife, 18, 26);
            if (a > 0.02f) {
                // text and underline colours picked by the title style
                int main = titleStyle == 1 ? 0xFF9AC0 : titleStyle == 2 ? 0xFFF0C8
                         : titleStyle == 3 ? 0xF1E9FF : titleStyle == 4 ? 0xFFC0CC : 0xFFD48A;
                int line = titleStyle == 1 ? 0xE83A7A : titleStyle == 2 ? 0xFFE9B0
                         : titleStyle == 3 ? 0xC3A6FF : titleStyle == 4 ? 0xFF5C7C : 0xFF8A2B;
                // Scale rises linearly from 2.6 to 2.85 over the title's life.
                float scale = 2.6f + 0.25f * Math.min(1f, age / titleLife); // a slow push-in
                int cy = Math.round(h * 0.36f);

                g.m_280168_().m_85836_();
                // Drawing at the translated, scaled origin means x = -tw/2 centres the title on
                // the screen.
                g.m_280168_().m_252880_(w / 2f, cy, 0);
                g.m_280168_().m_85841_(scale, scale, 1f);
                int tw = font.m_92852_(title);
                g.m_280614_(font, title, -tw / 2, -4, withAlpha(main, a), true);
                g.m_280168_().m_85849_();

                // a stroke under the name that grows out from the centre
                float grow = Mth.m_14036_(age / 24f, 0f, 1f);
                // Ease-out: a linear 0.5 becomes 0.75, so the stroke opens fast and slows at full
                // width.
                grow = 1f - (1f - grow) * (1f - grow); // eased out
                // The half width tracks the scaled title width but never exceeds 30 percent of the
                // screen.
                int half = Math.round(Math.min(w * 0.3f, tw * scale * 0.62f) * grow);
                // Offsets the stroke below the scaled glyphs: at scale 2.6 it lies 15 pixels below
                // the centre line.
                int ly = cy + Math.round(9f * scale / 2.6f) + 6;
                g.m_280509_(w / 2 - half, ly, w / 2 + half, ly + 1, withAlpha(line, a * 0.9f));
                g.m_280509_(w / 2 - half / 3, ly + 2, w / 2 + half / 3, ly + 3, withAlpha(line, a * 0.5f));

                if (subtitle != null) {
                    // The subtitle starts appearing at age 14 and reaches the title's alpha at age
                    // 30.
                    float sa = a * Mth.m_14036_((age - 14) / 16f, 0f, 1f);
                    if (sa > 0.02f) {
                        g.m_280168_().m_85836_();
                        g.m_280168_().m_252880_(w / 2f, ly + 9, 0);
                        g.m_280168_().m_85841_(1.25f, 1.25f, 1f);
                        g.m_280614_(font, subtitle, -font.m_92852_(subtitle) / 2, 0, withAlpha(0xE8DCCB, sa), true);
                        g.m_280168_().m_85849_();
                    }
                }
            }
        }

        // --- the hint, only while no cutscene holds the screen ----------------------------------------
        if (hint != null && !ClientCutscene.controlling()) {
            float a = envelope(hintAge + partial, hintLife, 10, 20);
            if (a > 0.02f) {
                int hw = font.m_92852_(hint);
                int y = Math.round(h * 0.72f);
                // The backing box is drawn at 45 percent of the text alpha.
                g.m_280509_((w - hw) / 2 - 6, y - 4, (w + hw) / 2 + 6, y + 12, withAlpha(0, a * 0.45f));
                g.m_280614_(font, hint, (w - hw) / 2, y, withAlpha(0xFFE9B0, a), false);
            }
        }

        // --- skip prompt, while a cutscene holds the screen -------------------------------------------
        if (ClientCutscene.controlling() && bars > 0.5f) {
            // As skip progress goes from 0 to 1, the prompt's alpha rises from 0.45 to 0.95 and an
            // underline grows to the prompt's full width.
            float prog = ClientCutscene.skipProgress();
            Component skip = Component.m_237110_("hud.ralverix.skip",
                    mc.f_91066_.f_92089_.m_90863_());
            int sw = font.m_92852_(skip);
            int x = w - sw - 14;
            // The prompt sits inside the bottom bar, at least 12 pixels above its base.
            int y = h - Math.max(12, barH / 2) - 4;
            g.m_280614_(font, skip, x, y, withAlpha(0xB0A89C, 0.45f + 0.5f * prog), false);
            if (prog > 0f) g.m_280509_(x, y + 10, x + Math.round(sw * prog), y + 11, 0xFFFFD27A);
            // vote count when more than one viewer has to agree to skip
            if (ClientCutscene.skipNeeded > 1) {
                // The vote count goes left of the prompt, separated by 6 pixels.
                String votes = ClientCutscene.skipVotes + "/" + ClientCutscene.skipNeeded;
                g.m_280056_(font, votes, x - font.m_92895_(votes) - 6, y, 0x99B0A89C, false);
            }
        }
    }
}
