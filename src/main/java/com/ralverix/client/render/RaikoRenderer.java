package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.client.anim.BossAnimator;
import com.ralverix.client.sprite.SpriteFx;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.ralverix.config.GFConfig;
import com.ralverix.network.SpriteId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class RaikoRenderer extends GodBossRenderer<RaikoEntity> {
    private static final ResourceLocation TEX_1 = Ralverix.id("textures/entity/raiko/raiko.png");
    private static final ResourceLocation GLOW_1 = Ralverix.id("textures/entity/raiko/raiko_glow.png");
    private static final ResourceLocation TEX_2 = Ralverix.id("textures/entity/raiko/raiko_alt.png");
    private static final ResourceLocation GLOW_2 = Ralverix.id("textures/entity/raiko/raiko_alt_glow.png");

    public static final int COL_THUNDER = 0xFFC3A6FF;
    public static final int COL_STORM = 0xFFFF5C7C;   // second form

    public RaikoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.6f;
    }

    @Override protected ResourceLocation baseTexture(RaikoEntity e, float form) { return form >= 0.5f ? TEX_2 : TEX_1; }
    @Override protected ResourceLocation glowTexture(RaikoEntity e, float form) { return form >= 0.5f ? GLOW_2 : GLOW_1; }
    @Override protected int accentColor(RaikoEntity e, float form) { return form >= 0.5f ? COL_STORM : COL_THUNDER; }

    /**
     * Shroud: a tiered sprite shell around the boss, drawn in the second form while the shroud mark
     * is set. It spins over time and brightens with shroud() and when hit.
     */
    @Override
    protected void renderExtras(RaikoEntity e, BossAnimator anim, float partial, PoseStack pose,
                                MultiBufferSource buf, int light, float form) {
        if (form < 0.5f || !e.mark(4)) return;
        // defs() is indexed by SpriteId ordinal, so its order has to match the enum.
        SpriteFx.Def d = SpriteFx.defs()[SpriteId.SHROUD_WEAVE.ordinal()];
        if (d == null) return; // sprite not available -> shroud skipped
        float s = e.modelScale() / 16f;
        float time = e.f_19797_ + partial;
        pose.m_85836_();
        // Undoes the rig scale applied by the body pass, so the ring radii and heights below are
        // in blocks.
        pose.m_85841_(1f / s, 1f / s, 1f / s);
        // Adding anim.ryaw cancels the body's -ryaw turn, leaving only the time-driven spin of 1.4
        // per unit of time.
        pose.m_252781_(Axis.f_252436_.m_252977_(anim.ryaw + time * 1.4f));
        boolean vanilla = GFConfig.CLIENT.vanillaSpriteTypes();
        RenderType type =
                vanilla ? RenderType.m_110488_(d.tex) : GFRenderTypes.glow(d.tex);
        VertexConsumer v = buf.m_6299_(type);
        Matrix4f m = pose.m_85850_().m_252922_();
        // Example: fps 10 and time 45 give frame 22, and 22 % 16 = 6 on a 16-frame sheet; with 4
        // columns that is column 2, row 1.
        int frame = (int) (time * d.fps / 20f) % d.frames;
        float fu = (frame % d.cols) / (float) d.cols, fv = (frame / d.cols) / (float) d.rows;
        float du = 1f / d.cols, dv = 1f / d.rows;
        float struck = e.f_20916_ > 0 ? e.f_20916_ / 10f : 0f; // hit-reactive brightening
        // Capped at 1. Example: shroud() 1 with no hit gives 0.22 + 0.33 = 0.55.
        float bright = Math.min(1f, 0.22f + 0.33f * e.shroud() + 0.5f * struck);
        // Tiers map ground-to-crown onto the frame's V range (ground at the bottom of the frame);
        // U repeats every four segments.
        for (int t = 0; t < 3; t++) {
            // Reads index t + 1, so each ring array needs four entries for the three tiers.
            float r0 = SHROUD_RADIUS[t], r1 = SHROUD_RADIUS[t + 1];
            float y0 = SHROUD_HEIGHT[t], y1 = SHROUD_HEIGHT[t + 1];
            float b0 = bright * SHROUD_GLOW[t], b1 = bright * SHROUD_GLOW[t + 1];
            // Example: tier 0 spans V from fv + dv up to fv + dv * 2/3; tier 2 ends at fv.
            float v0 = fv + dv * (1f - t / 3f), v1 = fv + dv * (1f - (t + 1) / 3f);
            for (int i = 0; i < 12; i++) { // 12 segments of 30 degrees
                float a0 = i * 6.2831855f / 12f, a1 = (i + 1) * 6.2831855f / 12f;
                float c0 = Mth.m_14089_(a0), s0 = Mth.m_14031_(a0), c1 = Mth.m_14089_(a1), s1 = Mth.m_14031_(a1);
                // Each segment takes a quarter of the frame width, so the 12 segments repeat the
                // frame three times around.
                float u0 = fu + du * (((i % 4) / 4f)), u1 = u0 + du / 4f;
                Quads.v(v, m, c0 * r0, y0, s0 * r0, u0, v0, b0, b0, b0, 1f);
                Quads.v(v, m, c0 * r1, y1, s0 * r1, u0, v1, b1, b1, b1, 1f);
                Quads.v(v, m, c1 * r1, y1, s1 * r1, u1, v1, b1, b1, b1, 1f);
                Quads.v(v, m, c1 * r0, y0, s1 * r0, u1, v0, b0, b0, b0, 1f);
                if (vanilla) { // same quad with reversed winding, so the shell also shows from inside
                    Quads.v(v, m, c0 * r0, y0, s0 * r0, u0, v0, b0, b0, b0, 1f);
                    Quads.v(v, m, c1 * r0, y0, s1 * r0, u1, v0, b0, b0, b0, 1f);
                    Quads.v(v, m, c1 * r1, y1, s1 * r1, u1, v1, b1, b1, b1, 1f);
                    Quads.v(v, m, c0 * r1, y1, s0 * r1, u0, v1, b1, b1, b1, 1f);
                }
            }
        }
        pose.m_85849_();
    }

    // Shell rings from ground to crown: radius and height in blocks.
    private static final float[] SHROUD_RADIUS = {2.1f, 1.85f, 1.5f, 1.1f};
    private static final float[] SHROUD_HEIGHT = {0.05f, 1.6f, 3.2f, 4.8f};
    /** Per-ring brightness, faint at the ground and fading out at the crown. */
    private static final float[] SHROUD_GLOW = {0.15f, 1.0f, 0.8f, 0.0f};
    private static final int SHROUD_SEGS = 12;
}
