package com.ralverix.client.vfx;

import com.ralverix.anim.Ease;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.config.GFConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The built-in effect library. Every effect is purely client-side.
 *
 * For one-off shapes none of these fit, subclass
 * {@link VfxManager.Effect} directly - the helpers in {@link Quads} cover the
 * common billboards, flat discs, rings and walls.
 */
public final class Effects {

    private Effects() {}

    /** Ring tessellation density that keeps segments short as they grow. */
    private static int segsFor(float radius) {
        // Example: radius 2 rounds to 12 before the 16 and 96 bounds apply, and radius 10 gives
        // 60.
        return Mth.m_14045_(Math.round(radius * 6f), 16, 96);
    }

    /** Linear fade from 1 to 0 over the back portion of the life. */
    private static float fadeOut(float t, float fadeStart) {
        // fadeStart must be below 1, or the divisor becomes zero. Example: fadeStart 0.8 and t 0.9
        // give 0.5. The max stops t > 1 from going negative.
        return t <= fadeStart ? 1f : Math.max(0f, (1f - t) / (1f - fadeStart));
    }

    // ----------------------------------------------------------------------
    // Area / terrain
    // ----------------------------------------------------------------------

    /**
     * Expanding ground ring: a band traveling outward, with a scrolling flame
     * wall rising along its edge and a brighter, lower wall just behind it.
     */
    public static final class Ring extends VfxManager.Effect {
        private final float r0;
        private final float r1;
        private final float width;

        public Ring(float r0, float r1, int life, float width, int color) {
            this.r0 = r0;
            this.r1 = r1;
            // A band width below 0.3 is raised to 0.3.
            this.width = Math.max(0.3f, width);
            this.life = Math.max(2, life);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            float r = Mth.m_14179_(t, r0, r1);
            float a = fadeOut(t, 0.8f);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            int segs = segsFor(r);

            // the expanding band
            VertexConsumer band = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_RING));
            // The inner radius is held at 0, so early on, while r < width, the band becomes a
            // filled disc instead of inverting.
            float inner = Math.max(0f, r - width);
            float outer = r + width * 0.3f;
            Quads.ring(band, m, 0, 0.06f, 0, inner, outer, segs, Math.max(2f, r),
                    cr, cg, cb, a, a);

            // the curtain rising along the wave front
            VertexConsumer wall = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_FLAME));
            // age + partial makes the scroll advance smoothly between ticks.
            float scroll = -(age + partial) * 0.09f;
            Quads.wall(wall, m, 0, 0, 0, r, 1.1f, segs, Math.max(2f, r * 1.4f),
                    scroll, cr, cg, cb, a * 0.9f, 0f);
            // bright inner wall just behind the lead edge
            Quads.wall(wall, m, 0, 0, 0, Math.max(0.05f, r - width * 0.5f), 0.6f, segs,
                    Math.max(2f, r), scroll * 1.6f, 1f, 0.95f, 0.8f, a * 0.5f, 0f);
        }
    }

    /**
     * Erupting pillar: during the delay a filling warning disc with a rim
     * marks the spot; then a flame column shoots up with a brighter core and
     * a ground glow, and a particle burst marks the eruption.
     */
    public static final class Pillar extends VfxManager.Effect {
        private final float radius;
        private final float height;
        private final int delay;

        public Pillar(float radius, float height, int life, int delay, int color) {
            this.radius = radius;
            this.height = height;
            this.delay = Math.max(0, delay);
            // Life includes the delay, so the eruption phase lasts at least 4 ticks. That keeps
            // span at line 132 nonzero for the division at line 134.
            this.life = this.delay + Math.max(4, life);
            this.color = color;
        }

        @Override
        public void tick() {
            // The burst fires only on the tick where age equals delay. The chosen particle preset
            // depends on comparing color with two fixed values.
            if (age == delay) { // the eruption moment
                GFParticles.burst(x, y + 0.2, z, 18, 0.35f,
                        color == -1557894 || color == -32848 ? 3 : 0,
                        radius * 0.6f);
            }
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            float now = age + partial;
            if (now < delay) { // telegraph: expanding warning disc
                float f = now / Math.max(1, delay);
                VertexConsumer tele = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_TELEGRAPH));
                float pulse = 0.55f + 0.25f * Mth.m_14031_(now * 0.9f);
                Quads.flat(tele, m, 0, 0.05f, 0, radius * f, 0, cr, cg, cb, pulse);
                // ring outline at the full radius
                VertexConsumer rim = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_RING));
                Quads.ring(rim, m, 0, 0.055f, 0, radius - 0.18f, radius + 0.06f,
                        segsFor(radius), radius * 2f, cr, cg, cb, 0.9f, 0.9f);
                return;
            }
            float e = now - delay;
            float span = life - delay;
            // The column reaches full height 4 ticks after the eruption.
            float grow = Ease.apply(13, Math.min(1f, e / 4f));
            // The fade is quadratic: halfway through the eruption a = 0.75, and at the end it is
            // 0.
            float a = 1f - (e / span) * (e / span);
            float h = height * grow;
            int segs = Mth.m_14045_(Math.round(radius * 8f), 10, 28);

            // the flame column: outer wall + brighter core
            VertexConsumer fl = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_FLAME));
            float scroll = -now * 0.14f;
            Quads.wall(fl, m, 0, 0, 0, radius, h, segs, Math.max(2f, radius * 2f),
                    scroll, cr, cg, cb, a, a * 0.05f);
            Quads.wall(fl, m, 0, 0, 0, radius * 0.6f, h * 0.85f, segs, Math.max(2f, radius * 1.5f),
                    scroll * 1.5f, 1f, 0.95f, 0.85f, a * 0.8f, 0f);

            // ground glow at the base
            VertexConsumer gl = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_GLOW));
            Quads.flat(gl, m, 0, 0.05f, 0, radius * 2.2f, 0, cr, cg, cb, a * 0.8f);
        }
    }

    // ----------------------------------------------------------------------
    // Strikes / control
    // ----------------------------------------------------------------------

    /**
     * The slash: a crescent arc over the given sweep that expands and fades
     * quickly - the visible footprint of a melee arc.
     */
    public static final class Arc extends VfxManager.Effect {
        private final float yaw;
        private final float roll;
        private final float radius;
        private final float sweep;

        public Arc(float yaw, float roll, float radius, float sweep, int color) {
            this.yaw = yaw;
            this.roll = roll;
            this.radius = radius;
            this.sweep = sweep;
            this.life = 7;
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            float a = (1f - t) * (1f - t);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            // The push here and the pop at line 203 must stay paired. The rotations are meant to
            // affect only this arc.
            ps.m_85836_();
            // Yaw is applied before roll, so the roll acts in the already-turned frame. Swapping
            // the two changes the tilt direction.
            ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            ps.m_252781_(Axis.f_252403_.m_252977_(roll));
            var m = ps.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_ARC));
            // expands as it fades
            float outer = radius * (1f + 0.22f * t);
            // The inner radius grows from 0.5 to 0.75 of the outer radius while the outer grows
            // from 1.0 to 1.22 times radius, so the band thins as it spreads.
            float inner = outer * (0.5f + 0.25f * t);
            // This gives one segment per 9 degrees, then applies the 6 and 28 bounds. A 90-degree
            // sweep gives 10.
            int n = Mth.m_14045_(Math.round(sweep / 9f), 6, 28);
            float half = sweep * 0.5f * 0.017453292f;
            // The loop starts from the angle at -half and carries each quad's right edge over as
            // the next quad's left edge, so the arc has no gaps.
            float prevS = Mth.m_14031_(-half), prevC = Mth.m_14089_(-half);
            for (int i = 0; i < n; i++) {
                float ang = -half + (i + 1) * (2f * half / n);
                float s = Mth.m_14031_(ang), c = Mth.m_14089_(ang);
                float u0 = i / (float) n, u1 = (i + 1) / (float) n;
                // sin(u * pi) is 0 at both ends and 1 in the middle, so the tips fade to fully
                // transparent.
                float e0 = Mth.m_14031_(u0 * 3.1415927f), e1 = Mth.m_14031_(u1 * 3.1415927f); // crisp middle, soft tips
                Quads.v(vc, m, prevS * inner, 0, prevC * inner, u0, 1, cr, cg, cb, a * e0);
                Quads.v(vc, m, prevS * outer, 0, prevC * outer, u0, 0, cr, cg, cb, a * e0);
                Quads.v(vc, m, s * outer, 0, c * outer, u1, 0, cr, cg, cb, a * e1);
                Quads.v(vc, m, s * inner, 0, c * inner, u1, 1, cr, cg, cb, a * e1);
                prevS = s;
                prevC = c;
            }
            ps.m_85849_();
        }
    }

    /**
     * Traveling slash wave: a colored crescent with a fainter white crescent
     * on it, moving along its facing direction, leaving particles behind and
     * a glow on the ground below. Tall waves stand upright.
     */
    public static final class Wave extends VfxManager.Effect {
        private final float yaw;
        private final float speed;
        private final float halfWidth;
        private final boolean tall;

        public Wave(float yaw, float speed, int life, float halfWidth, boolean tall, int color) {
            this.yaw = yaw;
            this.speed = speed;
            this.life = Math.max(2, life);
            this.halfWidth = halfWidth;
            this.tall = tall;
            this.color = color;
        }

        @Override
        public void tick() {
            if (age % 2 != 0) {
                return;
            }
            // particles at the wave's current position
            float yr = yaw * 0.017453292f;
            double d = speed * age;
            // This uses the same -sin / +cos convention as the ground glow in render, so the
            // particles stay on the drawn wave. speed * age uses whole ticks because tick has no
            // partial.
            double px = x - Mth.m_14031_(yr) * d, pz = z + Mth.m_14089_(yr) * d;
            GFParticles.burst(px, y + (tall ? 1.6 : 0.5), pz, 2, 0.08f,
                    color == -30165 ? 0 : 3,
                    tall ? 0.4f : halfWidth * 0.7f);
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            // The wave fades in over 2 ticks and out over the last 4. Example: life 10 at age 8
            // gives 1 * 0.5.
            float fade = Math.min(1f, (age + partial) / 2f) * Math.min(1f, (life - age - partial) / 4f);
            // This returns before the push at line 250, so an early exit never leaves the pose
            // stack unbalanced.
            if (fade <= 0) {
                return;
            }
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            float dist = speed * (age + partial); // continuous travel, smooth under interp
            ps.m_85836_();
            ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            // The translation follows the yaw rotation, so dist moves along the facing direction
            // rather than along world Z.
            ps.m_85837_(0, 0, dist);
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_ARC));
            if (tall) {
                ps.m_252781_(Axis.f_252403_.m_252977_(90)); // upright
                var m = ps.m_85850_().m_252922_();
                // colored crescent with a smaller white one
                crescent(vc, m, 2.6f, 150f, 2.6f, cr, cg, cb, fade);
                crescent(vc, m, 2.2f, 130f, 2.6f, 1f, 1f, 1f, fade * 0.6f);
            } else {
                ps.m_85837_(0, 0.55, 0); // lifted off the ground
                var m = ps.m_85850_().m_252922_();
                float radius = halfWidth * 1.25f;
                // colored crescent, then a smaller white one slightly above
                crescent(vc, m, radius, 106f, -radius * 0.6f, cr, cg, cb, fade);
                // The translation stacks on the 0.55 lift, placing the white crescent at 0.67.
                ps.m_85837_(0, 0.12, 0);
                crescent(vc, ps.m_85850_().m_252922_(), radius * 0.92f, 96f, -radius * 0.55f, 1f, 1f, 1f, fade * 0.55f);
            }
            // The pose is popped before the ground glow, so the glow uses the unrotated matrix,
            // and its position is rebuilt from yaw and dist by hand.
            ps.m_85849_();

            // ground glow under the wave
            var g = ps.m_85850_().m_252922_();
            float yr = yaw * 0.017453292f;
            VertexConsumer gl = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_GLOW));
            Quads.flat(gl, g, -Mth.m_14031_(yr) * dist, 0.03f, Mth.m_14089_(yr) * dist,
                    tall ? 1.6f : halfWidth * 1.1f, 0, cr, cg, cb, 0.35f * fade * (1f - 0.3f * t));
        }

        /** A crescent band between two concentric arcs, lying on y=0, offset along Z. */
        private static void crescent(VertexConsumer vc, Matrix4f m, float radius,
                float sweep, float offset, float r, float g, float b, float a) {
            float outer = radius;
            // The inner arc is always 62% of the outer, whatever the sweep.
            float inner = radius * 0.62f;
            int n = 14;
            float half = sweep * 0.5f * 0.017453292f;
            float prevS = Mth.m_14031_(-half), prevC = Mth.m_14089_(-half);
            for (int i = 0; i < n; i++) {
                float ang = -half + (i + 1) * (2f * half / n);
                float s = Mth.m_14031_(ang), c = Mth.m_14089_(ang);
                float u0 = i / (float) n, u1 = (i + 1) / (float) n;
                float e0 = Mth.m_14031_(u0 * 3.1415927f), e1 = Mth.m_14031_(u1 * 3.1415927f);
                // The offset shifts the crescent along local Z. Flat waves pass a negative value,
                // which pulls the crescent behind the wave point.
                Quads.v(vc, m, prevS * inner, 0, prevC * inner + offset, u0, 1, r, g, b, a * e0);
                Quads.v(vc, m, prevS * outer, 0, prevC * outer + offset, u0, 0, r, g, b, a * e0);
                Quads.v(vc, m, s * outer, 0, c * outer + offset, u1, 0, r, g, b, a * e1);
                Quads.v(vc, m, s * inner, 0, c * inner + offset, u1, 1, r, g, b, a * e1);
                prevS = s;
                prevC = c;
            }
        }
    }

    /**
     * Impact flare: a camera-facing glow with a brighter flare over it that
     * pops out fast and fades.
     */
    public static final class Flare extends VfxManager.Effect {
        private final float size;

        public Flare(float size, int life, int color) {
            this.size = size;
            this.life = Math.max(2, life);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            float a = (1f - t) * (1f - t);
            // The 0.35 share is a fixed floor, so the glow starts at least that large whatever the
            // ease returns.
            float s = size * (0.35f + 0.9f * Ease.apply(5, t)); // pops out fast
            // Negating the left vector gives the billboard's rightward width axis.
            Vector3f left = cam.m_252775_();
            Vector3f up = cam.m_253028_();
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            VertexConsumer g = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_GLOW));
            Quads.billboard(g, m, 0, 0, 0, s, s, -left.x, -left.y, -left.z, up.x, up.y, up.z,
                    cr, cg, cb, a * 0.9f);
            VertexConsumer f = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_FLARE));
            Quads.billboard(f, m, 0, 0, 0, s * 1.5f, s * 1.5f, -left.x, -left.y, -left.z, up.x, up.y, up.z,
                    1f, 0.97f, 0.9f, a);
        }
    }

    /**
     * Ground decal: scorch / crack / bloom / sigil stamp with a fast-in,
     * slow-fade lifetime.
     */
    public static final class Decal extends VfxManager.Effect {
        private final float radius;
        private final float rot;
        private final int style; // 0 scorch, 1 crack, 2 bloom, 3 sigil

        public Decal(float radius, int life, int style, float rot, int color) {
            this.radius = radius;
            this.life = Math.max(4, life);
            this.style = style;
            this.rot = rot;
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            // in ramps from 0 to 1 over the first 4 ticks, which is also the minimum life.
            float in = Math.min(1f, (age + partial) / 4f); // fades in over its first ticks
            switch (style) {
                case 1 -> { // crack: bright-hot, then cooling to color
                    // The exponent 0.7 keeps heat high for longer. At t = 0.5, heat is about 0.62.
                    float heat = (float) Math.pow(1f - t, 0.7);
                    VertexConsumer vc = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_CRACK));
                    Quads.flat(vc, m, 0, 0.04f, 0, radius, rot,
                            Mth.m_14179_(heat, cr, 1f), Mth.m_14179_(heat, cg * 0.6f, 0.9f), cb * heat,
                            heat * in);
                }
                case 2 -> { // bloom: open and hold, then melt away
                    VertexConsumer vc = buf.m_6299_(GFRenderTypes.decal(GFRenderTypes.TEX_BLOOM));
                    // Bloom grows its radius with in instead of its alpha, so it opens rather than
                    // fading in.
                    Quads.flat(vc, m, 0, 0.04f, 0, radius * in, rot, cr, cg, cb, fadeOut(t, 0.75f));
                }
                case 3 -> { // sigil: slowly turning stamp
                    VertexConsumer vc = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_SIGIL));
                    // The angle advances 0.6 per tick, in the same unit as rot.
                    Quads.flat(vc, m, 0, 0.045f, 0, radius, rot + (age + partial) * 0.6f,
                            cr, cg, cb, fadeOut(t, 0.7f) * in);
                }
                default -> { // scorch
                    VertexConsumer vc = buf.m_6299_(GFRenderTypes.decal(GFRenderTypes.TEX_SCORCH));
                    Quads.flat(vc, m, 0, 0.035f, 0, radius, rot, 1f, 1f, 1f, fadeOut(t, 0.7f) * in * 0.85f);
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Telegraphs - warning markers that fill up over their fill time, then
    // fade out over 5 ticks.
    // ----------------------------------------------------------------------

    /**
     * Circular telegraph: a rim with a disc that grows to full over its fill
     * time, then fades out.
     *
     * @param fill ticks until full (the warn delay)
     */
    public static final class TelegraphCircle extends VfxManager.Effect {
        private final float radius;
        private final int fill;

        public TelegraphCircle(float radius, int fill, int style) {
            this.radius = radius;
            this.fill = Math.max(1, fill);
            // The 5 here must match the 5-tick fade used at line 409.
            this.life = this.fill + 5; // fill + a 5-tick fade
            // Style 1 or 2 picks a fixed color. Any other value falls back to the default.
            this.color = style == 1 ? -1557894 : style == 2 ? -11654 : -54758;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float now = age + partial;
            float f = Math.min(1f, now / fill);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            // end holds at 1 through the fill, then falls linearly to 0 over 5 ticks. Example: 2.5
            // ticks past fill gives 0.5.
            float end = now > fill ? Math.max(0f, 1f - (now - fill) / 5f) : 1f;
            // crisp perimeter
            VertexConsumer rim = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_RING));
            Quads.ring(rim, m, 0, 0.055f, 0, radius - 0.22f, radius + 0.08f, segsFor(radius),
                    Math.max(2f, radius * 2f), cr, cg, cb, end, end);
            // filling disc, pulsing while it fills
            VertexConsumer disc = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_TELEGRAPH));
            // While filling, the pulse ranges from 0.15 at the start up to 0.85 when full. After
            // the fill it stays at 1.
            float pulse = now > fill ? 1f : (0.35f + 0.2f * Mth.m_14031_(now * 0.8f) + 0.3f * f);
            Quads.flat(disc, m, 0, 0.05f, 0, radius * f, 0, cr, cg, cb, pulse * end);
        }
    }

    /**
     * Sector telegraph: a wedge that fills radially over its fill time, with
     * a bright outer edge.
     */
    public static final class TelegraphSector extends VfxManager.Effect {
        private final float radius;
        private final float yaw;
        private final float half;
        private final int fill;

        public TelegraphSector(float radius, int fill, float yaw, float half, int color) {
            this.radius = radius;
            this.fill = Math.max(1, fill);
            this.yaw = yaw;
            this.half = half;
            this.life = this.fill + 5;
            // A color of 0 is treated as unset and replaced with the default.
            this.color = color == 0 ? -54758 : color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float now = age + partial;
            float f = Math.min(1f, now / fill);
            float end = now > fill ? Math.max(0f, 1f - (now - fill) / 5f) : 1f;
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_WHITE));
            // This gives one slice per 6 degrees of full width, then applies the 4 and 60 bounds.
            // A half of 45 degrees gives 15.
            int n = Mth.m_14045_(Math.round(half * 2 / 6f), 4, 60);
            // half is in degrees and centered on yaw. The -sin / cos directions match Wave's
            // heading convention.
            float a0 = (yaw - half) * 0.017453292f, step = half * 2f / n * 0.017453292f;
            float rf = radius * f;
            float fillA = (now > fill ? 0.9f : 0.22f + 0.25f * f) * end;
            float px = -Mth.m_14031_(a0), pz = Mth.m_14089_(a0);
            for (int i = 0; i < n; i++) {
                float ang = a0 + step * (i + 1);
                float qx = -Mth.m_14031_(ang), qz = Mth.m_14089_(ang);
                // filled slice out to the current fill radius
                Quads.v(vc, m, 0, 0.05f, 0, .5f, .5f, cr, cg, cb, fillA * 0.3f);
                Quads.v(vc, m, px * rf, 0.05f, pz * rf, 0, 0, cr, cg, cb, fillA);
                Quads.v(vc, m, qx * rf, 0.05f, qz * rf, 1, 0, cr, cg, cb, fillA);
                Quads.v(vc, m, 0, 0.05f, 0, .5f, .5f, cr, cg, cb, fillA * 0.3f);
                // bright outer edge
                float ri = radius - 0.25f;
                // The inner edge vertices have zero alpha, so the bright edge fades inward over
                // 0.25 units.
                Quads.v(vc, m, px * ri, 0.055f, pz * ri, 0, 1, cr, cg, cb, 0f);
                Quads.v(vc, m, px * radius, 0.055f, pz * radius, 0, 0, cr, cg, cb, 0.9f * end);
                Quads.v(vc, m, qx * radius, 0.055f, qz * radius, 1, 0, cr, cg, cb, 0.9f * end);
                Quads.v(vc, m, qx * ri, 0.055f, qz * ri, 1, 1, cr, cg, cb, 0f);
                px = qx;
                pz = qz;
            }
        }
    }

    // ----------------------------------------------------------------------
    // Beams / converge
    // ----------------------------------------------------------------------

    /**
     * Connecting beam from the effect origin to an offset target: a single
     * strip turned to face the camera, with a bright pulse traveling along it.
     */
    public static final class Beam extends VfxManager.Effect {
        private final float dx;
        private final float dy;
        private final float dz;

        public Beam(float dx, float dy, float dz, int life, int color) {
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.life = Math.max(2, life);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            // sin(t * pi) is 0 at both ends of life and peaks at mid-life.
            float a = Mth.m_14031_(t * 3.1415927f); // swell in, dissipate out
            Vec3 cp = cam.m_90583_();
            // The view vector is taken at the origin only, so a long beam seen at a steep angle
            // can look thinner toward the far end.
            float vx = (float) (cp.f_82479_ - x), vy = (float) (cp.f_82480_ - y), vz = (float) (cp.f_82481_ - z);
            // side vector: perpendicular to the beam axis AND the view
            float sx = dy * vz - dz * vy;
            float sy = dz * vx - dx * vz;
            float sz = dx * vy - dy * vx;
            float len = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
            // When the beam offset is zero or points along the view line, the cross product
            // vanishes and no side direction exists, so nothing is drawn.
            if (len < 1e-4f) {
                return;
            }
            // Dividing by len normalizes the side vector to a half-width of 0.16, so the strip is
            // 0.32 wide whatever the beam length or camera distance.
            float w = 0.16f / len; // half-width
            sx *= w;
            sy *= w;
            sz *= w;
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_BEAM));
            int n = 8;
            for (int i = 0; i < n; i++) {
                float k0 = (float) i / n, k1 = (float) (i + 1) / n;
                // brightest where the pulse currently is along the beam
                float b0 = a * Math.max(0.15f, 1f - Math.abs(k0 - t) * 2.5f);
                float b1 = a * Math.max(0.15f, 1f - Math.abs(k1 - t) * 2.5f);
                Quads.v(vc, m, dx * k0 - sx, dy * k0 - sy, dz * k0 - sz, k0, 1, cr, cg, cb, b0);
                Quads.v(vc, m, dx * k0 + sx, dy * k0 + sy, dz * k0 + sz, k0, 0, cr, cg, cb, b0);
                Quads.v(vc, m, dx * k1 + sx, dy * k1 + sy, dz * k1 + sz, k1, 0, cr, cg, cb, b1);
                Quads.v(vc, m, dx * k1 - sx, dy * k1 - sy, dz * k1 - sz, k1, 1, cr, cg, cb, b1);
            }
        }
    }

    // ----------------------------------------------------------------------
    // Atmosphere
    // ----------------------------------------------------------------------

    /** Additive ground light pool; can be turned off in the client config. */
    public static final class LightPool extends VfxManager.Effect {
        private final float radius;

        public LightPool(float radius, int life, int color) {
            this.radius = radius;
            this.life = Math.max(2, life);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            // The config is read every frame, so switching it off hides pools that are already
            // alive.
            if (!GFConfig.CLIENT.lightPools.get()) {
                return;
            }
            float t = progress(partial);
            // t * 1.2 reaches 1 at t of about 0.83, so the pool is fully faded and stays invisible
            // for the last sixth of its life.
            float a = Mth.m_14031_(Math.min(1f, t * 1.2f) * 3.1415927f) * 0.75f; // swell in, fade out
            VertexConsumer gl = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_GLOW));
            Quads.flat(gl, ps.m_85850_().m_252922_(), 0, 0.04f, 0, radius, 0,
                    Quads.r(color), Quads.g(color), Quads.b(color), a);
        }
    }

    /**
     * Volumetric light shaft: a vertical beam that fades in fast and out
     * slower, with a ground glow.
     */
    public static final class LightShaft extends VfxManager.Effect {
        private final float radius;
        private final float height;

        public LightShaft(float radius, float height, int life, int color) {
            this.radius = radius;
            this.height = height;
            // With at least 6 ticks of life, the 6x fade-in finishes by t = 1/6, which is no
            // sooner than one tick.
            this.life = Math.max(6, life);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            // Example: at t = 0.85 the fade-in term is 1 and fadeOut(0.85, 0.7) gives 0.5.
            float a = Math.min(1f, t * 6f) * fadeOut(t, 0.7f);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_SHAFT));
            int segs = Mth.m_14045_(Math.round(radius * 8f), 10, 24);
            float scroll = (age + partial) * 0.01f;
            Quads.wall(vc, m, 0, 0, 0, radius, height, segs, 2f, scroll, cr, cg, cb, a * 0.75f, a * 0.1f);
            // white-hot core
            Quads.wall(vc, m, 0, 0, 0, radius * 0.55f, height, segs, 2f, -scroll, 1f, 1f, 0.95f, a * 0.5f, 0f);
            VertexConsumer gl = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_GLOW));
            Quads.flat(gl, m, 0, 0.05f, 0, radius * 2.6f, 0, cr, cg, cb, a);
        }
    }

    /** Converge: inward particle streams toward the origin - wind-ups and charges. */
    public static final class Gather extends VfxManager.Effect {
        private final float radius;
        private final int preset;

        public Gather(float radius, int ticks, int preset) {
            this.radius = radius;
            this.life = Math.max(2, ticks);
            this.preset = preset;
        }

        @Override
        public void tick() {
            // This runs every tick of life, 3 streams per call.
            GFParticles.converge(x, y, z, radius, 3, preset);
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            // the motion is the particles' - streams pull inward every tick
        }
    }

    // ----------------------------------------------------------------------
    // Lotus: petal geometry in world space (not camera-facing), in two rings.
    // Each petal is a tapered ribbon on a spine that bends outward as the
    // flower opens; color runs from near-white at the base to the tint at the
    // tip, and alpha drops toward the tip.
    // ----------------------------------------------------------------------
    public static final class Lotus extends VfxManager.Effect {
        private final float radius;
        private final float height;
        private final int petals;

        public Lotus(float radius, float height, int life, int petals, int color) {
            this.radius = radius;
            this.height = height;
            this.life = Math.max(10, life);
            // The petal count is held between 4 and 20.
            this.petals = Mth.m_14045_(petals, 4, 20);
            this.color = color;
        }

        @Override
        public void render(PoseStack ps, MultiBufferSource buf, Camera cam, float partial) {
            float t = progress(partial);
            float now = age + partial;
            // petals rise fast, then the bloom opens outward over the first half
            float grow = Ease.apply(5, Math.min(1f, t / 0.22f));
            float open = Ease.apply(5, Math.min(1f, t / 0.50f));
            float fade = fadeOut(t, 0.78f);
            float cr = Quads.r(color), cg = Quads.g(color), cb = Quads.b(color);
            var m = ps.m_85850_().m_252922_();
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.glow(GFRenderTypes.TEX_PETAL));

            int segs = 7; // rise samples per petal
            for (int ring = 0; ring < 2; ring++) {
                // The inner ring has 60% as many petals, with a minimum of 3. Example: 10 petals
                // give 6.
                int count = ring == 0 ? petals : Math.max(3, Math.round(petals * 0.6f));
                // outer ring is shorter than the inner bloom
                float len = height * grow * (ring == 0 ? 0.72f : 1f);
                // outer petals are rooted further out; the inner bloom hugs the center
                float baseR = radius * (ring == 0 ? 0.5f : 0.16f);
                // The tip tilt scales with open: the outer ring reaches 78 degrees and the inner
                // ring 26.
                float bend = (ring == 0 ? 78f : 26f) * open * 0.017453292f; // tip tilt in radians
                float wide = radius * (ring == 0 ? 0.62f : 0.42f);
                for (int i = 0; i < count; i++) {
                    // evenly spaced, the inner ring offset by half a step, with a slight sway
                    float phi = (float) (Math.PI * 2 * (i + ring * 0.5f) / count)
                            + Mth.m_14031_(now * 0.05f + i) * 0.05f;
                    float rx = Mth.m_14089_(phi), rz = Mth.m_14031_(phi); // radial outward
                    float tx = -rz, tz = rx;                              // tangent (width axis)
                    // trace the spine from the rooted base, tilting outward toward the tip
                    float rho = baseR, y = 0f;
                    float flick = 0.85f + 0.15f * Mth.m_14031_(now * 0.4f + i * 1.7f);
                    float pl = 0f, pr = 0f, pyv = 0f;
                    float prho = baseR;
                    // 0.37699112 is 0.12 * pi, the same value line 669 gives at s1 = 0, so the
                    // first segment starts at the width the shape formula would give at the base.
                    float prevWide = wide * Mth.m_14031_(0.37699112f) * 0.5f; // pinched stem base
                    for (int k = 1; k <= segs; k++) {
                        // s and s1 are the fractions at the bottom and top of this segment.
                        float s = (k - 1) / (float) segs; // 0 at the base
                        float s1 = k / (float) segs;      // 1 at the tip
                        float ang = bend * s1;            // tilt grows toward the tip
                        float seg = len / segs;
                        // The spine advances by len / segs along a direction tilted ang from
                        // vertical. The total spine length is therefore always len, however far
                        // the petal bends.
                        float nrho = rho + seg * Mth.m_14031_(ang);
                        float ny = y + seg * Mth.m_14089_(ang);
                        // The half-width follows sin(pi * (0.12 + 0.88 * s1)). It peaks near s1 =
                        // 0.43 and reaches sin(pi) = 0 at the tip, so every petal ends in a point.
                        float nw = wide * Mth.m_14031_(3.1415927f * (0.12f + 0.88f * s1)) * 0.5f;
                        // alpha falls off toward the tip
                        float a0 = fade * flick * (0.95f - 0.35f * s);
                        float a1 = fade * flick * (0.95f - 0.35f * s1);
                        // color: near-white at the base, the tint at the tip
                        float h0 = 1f - s, h1 = 1f - s1;
                        Quads.v(vc, m, rx * rho - tx * prevWide, y, rz * rho - tz * prevWide, 0, 1 - s,
                                Mth.m_14179_(h0, cr, 1f), Mth.m_14179_(h0, cg, 0.95f), Mth.m_14179_(h0, cb, 0.8f), a0);
                        Quads.v(vc, m, rx * rho + tx * prevWide, y, rz * rho + tz * prevWide, 1, 1 - s,
                                Mth.m_14179_(h0, cr, 1f), Mth.m_14179_(h0, cg, 0.95f), Mth.m_14179_(h0, cb, 0.8f), a0);
                        Quads.v(vc, m, rx * nrho + tx * nw, ny, rz * nrho + tz * nw, 1, 1 - s1,
                                Mth.m_14179_(h1, cr, 1f), Mth.m_14179_(h1, cg, 0.95f), Mth.m_14179_(h1, cb, 0.8f), a1);
                        Quads.v(vc, m, rx * nrho - tx * nw, ny, rz * nrho - tz * nw, 0, 1 - s1,
                                Mth.m_14179_(h1, cr, 1f), Mth.m_14179_(h1, cg, 0.95f), Mth.m_14179_(h1, cb, 0.8f), a1);
                        // The end of this segment becomes the start of the next, which keeps the
                        // ribbon continuous. Resetting these per segment would split the petal
                        // into loose quads.
                        rho = nrho;
                        y = ny;
                        prevWide = nw;
                    }
                }
            }

            // base glow anchoring the bloom to the ground
            VertexConsumer gl = buf.m_6299_(GFRenderTypes.glowDecal(GFRenderTypes.TEX_GLOW));
            Quads.flat(gl, m, 0, 0.05f, 0, radius * 2.4f, 0, cr, cg, cb, fade * 0.9f);
        }
    }
}
