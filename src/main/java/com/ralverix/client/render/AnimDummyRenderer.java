package com.ralverix.client.render;

import com.ralverix.Ralverix;
import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.boss.aide.AnimDummyEntity;
import com.ralverix.boss.raiko.RaikoKit;
import com.ralverix.client.anim.RigModel;
import com.ralverix.client.anim.RigRenderer;
import com.ralverix.client.vfx.GFRenderTypes;
import com.ralverix.client.vfx.Quads;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * An {@link AnimDummyEntity} renders as <b>any rig file</b>, one of its clips, at an
 * adjustable scale, with that clip's marker timings drawn over a 3D world scrubber
 * (phases colour-coded, the live cursor sweeping across).
 *
 * <p>Rigs are <i>discovered</i> by name — the per-rig textures are looked up (an
 * {@code _alt} skin that isn't on disk falls back to the default), and the locators are
 * sorted into segments (a {@code _base}/{@code _tip} pair) and bare points.</p>
 *
 * <p>A clip carrying a {@code kit} scalar picks its drawn groups through {@link RaikoKit}
 * at the cursor, unless the entity sets its own groups.</p>
 */
public class AnimDummyRenderer extends EntityRenderer<AnimDummyEntity> {

    /** A rig, discovered and built once — model, solver, textures and layout. */
    private static final class RigSet {
        Rig rig;
        RigModel model;
        PoseSolver solver;
        Pose pose;                       // recycled across frames
        ResourceLocation tex, glow, texAlt, glowAlt;
        /** {@code [baseName, tipName]} segments, in locator order. */
        final List<String[]> segments = new ArrayList<>();
        /** Locators that aren't part of a segment. */
        final List<String> points = new ArrayList<>();
        /** Cached per-clip key times, for the scrub rail's ticks. */
        final Map<Integer, float[]> keyTimes = new HashMap<>();
    }

    private final Map<String, RigSet> rigs = new HashMap<>();

    public AnimDummyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5f;
    }

    private static boolean exists(ResourceLocation tex) {
        return Minecraft.m_91087_().m_91098_().m_213713_(tex).isPresent();
    }

    /** Discover a rig by name. */
    private RigSet rig(String name) {
        // Built once per rig name and kept for the renderer's life, so the layout and texture
        // choice are never recomputed and textures added later are not picked up.
        return rigs.computeIfAbsent(name, n -> {
            RigSet s = new RigSet();
            s.rig = Rig.get(n);
            s.model = RigModel.get(n);
            s.solver = new PoseSolver(s.rig.skeleton);
            s.pose = new Pose(s.rig.skeleton.count);
            s.tex = Ralverix.id("textures/entity/" + n + "/" + n + ".png");
            s.glow = Ralverix.id("textures/entity/" + n + "/" + n + "_glow.png");
            ResourceLocation alt = Ralverix.id("textures/entity/" + n + "/" + n + "_alt.png");
            ResourceLocation altGlow = Ralverix.id("textures/entity/" + n + "/" + n + "_alt_glow.png");
            // An alt skin missing from resources resolves to the default texture, so the alt flag
            // never points at an absent file. Glow and skin fall back separately.
            s.texAlt = exists(alt) ? alt : s.tex;
            s.glowAlt = exists(altGlow) ? altGlow : s.glow;
            // Sort the locators into segments and points. A `_base` whose `_tip` exists is one
            // segment (drawn once, base to tip); a `_tip` already claimed by its base is skipped.
            for (String loc : s.rig.locators().keySet()) {
                // Removing "_base" (5 chars) or "_tip" (4 chars) leaves the shared stem, so
                // "blade_base" pairs with "blade_tip". A `_base` or `_tip` without its partner is
                // kept as a bare point.
                if (loc.endsWith("_base") && s.rig.locators().containsKey(loc.substring(0, loc.length() - 5) + "_tip")) {
                    s.segments.add(new String[] { loc, loc.substring(0, loc.length() - 5) + "_tip" });
                } else if (loc.endsWith("_tip") && s.rig.locators().containsKey(loc.substring(0, loc.length() - 4) + "_base")) {
                    // the base line draws it
                } else {
                    s.points.add(loc);
                }
            }
            return s;
        });
    }

    @Override
    public ResourceLocation m_5478_(AnimDummyEntity e) {
        // An unnamed dummy still needs a texture here, so it reports the maelthia one, even though
        // render draws nothing for it.
        return rig(e.rigName().isEmpty() ? "maelthia" : e.rigName()).tex;
    }

    @Override
    public void m_7392_(AnimDummyEntity e, float entityYaw, float partial, PoseStack ps,
                        MultiBufferSource buf, int light) {
        if (e.rigName().isEmpty()) {
            return; // no rig: draw nothing
        }
        RigSet s = rig(e.rigName());
        Clip clip = s.rig.clip(e.clipId());

        // The interpolated clock, kept within the clip.
        float time = Mth.m_14036_(Mth.m_14179_(partial, e.clockO, e.clock), 0.0f, clip.length);
        // The pose is shared by every dummy on this rig, so it is reset before each sample. Each
        // call samples, solves and draws before returning.
        s.pose.identity(1.0f);
        clip.sample(time, s.pose);
        s.solver.solve(s.pose);
        // Flag bit 2 selects the alt skin. Bit 1, tested below, turns on the overlay.
        boolean alt = (e.flags() & 2) != 0;
        float yaw = Mth.m_14189_(partial, e.f_19859_, e.m_146908_());
        // For example, modelScale 8 gives 0.5 and 16 gives 1.0.
        float sc = e.modelScale() / 16.0f;   // `scale` is in model pixels
        int groups = e.groups();

        /* A kit clip (one carrying a `kit` scalar) takes its drawn groups from the kit at the
           cursor, unless the entity sets its own groups (-1 means it doesn't). */
        if (groups == -1
                && clip.scalar("kit", time, -1.0f) >= 0.0f) {
            int kit = RaikoKit.kitAt(clip, time, 0);
            groups = RaikoKit.groups(s.rig, kit, RaikoKit.drawnAt(clip, time));
            // kit 2 uses the alt skin, drawn larger
            if (kit == 2) { alt = true; sc *= 1.45f; }
        }

        // Push and pop around the yaw and scale so the overlay starts again from the entity origin
        // and applies its own transforms.
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_85841_(sc, sc, sc);

        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(
                alt ? s.texAlt : s.tex));
        RigRenderer.render(ps.m_85850_(), vc, s.model, s.solver.mats, groups, 0,
                light, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        // The glow pass uses the second mesh layer and full-bright packed light in place of the
        // entity's light.
        VertexConsumer gc = buf.m_6299_(RenderType.m_110488_(alt ? s.glowAlt : s.glow));
        RigRenderer.render(ps.m_85850_(), gc, s.model, s.solver.mats, groups, 1,
                0xF000F0, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        ps.m_85849_();

        if ((e.flags() & 1) != 0) {
            // Multiplying by 16 turns the scale back into model pixels, including the kit-2
            // enlargement.
            overlay(e, s, clip, time, yaw, partial, ps, buf, sc * 16.0f);
        }
        super.m_7392_(e, entityYaw, partial, ps, buf, light);
    }

    private static boolean inside(float[] span, float t) {
        // A 1e-4 s margin at both ends lets an instant marker (start equal to end) count as open
        // despite float error. A null span is never open.
        return span != null && t >= span[0] - 1.0e-4f && t <= span[1] + 1.0e-4f;
    }

    private void overlay(AnimDummyEntity e, RigSet s, Clip clip, float time, float yaw,
                         float partial, PoseStack ps, MultiBufferSource buf, float scale) {
        // Which phases are open at `time`. An open hit phase (hitR/hitL…) gets a louder ribbon.
        boolean hitOpen = false;
        StringBuilder active = new StringBuilder();
        for (var en : clip.markers().entrySet()) {
            if (inside(en.getValue(), time)) {
                if (active.length() > 0) active.append("  ");
                active.append(en.getKey());
                if (en.getKey().startsWith("hit")) hitOpen = true;
            }
        }

        // Entity position is interpolated the same way as the clock, so the overlay lines up with
        // the model drawn this frame.
        Vec3 cam = f_114476_.f_114358_.m_90583_();
        double ex = Mth.m_14139_(partial, e.f_19854_, e.m_20185_());
        double ey = Mth.m_14139_(partial, e.f_19855_, e.m_20186_());
        double ez = Mth.m_14139_(partial, e.f_19856_, e.m_20189_());

        /* The segments, as camera-facing ribbons between their two endpoints. While a hit
           phase is open they widen and turn red. */
        VertexConsumer line = buf.m_6299_(RenderType.m_234338_(GFRenderTypes.TEX_WHITE));
        Matrix4f m = ps.m_85850_().m_252922_();
        for (String[] seg : s.segments) {
            // Locators are placed from the entity origin with the same yaw and scale as the model,
            // matching the entity-local pose stack.
            Vec3 a = s.solver.world(s.rig.locator(seg[0]), 0, 0, 0, yaw, scale);
            Vec3 b = s.solver.world(s.rig.locator(seg[1]), 0, 0, 0, yaw, scale);
            float w = hitOpen ? 0.07f : 0.035f;
            // The camera is passed relative to the entity, in the same frame as the segment ends.
            ribbon(line, m, a, b, new Vec3(cam.f_82479_ - ex, cam.f_82480_ - ey, cam.f_82481_ - ez), w,
                    1f, hitOpen ? 0.15f : 1f, hitOpen ? 0.1f : 1f, hitOpen ? 0.95f : 0.6f);
        }
        // Bare points drawn as small camera-facing squares.
        for (String loc : s.points) {
            Vec3 p = s.solver.world(s.rig.locator(loc), 0, 0, 0, yaw, scale);
            dot(line, ps, p, 0.045f, 0.3f, 0.9f, 1.0f, 0.9f);
        }

        /* The scrubber rail, floating above the entity's head, always camera-facing. */
        float top = e.m_20206_() * Math.max(1.0f, scale) + 0.9f;
        // `top` is entity height times the scale (never less than 1), plus 0.9. For example,
        // height 2 at scale 3 gives 6.9.
        float w = 3.6f, h = 0.50f;
        ps.m_85836_();
        ps.m_85837_(0, top, 0);
        ps.m_252781_(f_114476_.m_253208_());
        // Flips the billboarded quads so their front faces the viewer, as in dot.
        ps.m_252781_(Axis.f_252436_.m_252977_(180));
        Matrix4f bm = ps.m_85850_().m_252922_();
        VertexConsumer q = buf.m_6299_(RenderType.m_234338_(GFRenderTypes.TEX_WHITE));
        float x0 = -w * 0.5f;
        // Different z depths keep the overlapping backing, bars, ticks and cursor from z-fighting.
        rect(q, bm, x0 - 0.04f, -0.04f, w + 0.08f, h + 0.08f, 0.004f, 0.03f, 0.02f, 0.06f, 0.78f); // backing
        // Guards the divisions below against a zero-length clip.
        float len = Math.max(0.001f, clip.length);
        for (var en : clip.markers().entrySet()) {
            String name = en.getKey();
            // Markers become fractions of the rail, clamped so times past either end pin to an
            // edge. For example, 0.5 s in a 2 s clip gives x = -1.8 + 0.9 = -0.9.
            float a = en.getValue()[0] / len, b = en.getValue()[1] / len;
            float xa = x0 + w * Mth.m_14036_(a, 0, 1);
            float xb = x0 + w * Mth.m_14036_(b, 0, 1);
            // Rows from top to bottom are strike, hit, open, then cancel. Other spans share the
            // open row. Named families get a minimum width so an instant one stays visible.
            boolean span = b - a > 0.001f;
            if (name.equals("strike")) {
                rect(q, bm, xa, h * 0.80f, Math.max(0.010f, xb - xa), h * 0.20f, 0.002f, 1f, 0.84f, 0.20f, 0.95f);
            } else if (name.startsWith("hit")) {
                rect(q, bm, xa, h * 0.50f, Math.max(0.015f, xb - xa), h * 0.28f, 0.002f, 1f, 0.16f, 0.10f, 0.95f);
            } else if (name.startsWith("open")) {
                rect(q, bm, xa, h * 0.27f, Math.max(0.010f, xb - xa), h * 0.20f, 0.002f, 0.30f, 0.60f, 1f, 0.90f);
            } else if (name.startsWith("cancel")) {
                rect(q, bm, xa, h * 0.04f, Math.max(0.010f, xb - xa), h * 0.20f, 0.002f, 0.30f, 0.95f, 0.40f, 0.90f);
            } else if (span) {
                rect(q, bm, xa, h * 0.27f, xb - xa, h * 0.20f, 0.002f, 0.70f, 0.70f, 0.70f, 0.60f);
            } else {
                // An instant — a vertical tick. Colour by its phase family.
                float r = 0.75f, g = 0.75f, bl = 0.75f;
                if (name.startsWith("tell"))        { r = 0.20f; g = 0.95f; bl = 1.0f; }
                else if (name.startsWith("impact")) { r = 1f;    g = 1f;    bl = 1.0f; }
                else if (name.startsWith("swing"))  { r = 1f;    g = 0.60f; bl = 0.15f; }
                rect(q, bm, xa - 0.008f, 0f, 0.016f, h, 0.0015f, r, g, bl, 0.95f);
            }
        }
        // Key times as small ticks along the rail (cached per clip).
        float[] keys = s.keyTimes.computeIfAbsent(clip.id, k -> clip.keyTimes());
        for (float kt : keys) {
            rect(q, bm, x0 + w * Mth.m_14036_(kt / len, 0, 1) - 0.004f, -0.035f, 0.008f, 0.06f, 0.001f, 0.85f, 0.85f, 0.90f, 0.9f);
        }
        // The live cursor — bright, sweeping across the whole rail.
        float cx = x0 + w * Mth.m_14036_(time / len, 0, 1);
        rect(q, bm, cx - 0.012f, -0.05f, 0.024f, h + 0.10f, 0.0f, 1f, 1f, 1f, 1f);
        ps.m_85849_();

        // Labels above the rail: the time in seconds and in ticks.
        Font font = Minecraft.m_91087_().f_91062_;
        // Ticks assume 20 per second, so 1.25 s reads as tick 25. "[held]" takes precedence over
        // "[loop]".
        String head = String.format(Locale.ROOT, "%s : %s   %.2f / %.2f s   tick %d / %d%s",
                s.rig.name, clip.name, time, clip.length,
                Math.round(time * 20f), Math.round(clip.length * 20f),
                e.freeze() >= 0.0f ? "   [held]" : clip.loop ? "   [loop]" : "");
        text(font, head, top + h + 0.62f, 0xFFFFFFFF, ps, buf);
        if (active.length() > 0) {
            text(font, active.toString(), top + h + 0.34f, hitOpen ? 0xFFFF5040 : 0xFFFFD36A, ps, buf);
        }
    }

    private void text(Font font, String s, float y, int color, PoseStack ps, MultiBufferSource buf) {
        ps.m_85836_();
        ps.m_85837_(0, y, 0);
        ps.m_252781_(f_114476_.m_253208_());   // camera billboard
        // The negative x and y scale makes text read upright and left to right under the
        // billboard. One font pixel is 0.025 block.
        ps.m_85841_(-0.025f, -0.025f, 0.025f);
        // Offset by half the width so the text is centred on the rail.
        font.m_271703_(s, -font.m_92895_(s) / 2f, 0, color, false,
                ps.m_85850_().m_252922_(), buf, Font.DisplayMode.NORMAL, 0x60000000, 0xF000F0);
        ps.m_85849_();
    }

    /** A flat quad from (x,y) of size (w,h) at depth z, one flat colour. */
    private static void rect(VertexConsumer vc, Matrix4f m, float x, float y, float w, float h,
                             float z, float r, float g, float b, float a) {
        // Maps the whole texture, with v = 1 at the bottom edge.
        Quads.v(vc, m, x,     y,     z, 0, 1, r, g, b, a);
        Quads.v(vc, m, x,     y + h, z, 0, 0, r, g, b, a);
        Quads.v(vc, m, x + w, y + h, z, 1, 0, r, g, b, a);
        Quads.v(vc, m, x + w, y,     z, 1, 1, r, g, b, a);
    }

    /** A camera-facing ribbon of half-width {@code half} between two world points. */
    private void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 camRel,
                        float half, float r, float g, float bl, float alpha) {
        Vec3 dir = b.m_82546_(a);
        Vec3 mid = a.m_82549_(b).m_82490_(0.5);
        Vec3 side = dir.m_82537_(camRel.m_82546_(mid));
        double sl = side.m_82553_();
        // The side vector is zero when the segment has no length or points straight at the camera.
        // Such a segment is skipped, which also avoids dividing by zero.
        if (sl < 1.0e-6) return;
        // Scaled to `half` on each side, so 0.035 gives a ribbon 0.07 wide.
        side = side.m_82490_(half / sl);
        Quads.v(vc, m, (float) (a.f_82479_ - side.f_82479_), (float) (a.f_82480_ - side.f_82480_), (float) (a.f_82481_ - side.f_82481_), 0, 1, r, g, bl, alpha);
        Quads.v(vc, m, (float) (a.f_82479_ + side.f_82479_), (float) (a.f_82480_ + side.f_82480_), (float) (a.f_82481_ + side.f_82481_), 0, 0, r, g, bl, alpha);
        Quads.v(vc, m, (float) (b.f_82479_ + side.f_82479_), (float) (b.f_82480_ + side.f_82480_), (float) (b.f_82481_ + side.f_82481_), 1, 0, r, g, bl, alpha);
        Quads.v(vc, m, (float) (b.f_82479_ - side.f_82479_), (float) (b.f_82480_ - side.f_82480_), (float) (b.f_82481_ - side.f_82481_), 1, 1, r, g, bl, alpha);
        // The same four corners again in opposite winding, so the ribbon shows from either side.
        Quads.v(vc, m, (float) (a.f_82479_ - side.f_82479_), (float) (a.f_82480_ - side.f_82480_), (float) (a.f_82481_ - side.f_82481_), 0, 1, r, g, bl, alpha);
        Quads.v(vc, m, (float) (b.f_82479_ - side.f_82479_), (float) (b.f_82480_ - side.f_82480_), (float) (b.f_82481_ - side.f_82481_), 1, 1, r, g, bl, alpha);
        Quads.v(vc, m, (float) (b.f_82479_ + side.f_82479_), (float) (b.f_82480_ + side.f_82480_), (float) (b.f_82481_ + side.f_82481_), 1, 0, r, g, bl, alpha);
        Quads.v(vc, m, (float) (a.f_82479_ + side.f_82479_), (float) (a.f_82480_ + side.f_82480_), (float) (a.f_82481_ + side.f_82481_), 0, 0, r, g, bl, alpha);
    }

    /** A small camera-facing square at a point. */
    private void dot(VertexConsumer vc, PoseStack ps, Vec3 p, float half,
                     float r, float g, float b, float a) {
        ps.m_85836_();
        ps.m_85837_(p.f_82479_, p.f_82480_, p.f_82481_);
        ps.m_252781_(f_114476_.m_253208_()); // faces the camera exactly, in any pitch
        // Same flip as the rail, so the front faces the viewer.
        ps.m_252781_(Axis.f_252436_.m_252977_(180));
        rect(vc, ps.m_85850_().m_252922_(), -half, -half, half * 2, half * 2, 0, r, g, b, a);
        ps.m_85849_();
    }
}
