package com.ralverix.client.render;

import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.client.Perf;
import com.ralverix.client.anim.BossAnimator;
import com.ralverix.client.anim.ClientBossAnimators;
import com.ralverix.client.anim.RigRenderer;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Common boss renderer: draws the rigged model posed by {@link BossAnimator}, plus afterimage ghosts
 * and a weapon trail. Subclasses supply textures and god-specific overlays.
 */
public abstract class GodBossRenderer<T extends AbstractGodBoss> extends EntityRenderer<T> {

    protected GodBossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Default value for f_114477_; subclasses may set their own after calling super, as
        // RaikoRenderer does with 0.6.
        this.f_114477_ = 0.7f;
    }

    /** Base albedo for the current form. */
    protected abstract ResourceLocation baseTexture(T entity, float form);

    /** Emissive glow map for the current form. */
    protected abstract ResourceLocation glowTexture(T entity, float form);

    /** ARGB accent for the trail. */
    protected int accentColor(T entity, float form) {
        // Uses the same 0.5 form threshold as the subclasses' texture swap, so the trail color
        // changes together with the textures.
        return form >= 0.5f ? 0xFFE83A7A : 0xFFFF8A2B;
    }

    /**
     * God-specific overlay after the base body pass.
     * Called with the body's rotation and rig scale already applied.
     */
    protected void renderExtras(T entity, BossAnimator anim, float partial, PoseStack pose,
                                MultiBufferSource buf, int light, float form) {
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return baseTexture(entity, entity.getForm());
    }

    // Bosses are never frustum-culled.
    @Override
    public boolean m_5523_(T entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose,
                        MultiBufferSource buf, int light) {
        // Hidden by the server: no body, no ghosts, no trail.
        if (entity.hasFlag(128)) return;
        // Timing starts after the hidden check, so a hidden boss records nothing in Perf.
        long t0 = System.nanoTime();
        BossAnimator anim = ClientBossAnimators.get(entity);
        anim.setupFrame(entity, partialTick);

        float form = anim.formAt(partialTick);
        // Example: modelScale() of 24 gives s = 1.5, and a modelScale() of 16 leaves the rig
        // unscaled.
        float s = entity.modelScale() / 16f; // px rig -> blocks
        int group = anim.groupMask(entity);
        boolean invuln = entity.hasFlag(32);
        float fade = anim.scalar("fade", 1f);
        // Any fade below 0.999 also selects the translucent base type below, so a partial fade is
        // never drawn with the other type.
        boolean transl = entity.hasFlag(64) || fade < 0.999f;
        // Invulnerability replaces fade with a fixed 0.4; otherwise fade is clamped to 0..1 so an
        // overshooting animator scalar cannot push alpha out of range.
        float cloakAlpha = invuln ? 0.4f : Mth.m_14036_(fade, 0f, 1f);
        int accent = accentColor(entity, form);

        // -- Afterimages: fading copies of the body at their captured position.
        // Additive glow pass; placed in world space before the body transform.
        for (BossAnimator.Ghost g : anim.ghosts) {
            if (!g.alive) continue;
            // Linear age fraction: 1 at birth, 0 at birth + life. Example: age 0.3 with life 0.6
            // gives a = 0.5.
            float a = 1f - (anim.clock - g.birth) / g.life;
            if (a <= 0f) continue;
            // Each ghost gets its own push and pop, so its translation, yaw and scale never reach
            // the body pass.
            pose.m_85836_();
            // Placed at its captured position minus anim.rx/ry/rz and turned by its own captured
            // yaw, not the body's.
            pose.m_85837_(g.x - anim.rx, g.y - anim.ry, g.z - anim.rz);
            pose.m_252781_(Axis.f_252436_.m_252977_(-g.yaw));
            pose.m_85841_(s, s, s);
            VertexConsumer gv = buf.m_6299_(GFRenderTypes.glow(baseTexture(entity, form)));
            // Squared falloff makes ghosts fade faster toward the end. Example: a = 0.5 gives
            // alpha 0.5 * 0.5 * 0.55 = 0.1375.
            float ga = a * a * 0.55f;
            RigRenderer.render(pose.m_85850_(), gv, anim.model, g.mats, group, 0, 15728880,
                    OverlayTexture.f_118083_, Quads.r(g.color), Quads.g(g.color), Quads.b(g.color), ga);
            pose.m_85849_();
        }

        // Body transforms are popped again before the trail, so the trail is built without the
        // body yaw and rig scale.
        pose.m_85836_();
        // Body faces the interpolated yaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(-anim.ryaw));
        pose.m_85841_(s, s, s);

        ResourceLocation tex = baseTexture(entity, form);
        // An invulnerable body skips the base, emissive, tell and renderExtras passes entirely.
        if (invuln) {
            // Body draws as a translucent tinted glow.
            VertexConsumer v = buf.m_6299_(GFRenderTypes.glow(tex));
            RigRenderer.render(pose.m_85850_(), v, anim.model, anim.solver.mats, group, 0,
                    15728880, OverlayTexture.f_118083_, 1f, 0.75f, 0.4f, cloakAlpha);
        } else {
            RenderType baseType = transl ? RenderType.m_110473_(tex)
                    : RenderType.m_110458_(tex);
            VertexConsumer solid = buf.m_6299_(baseType);
            RigRenderer.render(pose.m_85850_(), solid, anim.model, anim.solver.mats, group, 0,
                    light, OverlayTexture.f_118083_, 1f, 1f, 1f, cloakAlpha);

            // Emissive glow map scaled by the animator's glow scalar, with a slow pulse.
            float glow = Mth.m_14036_(anim.scalar("glow", 1f), 0f, 3f) * cloakAlpha;
            float pulse = 0.88f + 0.12f * Mth.m_14031_(anim.clock * 3.1f);
            VertexConsumer emit = buf.m_6299_(RenderType.m_110488_(glowTexture(entity, form)));
            // Color channels are capped at 1, so glow above 1 only shows through the additive
            // pass. The pulse keeps between 0.76 and 1.0. Example: glow 2 with pulse 0.9 still
            // gives e = 1.
            float e = Math.min(1f, glow * pulse);
            RigRenderer.render(pose.m_85850_(), emit, anim.model, anim.solver.mats, group, 1,
                    15728880, OverlayTexture.f_118083_, e, e, e, 1f);
            if (glow > 1.05f) { // boosted glow: additive pass stacked on the eyes pass
                // Only the excess over 1 is added, capped at 1. Example: glow 1.4 gives b = 0.4,
                // and glow 2 or more gives full strength. The 1.05 threshold keeps tiny overshoots
                // from adding a pass.
                float b = Math.min(1f, glow - 1.0f);
                VertexConsumer add = buf.m_6299_(GFRenderTypes.glow(glowTexture(entity, form)));
                RigRenderer.render(pose.m_85850_(), add, anim.model, anim.solver.mats, group, 1,
                        15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, b);
            }

            // Telegraph tell: additive body tint in the tell's color.
            if (anim.tell > 0.01f) {
                // tellType 1 and 2 each pick their own tint; every other value falls back to the
                // third.
                int tc = anim.tellType == 1 ? 0xFFFF2A1A : (anim.tellType == 2 ? 0xFFFFF4DC : 0xFFFFD27A);
                VertexConsumer tv = buf.m_6299_(GFRenderTypes.glow(tex));
                RigRenderer.render(pose.m_85850_(), tv, anim.model, anim.solver.mats, group, 0,
                        15728880, OverlayTexture.f_118083_,
                        Quads.r(tc), Quads.g(tc), Quads.b(tc), anim.tell * 0.85f);
            }

            // Called inside the body push, so overlays inherit the body yaw and rig scale; a
            // subclass that wants block units has to undo the scale itself.
            renderExtras(entity, anim, partialTick, pose, buf, light, form);
        }
        pose.m_85849_();

        renderTrail(anim, pose, buf, accent);
        Perf.addBoss(System.nanoTime() - t0);
        // The parent render runs last and outside the Perf measurement.
        super.m_7392_(entity, entityYaw, partialTick, pose, buf, light);
    }

    /**
     * Weapon trail ribbon between the captured base and tip samples, fading with age.
     */
    private void renderTrail(BossAnimator anim, PoseStack pose, MultiBufferSource buf, int color) {
        BossAnimator.Trail tr = anim.trail;
        // A segment needs two samples; with fewer, nothing is drawn.
        if (tr.count < 2) return;
        VertexConsumer v = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_TRAIL));
        Matrix4f m = pose.m_85850_().m_252922_();
        float r = Quads.r(color), g = Quads.g(color), b = Quads.b(color);
        float now = anim.clock;
        for (int i = 0; i < tr.count - 1; i++) {
            int ia = tr.index(i), ib = tr.index(i + 1);
            // Samples fade linearly over 0.24 clock units. Example: a sample 0.06 old gives fa =
            // 0.75.
            float fa = 1f - (now - tr.birth[ia]) / 0.24f;
            float fb = 1f - (now - tr.birth[ib]) / 0.24f;
            if (fa <= 0f) break; // later segments only fade further; nothing visible beyond here
            // Clamped so the far edge of the last visible segment ends at zero alpha instead of
            // going negative.
            if (fb < 0f) fb = 0f;
            if (tr.birth[ia] - tr.birth[ib] > 0.12f) continue; // gap in capture: draw nothing
            int a0 = ia * 3, a1 = ib * 3; // tip/base buffers are indexed by ring slot like tr.birth
            // U along the ribbon comes from age alone and is taken before the weights are applied,
            // so weighting changes alpha but not where the texture falls.
            float va = 1f - fa, vb = 1f - fb;
            fa *= tr.weight[ia]; fb *= tr.weight[ib];
            // Squared alpha. Example: fa 0.75 with weight 1 gives 0.5625.
            float ta = fa * fa, tb = fb * fb;
            // The base edge takes V = 1 and the tip edge V = 0; vertices go base-a, tip-a, tip-b,
            // base-b, giving one quad per segment.
            Quads.v(v, m, (float) (tr.base[a0] - anim.rx), (float) (tr.base[a0 + 1] - anim.ry), (float) (tr.base[a0 + 2] - anim.rz),
                    va, 1.0f, r, g, b, ta);
            Quads.v(v, m, (float) (tr.tip[a0] - anim.rx), (float) (tr.tip[a0 + 1] - anim.ry), (float) (tr.tip[a0 + 2] - anim.rz),
                    va, 0.0f, r, g, b, ta);
            Quads.v(v, m, (float) (tr.tip[a1] - anim.rx), (float) (tr.tip[a1 + 1] - anim.ry), (float) (tr.tip[a1 + 2] - anim.rz),
                    vb, 0.0f, r, g, b, tb);
            Quads.v(v, m, (float) (tr.base[a1] - anim.rx), (float) (tr.base[a1 + 1] - anim.ry), (float) (tr.base[a1 + 2] - anim.rz),
                    vb, 1.0f, r, g, b, tb);
        }
    }
}
