package com.ralverix.client.hud;

import com.ralverix.config.GFConfig;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * The impact frame: for a tick or few on a heavy hit, everything already on screen is drawn with its
 * colours inverted. With reduced flashes a vignette pulse stands in for it.
 */
public final class ImpactFrame {
    /**
     * Minimum ticks between accepted triggers.
     */
    private static final int MIN_GAP = 20;

    private ImpactFrame() {}

    private static int left;
    /** Cooldown so two strikes a breath apart don't stack into a string of flashes. */
    private static int sinceLast = MIN_GAP;

    /** Requests 1–3 ticks of inverted frame; ignored within the cooldown or when impact frames are off. */
    public static void trigger(int ticks) {
        if (sinceLast < MIN_GAP || !GFConfig.CLIENT.impactFrames.get()) return;
        sinceLast = 0;
        if (GFConfig.CLIENT.reduceFlashes.get()) {
            ScreenFx.vignetteBoost(0.5f, -1);
            return;
        }
        // Clamped to 1..3: a request of 0 still gives 1 tick, and 10 gives 3.
        left = Math.max(1, Math.min(3, ticks));
    }

    public static boolean active() {
        return left > 0;
    }

    public static void tick() {
        if (left > 0) left--;
        // Stops at MIN_GAP, so the counter never grows past 20 however long it idles.
        if (sinceLast < MIN_GAP) sinceLast++;
    }

    public static void reset() {
        left = 0;
        // Leaves the cooldown spent, so the next trigger is accepted at once.
        sinceLast = MIN_GAP;
    }

    /** Inverts what is on screen: a white quad blended with ONE_MINUS_DST_COLOR over the whole frame. */
    public static void render(GuiGraphics g, int w, int h) {
        if (left <= 0) return;
        g.m_280262_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // Source factor ONE_MINUS_DST_COLOR and destination ZERO make the white quad write 1 -
        // dst, so a red of 0.2 becomes 0.8. Alpha is written as 1.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE_MINUS_DST_COLOR, GlStateManager.DestFactor.ZERO,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        Matrix4f m = g.m_280168_().m_85850_().m_252922_();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        bb.m_252986_(m, 0f, h, 0f).m_85950_(1f, 1f, 1f, 1f).m_5752_();
        bb.m_252986_(m, w, h, 0f).m_85950_(1f, 1f, 1f, 1f).m_5752_();
        bb.m_252986_(m, w, 0f, 0f).m_85950_(1f, 1f, 1f, 1f).m_5752_();
        bb.m_252986_(m, 0f, 0f, 0f).m_85950_(1f, 1f, 1f, 1f).m_5752_();
        BufferUploader.m_231202_(bb.m_231175_());
        // Restored so later draws don't invert too.
        RenderSystem.defaultBlendFunc();
    }
}
