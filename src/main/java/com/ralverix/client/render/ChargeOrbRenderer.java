/*
 * Draws a charge orb as an animated sprite that faces the camera, with a ten-cell bar floating
 * above it. The style index picks a sprite definition, and rendering stops early if that
 * definition is missing. Push, bob offset and camera rotation build a single pose matrix that both
 * the core quad and the bar cells use, so the bar turns with the sprite. The stack is popped
 * before the base renderer runs.
 */
package com.ralverix.client.render;

import com.ralverix.boss.aide.ChargeOrbEntity;
import com.ralverix.client.sprite.SpriteFx;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.ralverix.network.SpriteId;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/** Charge orb / lantern: a camera-facing animated sprite core plus a segmented bar above it
 *  (amber while charging, violet for health). */
public class ChargeOrbRenderer extends EntityRenderer<ChargeOrbEntity> {
    /**
     * Indexed by the entity's style after clamping, so any style outside 0..1 uses the nearest
     * end.
     */
    private static final SpriteId[] STYLE = { SpriteId.ORB_IDLE, SpriteId.LANTERN_IDLE };
    private static final int SEGMENTS = 10;
    public ChargeOrbRenderer(EntityRendererProvider.Context ctx) { super(ctx); f_114477_ = 0f; }

    @Override public ResourceLocation m_5478_(ChargeOrbEntity e) {
        var d = SpriteFx.defs()[STYLE[Mth.m_14045_(e.style(), 0, STYLE.length - 1)].ordinal()];
        return d != null ? d.tex : GFRenderTypes.TEX_WHITE;
    }

    @Override public void m_7392_(ChargeOrbEntity e, float yaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        var d = SpriteFx.defs()[STYLE[Mth.m_14045_(e.style(), 0, STYLE.length - 1)].ordinal()];
        if (d == null) return;
        float t = e.f_19797_ + partial;
        float bob = Mth.m_14031_(t * 0.12f) * 0.12f;
        // Example: with fill 0.5, mode 0 gives 1 + 0.35 × 0.25 = 1.0875, and any other mode gives
        // 1.06.
        float swell = e.mode() == 0 ? 1f + 0.35f * e.fill() * e.fill() : 1f + 0.12f * e.fill();   // mode 0 swells with fill, ease-in
        // The pulse fades as hurtFlash counts down: hurtFlash 6 with partial 0 gives 1.18.
        float hit = e.hurtFlash > 0 ? 1f + 0.18f * (e.hurtFlash - partial) / 6f : 1f;
        float s = 2.0f * swell * hit;
        ps.m_85836_();
        ps.m_85837_(0, 0.6 + bob, 0);
        ps.m_252781_(f_114476_.m_253208_());
        ps.m_252781_(Axis.f_252436_.m_252977_(180f));
        Matrix4f pose = ps.m_85850_().m_252922_();
        // Converts game ticks to sprite frames: at fps 10 and t = 25, ftick is 12.5, so the frame
        // is 12 modulo the frame count.
        float ftick = t * d.fps / 20f;
        int frame = (int)ftick % d.frames;
        // Half-extents in blocks: the pixel size divided by pixels per block, scaled by s and
        // halved.
        float hw = d.fw / d.ppb * s * 0.5f, hh = d.fh / d.ppb * s * 0.5f;
        // Core: additive or translucent, as the sprite def says.
        VertexConsumer vc = buf.m_6299_(d.additive ? GFRenderTypes.glow(d.tex) : RenderType.m_234338_(d.tex));
        float br = e.hurtFlash > 0 ? 1f : 0.92f + 0.08f * Mth.m_14031_(t * 0.4f);
        SpriteFx.quad(vc, pose, d, frame, 0, 0, 0, hw, hh, br);
        // ── Segmented bar: filled cells amber (charge mode) / violet (health), drained cells dim.
        float fill = e.mode() == 0 ? e.healthFraction() : e.fill();
        boolean charge = e.mode() == 1;
        VertexConsumer bq = buf.m_6299_(RenderType.m_234338_(GFRenderTypes.TEX_WHITE));
        float barY = hh + 0.5f, seg = 0.16f, gap = 0.04f;
        // 10 × 0.16 + 9 × 0.04 = 1.96 wide, so x0 = -0.98 centres the bar on the sprite.
        float total = SEGMENTS * seg + (SEGMENTS - 1) * gap;
        float x0 = -total * 0.5f;
        for (int i = 0; i < SEGMENTS; i++) {
            // A cell lights when its midpoint is at or below the fill: at fill 0.5, cells 0 to 4
            // (midpoints 0.05 to 0.45) are on and cell 5 (0.55) is off.
            float cut = (i + 0.5f) / SEGMENTS;
            boolean on = cut <= fill;
            float fr = !on ? 0.12f : charge ? 1f : 0.76f;
            float fg = !on ? 0.12f : charge ? 0.83f : 0.65f;
            float fb = !on ? 0.12f : charge ? 0.42f : 1f;
            float x = x0 + i * (seg + gap);
            // Each cell is 0.12 tall and sits 0.5 above the sprite's top edge. It uses the same
            // rotated pose, so it also faces the camera.
            Quads.v(bq, pose, x, barY, 0, 0, 1, fr, fg, fb, 1f);
            Quads.v(bq, pose, x, barY + 0.12f, 0, 0, 0, fr, fg, fb, 1f);
            Quads.v(bq, pose, x + seg, barY + 0.12f, 0, 1, 0, fr, fg, fb, 1f);
            Quads.v(bq, pose, x + seg, barY, 0, 1, 1, fr, fg, fb, 1f);
        }
        // Popped first, so the base renderer receives the stack exactly as it was passed in.
        ps.m_85849_();
        super.m_7392_(e, yaw, partial, ps, buf, light);
    }
}
