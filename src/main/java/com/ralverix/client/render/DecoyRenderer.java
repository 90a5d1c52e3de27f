package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.boss.aide.DecoyEntity;
import com.ralverix.client.anim.RigModel;
import com.ralverix.client.anim.RigRenderer;
import com.ralverix.client.vfx.GFRenderTypes;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Decoy renderer — draws the named rig's own model, animated by its idle clip and the clip chosen by
 *  the entity's {@code clipId}: a translucent base, a full-bright glow layer and an additive violet rim.
 *  Rig + model + solver are cached per rig name. */
public class DecoyRenderer extends EntityRenderer<DecoyEntity> {
    /** Per-rig client cache: the model, a solver, a pose and the textures. */
    private static final class RigSet {
        Rig rig; RigModel model; PoseSolver solver; Pose pose;
        ResourceLocation tex, glow;
    }
    /** Clip-restart bookkeeping per decoy (clip switches reset their own phase). */
    private static final class Anim { int seq = -1; float start; }
    /**
     * Keyed by rig name and never cleared. Every decoy of one rig shares a solver and pose, which
     * are overwritten on each render, so solve and draw must stay in the same call.
     */
    private final Map<String, RigSet> rigs = new HashMap<>();
    /**
     * Weak keys let an entry go once its decoy is no longer referenced.
     */
    private final Map<DecoyEntity, Anim> anims = new WeakHashMap<>();

    public DecoyRenderer(EntityRendererProvider.Context ctx) { super(ctx); f_114477_ = 0.4f; }

    private RigSet rig(String name) {
        return rigs.computeIfAbsent(name, n -> {
        RigSet s = new RigSet();
        s.rig = Rig.get(n);
        s.model = RigModel.get(n);
        s.solver = new PoseSolver(s.rig.skeleton);
        s.pose = new Pose(s.rig.skeleton.count);
        s.tex = Ralverix.id("textures/entity/" + n + "/" + n + ".png");
        s.glow = Ralverix.id("textures/entity/" + n + "/" + n + "_glow.png");
        return s;
        });
    }

    @Override public ResourceLocation m_5478_(DecoyEntity e) {
        // An empty rig name reports the "maelthia" texture, but render() draws nothing for it.
        return rig(e.rigName().isEmpty() ? "maelthia" : e.rigName()).tex;
    }

    @Override public void m_7392_(DecoyEntity e, float entityYaw, float partial, PoseStack ps, MultiBufferSource buf, int light) {
        // Returns before super, so nothing at all is drawn for an empty rig name.
        if (e.rigName().isEmpty()) return;
        RigSet s = rig(e.rigName());
        // Idle whenever no one-shot is playing; a changed clipSeq restarts the phase so a repeat
        // strike re-triggers cleanly.
        float age = e.f_19797_ + partial;
        Anim a = anims.computeIfAbsent(e, k -> new Anim());
        if (a.seq != e.clipSeq()) { a.seq = e.clipSeq(); a.start = age; }
        // The shared pose is reset before sampling, or the last decoy drawn would leak into this
        // one.
        s.pose.identity(1f);
        Clip idle = s.rig.clip(e.idleClip());
        idle.sample(idle.wrap(age / 20f), s.pose);
        int cid = e.clipId();
        if (cid >= 0) {
            Clip c = s.rig.clip(cid);
            float t = (age - a.start) / 20f;                 // one-shot — once phase > length, idle shows
            // The pose is reset again so the one-shot replaces idle rather than stacking on it. A
            // 1.5 s clip restarted at age 100 plays until age 130.
            if (t <= c.length) { s.pose.identity(1f); c.sample(t, s.pose); }
        }
        s.solver.solve(s.pose);
        float yaw = Mth.m_14189_(partial, e.f_19859_, e.m_146908_());
        float sc = e.modelScale() / 16f;
        // Materialise in from a low, squashed height; settle to full scale over 8 ticks.
        float appear = Mth.m_14036_(age / 8f, 0f, 1f);
        // Alpha runs from 0.70 to 0.86 once appeared.
        float flicker = 0.78f + 0.08f * Mth.m_14031_(age * 0.9f);   // unstable alpha flicker
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_85841_(sc, sc * (0.6f + 0.4f * appear), sc);
        // 1) BASE — the body, bluish tint, fading in; the red channel lifts on a hurt.
        float hurt = e.f_20916_ > 0 ? 1f : 0f;
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(s.tex));
        RigRenderer.render(ps.m_85850_(), vc, s.model, s.solver.mats, e.groups(), 0, 15728880, OverlayTexture.f_118083_, 0.82f + 0.18f * hurt, 0.78f, 1.0f, flicker * appear);
        // 2) GLOW — the emissive layer, fading in.
        VertexConsumer gc = buf.m_6299_(RenderType.m_110488_(s.glow));
        RigRenderer.render(ps.m_85850_(), gc, s.model, s.solver.mats, e.groups(), 1, 15728880, OverlayTexture.f_118083_, appear, appear, appear, 1f);
        // 3) RIM — the base edged violet, additive, brightening on a hurt.
        VertexConsumer rc = buf.m_6299_(GFRenderTypes.glow(s.tex));
        // Rim alpha is 0.22 once appeared and rises to 0.72 while hurt.
        RigRenderer.render(ps.m_85850_(), rc, s.model, s.solver.mats, e.groups(), 0, 15728880, OverlayTexture.f_118083_, 0.45f, 0.30f, 0.9f, 0.22f * appear + 0.5f * hurt);
        ps.m_85849_();
        super.m_7392_(e, entityYaw, partial, ps, buf, light);
    }
}
