/*
 * Keeps a bounded list of ground warnings received from the server, ages them once per client tick
 * and draws each one as flat decals around its world point. add either fills an entry (reusing a
 * pooled object and dropping the oldest when full) or, for shape 15, removes every entry with the
 * message id; tick and clear hand removed entries back to POOL. render makes three passes (hatch,
 * fill, solid rim), and before each draw call it sets the static mat, uvScale, baseU and baseV
 * that vtx, band and laneQuad read, so those helpers only give correct output inside render's
 * loop. draw turns an entry's style and timing into colour and alpha, then dispatches on shape.
 */
package com.ralverix.client.vfx;

import com.ralverix.Ralverix;
import com.ralverix.network.S2CTelegraph;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Ground telegraphs. The server sends a message naming a shape, a fill time and a hold
 * time; the client draws the area growing in while filling, solid while held, and fading
 * out over the hold.
 *
 * UVs come from world X/Z, wrapped to one texture period, so the textures stay fixed to
 * the ground.
 */
public final class Telegraphs {
    private Telegraphs() {}

    /**
     * When LIST holds this many entries, add moves the oldest one (index 0) to the pool before
     * adding the new one.
     */
    public static final int MAX = 96;

    private static final ResourceLocation TEX_HATCH = Ralverix.id("textures/vfx/tele_hatch.png");
    private static final ResourceLocation TEX_FILL = Ralverix.id("textures/vfx/tele_fill.png");
    private static final ResourceLocation TEX_SOLID = Ralverix.id("textures/vfx/white.png");

    /**
     * Width in blocks of the rim strips drawn on layer 2.
     */
    private static final float EDGE = 0.125F;

    /** One telegraph. Mutable and pooled; matches what {@link S2CTelegraph} carries. */
    private static final class Entry {
        /**
         * shape picks the case in draw, style indexes STYLE, id groups entries for cancelling, and
         * fill and hold are tick counts.
         */
        int shape, style, id, fill, hold;
        /**
         * Ticks since add; the entry is dropped once age reaches fill + hold.
         */
        int age;
        double x, y, z;
        float sizeA, sizeB, sizeC, yaw;
    }

    /** Per style: { hatchR,G,B, fillR,G,B, rimR,G,B }. */
    private static final float[][] STYLE = {
            {1.00F, 0.29F, 0.18F, 1.00F, 0.83F, 0.42F, 1.00F, 0.36F, 0.22F},
            {0.54F, 0.36F, 0.94F, 0.95F, 0.91F, 1.00F, 0.76F, 0.65F, 1.00F},
            {0.69F, 0.09F, 0.28F, 1.00F, 0.36F, 0.49F, 1.00F, 0.83F, 0.87F},
            {1.00F, 0.83F, 0.42F, 1.00F, 1.00F, 1.00F, 1.00F, 0.95F, 0.76F}
    };

    /**
     * Live entries in insertion order, so index 0 is always the oldest.
     */
    private static final List<Entry> LIST = new ArrayList<>();
    /**
     * Removed entries wait here for reuse, so a steady stream of messages stops allocating new
     * Entry objects.
     */
    private static final List<Entry> POOL = new ArrayList<>();

    public static int count() {
        return LIST.size();
    }

    public static void add(S2CTelegraph msg) {
        // shape 15 cancels every telegraph with this id
        if (msg.shape() == 15) {
            // Walks backwards so that removing index i does not shift an unvisited entry into i.
            for (int i = LIST.size() - 1; i >= 0; i--) {
                if (LIST.get(i).id == msg.id()) {
                    POOL.add(LIST.remove(i));
                }
            }
            return;
        }
        if (LIST.size() >= MAX) {
            POOL.add(LIST.remove(0));
        }
        // A pooled entry still holds the old values, so every field is overwritten below, age
        // included.
        Entry t = POOL.isEmpty() ? new Entry() : POOL.remove(POOL.size() - 1);
        t.shape = msg.shape();
        // Clamped to 0..3 so STYLE[t.style] in draw stays in bounds.
        t.style = Mth.m_14045_(msg.style(), 0, STYLE.length - 1);
        t.id = msg.id();
        // fill is at least 1 because draw divides by it; with hold at least 0, the lifetime fill +
        // hold is never below one tick.
        t.fill = Math.max(1, msg.fill());
        t.hold = Math.max(0, msg.hold());
        t.age = 0;
        t.x = msg.x();
        t.y = msg.y();
        t.z = msg.z();
        t.sizeA = msg.a();
        t.sizeB = msg.b();
        t.sizeC = msg.c();
        t.yaw = msg.yaw();
        LIST.add(t);
    }

    public static void tick() {
        for (int i = LIST.size() - 1; i >= 0; i--) {
            Entry t = LIST.get(i);
            // Pre-increment: with fill 10 and hold 20 the entry is removed on the 30th tick after
            // add, so draw sees ages 0 to 29.
            if (++t.age >= t.fill + t.hold) {
                POOL.add(LIST.remove(i));
            }
        }
    }

    public static void clear() {
        POOL.addAll(LIST);
        LIST.clear();
    }

    /** Texture repeats per block for the telegraph being drawn. */
    private static float uvScale = 1.0F;
    /**
     * baseU and baseV are the entry's world X and Z wrapped into one texture period, and mat is
     * its camera-relative pose; render sets all three per entry.
     */
    private static double baseU, baseV;
    private static Matrix4f mat;

    /**
     * px and pz are offsets from the entry centre, so the UV follows world position. Example:
     * uvScale 0.5 gives period 2; x = 5.3 gives baseU 1.3, and px = 0.7 gives u = 1.0.
     */
    private static void vtx(VertexConsumer vc, float px, float pz, float y,
                            float r, float g, float b, float a) {
        Quads.v(vc, mat, px, y, pz, (float) ((baseU + px) * uvScale), (float) ((baseV + pz) * uvScale),
                r, g, b, a);
    }

    /**
     * Filled annular sector between radii r0..r1 and angles ang0..ang1 around the local
     * origin, in the local XZ plane at height y.
     */
    private static void band(VertexConsumer vc, float y, float r0, float r1,
                             float ang0, float ang1, float r, float g, float b, float a) {
        // Skips empty or inverted bands, such as a circle fill at frac 0 where r1 is 0.
        if (r1 <= r0 + 1.0E-3F) {
            return;
        }
        // Segment count follows arc length at a radius of at least 2. Example: a full circle of
        // radius 5 gives 6.283 * 5 * 0.9 = 28.3, rounded up to 29, then kept within 2..72.
        int segs = Mth.m_14045_(Mth.m_14167_(Math.abs(ang1 - ang0) * Math.max(2.0F, r1) * 0.9F), 2, 72);
        float step = (ang1 - ang0) / segs;
        // An angle maps to the direction (-sin, cos) in XZ, so angle 0 points along +Z; laneQuad
        // uses the same yaw convention.
        float s0 = -Mth.m_14031_(ang0);
        float c0 = Mth.m_14089_(ang0);
        // Each segment reuses the previous end direction as its start, so neighbouring quads share
        // exact edge vertices.
        for (int i = 0; i < segs; i++) {
            float an = ang0 + step * (i + 1);
            float s1 = -Mth.m_14031_(an);
            float c1 = Mth.m_14089_(an);
            vtx(vc, s0 * r0, c0 * r0, y, r, g, b, a);
            vtx(vc, s0 * r1, c0 * r1, y, r, g, b, a);
            vtx(vc, s1 * r1, c1 * r1, y, r, g, b, a);
            vtx(vc, s1 * r0, c1 * r0, y, r, g, b, a);
            s0 = s1;
            c0 = c1;
        }
    }

    /**
     * Quad along the yaw direction from d0 to d1, spanning lo..hi times the half-width
     * across it (half-width w0 at d0, w1 at d1).
     */
    private static void laneQuad(VertexConsumer vc, float y, float yawRad,
                                 float d0, float d1, float w0, float w1, float lo, float hi,
                                 float r, float g, float b, float a) {
        float fx = -Mth.m_14031_(yawRad);
        float fz = Mth.m_14089_(yawRad);
        // The side vector is the forward vector turned 90 degrees in the plane. lo and hi are
        // fractions of the half-width: -1..1 covers the full width, -1..-1+e a thin strip along
        // one side.
        float rx = -fz;
        float rz = fx;
        vtx(vc, fx * d0 + rx * w0 * lo, fz * d0 + rz * w0 * lo, y, r, g, b, a);
        vtx(vc, fx * d1 + rx * w1 * lo, fz * d1 + rz * w1 * lo, y, r, g, b, a);
        vtx(vc, fx * d1 + rx * w1 * hi, fz * d1 + rz * w1 * hi, y, r, g, b, a);
        vtx(vc, fx * d0 + rx * w0 * hi, fz * d0 + rz * w0 * hi, y, r, g, b, a);
    }

    public static void render(PoseStack ps, Camera cam, float partial) {
        if (LIST.isEmpty()) {
            return;
        }
        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();
        Vec3 cp = cam.m_90583_();

        // Layers form the outer loop, so each texture's consumer is requested once per frame and
        // every rim is drawn over every fill.
        for (int layer = 0; layer < 3; layer++) {
            VertexConsumer vc = buf.m_6299_(GFRenderTypes.decal(
                    layer == 0 ? TEX_HATCH : layer == 1 ? TEX_FILL : TEX_SOLID));
            for (int i = 0; i < LIST.size(); i++) {
                Entry t = LIST.get(i);
                // camera-relative offset computed in double, so the pose only gets a small offset
                double dx = t.x - cp.f_82479_;
                double dy = t.y - cp.f_82480_;
                double dz = t.z - cp.f_82481_;
                // Only horizontal distance is tested, with a 140-block limit; height difference is
                // ignored.
                if (dx * dx + dz * dz > 140.0 * 140.0) {
                    continue;
                }
                // Push and pop keep each entry's translation from carrying into the next.
                ps.m_85836_();
                ps.m_85837_(dx, dy, dz);
                mat = ps.m_85850_().m_252922_();
                // larger shapes use a coarser texture scale; the base wraps the world
                // position to one texture period
                float extent = t.shape == 1 ? t.sizeB : t.sizeA;
                // Example: a ring with outer radius sizeB = 10 gets uvScale 0.5, so the texture
                // repeats every 2 blocks.
                uvScale = extent >= 16.0F ? 0.25F : extent >= 8.0F ? 0.5F : 1.0F;
                double period = 1.0 / uvScale;
                baseU = t.x - Math.floor(t.x / period) * period;
                baseV = t.z - Math.floor(t.z / period) * period;
                draw(vc, t, layer, partial);
                ps.m_85849_();
            }
        }
        // Flushes the batched vertices of all three layers at once.
        buf.m_109911_();
    }

    private static void draw(VertexConsumer vc, Entry t, int layer, float partial) {
        // Example with fill 20, hold 10 and now 25: frac is 1, done is true and end is 1 - 5/10 =
        // 0.5.
        float now = t.age + partial;
        float frac = Math.min(1.0F, now / t.fill);
        boolean done = now >= t.fill;
        float end = done ? Math.max(0.0F, 1.0F - (now - t.fill) / Math.max(1.0F, t.hold)) : 1.0F;
        float[] st = STYLE[t.style];
        // Swings between 0.64 and 1.0; it only modulates the fill alpha while filling.
        float pulse = 0.82F + 0.18F * Mth.m_14031_(now * 0.9F);
        // Each layer sits 0.004 higher so the stacked decals do not z-fight.
        float y = 0.03F + layer * 0.004F;

        float r, g, b, al;
        if (layer == 0) {
            r = st[0];
            g = st[1];
            b = st[2];
            al = (done ? 0.50F : 0.55F) * end;
        } else if (layer == 1) {
            // Once filling ends, the fill layer turns white.
            r = done ? 1.0F : st[3];
            g = done ? 1.0F : st[4];
            b = done ? 1.0F : st[5];
            al = (done ? 0.95F : 0.80F * pulse) * end;
        } else {
            r = st[6];
            g = st[7];
            b = st[8];
            al = 0.95F * end;
        }
        float yawRad = t.yaw * 0.017453292F;

        switch (t.shape) {
            case 0: { // filled circle
                if (layer == 0) {
                    band(vc, y, 0, t.sizeA, 0, 6.2831855F, r, g, b, al);
                } else if (layer == 1) {
                    band(vc, y, 0, t.sizeA * (done ? 1.0F : frac), 0, 6.2831855F, r, g, b, al);
                } else {
                    band(vc, y, t.sizeA - EDGE, t.sizeA, 0, 6.2831855F, r, g, b, al);
                }
                break;
            }
            case 1: { // ring between radii a and b
                if (layer == 0) {
                    band(vc, y, t.sizeA, t.sizeB, 0, 6.2831855F, r, g, b, al);
                } else if (layer == 1) {
                    band(vc, y, t.sizeA, t.sizeA + (t.sizeB - t.sizeA) * (done ? 1.0F : frac),
                            0, 6.2831855F, r, g, b, al);
                } else {
                    band(vc, y, t.sizeB - EDGE, t.sizeB, 0, 6.2831855F, r, g, b, al);
                    band(vc, y, Math.max(0.0F, t.sizeA), t.sizeA + EDGE, 0, 6.2831855F, r, g, b, al);
                }
                break;
            }
            case 2: { // cone of radius a and half-angle b degrees
                float half = t.sizeB * 0.017453292F;
                if (layer == 0) {
                    band(vc, y, 0, t.sizeA, yawRad - half, yawRad + half, r, g, b, al);
                } else if (layer == 1) {
                    band(vc, y, 0, t.sizeA * (done ? 1.0F : frac), yawRad - half, yawRad + half, r, g, b, al);
                } else {
                    band(vc, y, t.sizeA - EDGE, t.sizeA, yawRad - half, yawRad + half, r, g, b, al);
                    // Angle whose arc at radius sizeA is 1.4 * EDGE long. Example: sizeA 8 gives
                    // 0.125 / 8 * 1.4 = 0.021875 radians.
                    float e = EDGE / Math.max(1.0F, t.sizeA) * 1.4F;
                    band(vc, y, 0, t.sizeA, yawRad - half, yawRad - half + e, r, g, b, al);
                    band(vc, y, 0, t.sizeA, yawRad + half - e, yawRad + half, r, g, b, al);
                }
                break;
            }
            case 3: // straight lane
            case 4: { // lane whose width goes from b to c
                // Shape 3 grows in length over the fill time, while shape 4 keeps its full length
                // and widens from sizeB toward sizeC; its hatch uses the final width at 60 percent
                // alpha.
                float w0 = t.sizeB;
                float w = t.shape == 4
                        ? Mth.m_14179_(done ? 1.0F : frac, t.sizeB, t.sizeC) : t.sizeB;
                float wEnd = t.shape == 4 ? t.sizeC : t.sizeB;
                if (layer == 0) {
                    laneQuad(vc, y, yawRad, 0, t.sizeA, wEnd, wEnd, -1, 1, r, g, b,
                            al * (t.shape == 4 ? 0.6F : 1.0F));
                } else if (layer == 1) {
                    if (t.shape == 4) {
                        laneQuad(vc, y, yawRad, 0, t.sizeA, w, w, -1, 1, r, g, b, al);
                    } else {
                        laneQuad(vc, y, yawRad, 0, t.sizeA * (done ? 1.0F : frac), w0, w0, -1, 1, r, g, b, al);
                    }
                } else {
                    // Turns EDGE into a fraction of the half-width; the 0.2 floor keeps e at or
                    // below 0.625.
                    float e = EDGE / Math.max(0.2F, w);
                    laneQuad(vc, y, yawRad, 0, t.sizeA, w, w, -1, -1 + e, r, g, b, al);
                    laneQuad(vc, y, yawRad, 0, t.sizeA, w, w, 1 - e, 1, r, g, b, al);
                    // Strip capping the far end of the lane.
                    laneQuad(vc, y, yawRad, t.sizeA - EDGE, t.sizeA, w, w, -1, 1, r, g, b, al);
                }
                break;
            }
            case 5: { // circle filling inward, with a cross marker at the centre
                if (layer == 0) {
                    band(vc, y, 0, t.sizeA, 0, 6.2831855F, r, g, b, al);
                } else if (layer == 1) {
                    // The inner radius shrinks from sizeA to 0, so the fill closes inward.
                    float g0 = t.sizeA * (1.0F - (done ? 1.0F : frac));
                    band(vc, y, g0, t.sizeA, 0, 6.2831855F, r, g, b, al);
                } else {
                    band(vc, y, t.sizeA - EDGE, t.sizeA, 0, 6.2831855F, r, g, b, al);
                    // The cross arms are at most 0.9 long each way and 1/8 wide, laid along yaw 0
                    // and 90 degrees.
                    float k = Math.min(0.9F, t.sizeA * 0.45F);
                    laneQuad(vc, y, 0, -k, k, 1.0F / 16.0F, 1.0F / 16.0F, -1, 1, r, g, b, al);
                    laneQuad(vc, y, 1.5707964F, -k, k, 1.0F / 16.0F, 1.0F / 16.0F, -1, 1, r, g, b, al);
                }
                break;
            }
            case 6: { // breathing zone that fades in and out
                // Shape 6 ignores end and al: it fades in over the first 6 ticks and out over the
                // last 8 (for example fill 1, hold 40, now 37 gives out = 0.5), and draws nothing
                // on layer 0.
                float breathe = 0.75F + 0.25F * Mth.m_14031_(now * 0.35F);
                float fadeIn = Math.min(1.0F, now / 6.0F);
                float out = Math.min(1.0F, (t.fill + t.hold - now) / 8.0F);
                float k = fadeIn * Math.max(0.0F, out);
                if (layer == 1) {
                    band(vc, y, 0, t.sizeA, 0, 6.2831855F, st[0], st[1], st[2], 0.40F * breathe * k);
                } else if (layer == 2) {
                    band(vc, y, t.sizeA - 3.0F / 16.0F, t.sizeA, 0, 6.2831855F, st[6], st[7], st[8], 0.95F * k);
                    band(vc, y, t.sizeA * 0.5F - 1.0F / 16.0F, t.sizeA * 0.5F + 1.0F / 16.0F,
                            0, 6.2831855F, st[6], st[7], st[8], 0.60F * breathe * k);
                }
                break;
            }
            // Any other shape draws nothing.
            default:
                break;
        }
    }
}
