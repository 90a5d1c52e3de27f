package com.ralverix.client.vfx;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Quad drawing helpers shared by the VFX effects. Each vertex carries position, color, uv,
 * overlay, light and normal. Coordinates passed here are run through the given pose matrix,
 * so callers usually pass offsets from the point the pose was translated to.
 */
public final class Quads {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Quads() {}

    /**
     * Shared output for each position transform; every call to v overwrites it, so it is only
     * valid until the next vertex.
     */
    private static final Vector3f scratch = new Vector3f();

    /** Full bright packed light - effects glow on their own. */
    public static final int LIGHT = 0x00F000F0;
    /** Default overlay (no hurt tint). */
    public static final int OVERLAY = OverlayTexture.f_118083_;

    /**
     * Unsigned shift keeps the top byte positive, e.g. 0x80FF0000 gives 128/255 ≈ 0.502 alpha and
     * r = 1.0.
     */
    public static float a(int argb) {
        return ((argb >>> 24) & 0xFF) / 255.0F;
    }

    public static float r(int argb) {
        return ((argb >> 16) & 0xFF) / 255.0F;
    }

    public static float g(int argb) {
        return ((argb >> 8) & 0xFF) / 255.0F;
    }

    public static float b(int argb) {
        return (argb & 0xFF) / 255.0F;
    }

    /** Emit one vertex, applying the pose matrix. Color is per-channel 0..1 + alpha. */
    public static void v(VertexConsumer vc, Matrix4f m, float x, float y, float z,
            float u, float v, float r, float g, float b, float a) {
        // Positions go through the pose matrix, so callers pass offsets from the translated
        // origin, not world coordinates.
        m.transformPosition(x, y, z, scratch);
        // A fixed up normal is passed.
        vc.m_5954_(scratch.x, scratch.y, scratch.z, r, g, b, a, u, v, OVERLAY, LIGHT, 0.0F, 1.0F, 0.0F);
    }

    /** Flat horizontal square at height y, centred at (cx,cz), half-size s. UV 0..1. */
    public static void flat(VertexConsumer vc, Matrix4f m, float cx, float y, float cz, float s,
            float yawDeg, float r, float g, float b, float a) {
        // ca and sa already include the half-size, so each corner is the centre plus a rotated
        // (±s, ±s) offset.
        double ang = Math.toRadians(yawDeg);
        float ca = (float) Math.cos(ang) * s;
        float sa = (float) Math.sin(ang) * s;

        // At yaw 0 the corners are a=(cx-s, cz-s), b=(cx-s, cz+s), c=(cx+s, cz+s), d=(cx+s, cz-s),
        // emitted in that winding order.
        float ax = cx - ca + sa, az = cz - sa - ca;
        float bx = cx - ca - sa, bz = cz - sa + ca;
        float cxx = cx + ca - sa, czz = cz + sa + ca;
        float dx = cx + ca + sa, dz = cz + sa - ca;

        v(vc, m, ax, y, az, 0, 0, r, g, b, a);
        v(vc, m, bx, y, bz, 0, 1, r, g, b, a);
        v(vc, m, cxx, y, czz, 1, 1, r, g, b, a);
        v(vc, m, dx, y, dz, 1, 0, r, g, b, a);
    }

    /**
     * Billboard quad centred at (cx,cy,cz), spanned by the right/up basis vectors;
     * half width/height.
     */
    public static void billboard(VertexConsumer vc, Matrix4f m, float cx, float cy, float cz,
            float w, float h, float rx, float ry, float rz, float ux, float uy, float uz,
            float r, float g, float b, float a) {
        // Corners are centre ± right·w ± up·h; the two corners offset along +up get v = 0, so the
        // texture's top edge faces the up vector.
        float lx = -rx * w - ux * h, ly = -ry * w - uy * h, lz = -rz * w - uz * h;
        float hxx = rx * w - ux * h, hyy = ry * w - uy * h, hzz = rz * w - uz * h;
        float tx = rx * w + ux * h, ty = ry * w + uy * h, tz = rz * w + uz * h;
        float mxx = -rx * w + ux * h, myy = -ry * w + uy * h, mzz = -rz * w + uz * h;

        v(vc, m, cx + lx, cy + ly, cz + lz, 0, 1, r, g, b, a);
        v(vc, m, cx + mxx, cy + myy, cz + mzz, 0, 0, r, g, b, a);
        v(vc, m, cx + tx, cy + ty, cz + tz, 1, 0, r, g, b, a);
        v(vc, m, cx + hxx, cy + hyy, cz + hzz, 1, 1, r, g, b, a);
    }

    /**
     * Flat annulus between radius {@code rIn} and {@code rOut} at height y, centred at
     * (cx,cz). UV: u runs 0..uRepeat around the ring, v is 1 at the inner edge and 0 at
     * the outer edge.
     */
    public static void ring(VertexConsumer vc, Matrix4f m, float cx, float y, float cz,
            float rIn, float rOut, int segments, float uRepeat, float r, float g, float b,
            float aIn, float aOut) {
        // With segments 0 or less the loop never runs and nothing is drawn.
        float step = (float) (Math.PI * 2 / segments);
        // The ring starts at angle 0 and each segment reuses the previous end point, so
        // neighbouring quads share edges exactly.
        float px = 1, pz = 0;
        for (int s = 0; s < segments; s++) {
            float ang = step * (s + 1);
            float nx = (float) Math.cos(ang), nz = (float) Math.sin(ang);
            // With uRepeat 4 and 32 segments, segment 8 starts at u = 1.0, so the texture wraps
            // four times around.
            float u0 = uRepeat * s / segments, u1 = uRepeat * (s + 1) / segments;

            float ix0 = cx + px * rIn, iz0 = cz + pz * rIn;
            float ox0 = cx + px * rOut, oz0 = cz + pz * rOut;
            float ix1 = cx + nx * rIn, iz1 = cz + nz * rIn;
            float ox1 = cx + nx * rOut, oz1 = cz + nz * rOut;

            v(vc, m, ix0, y, iz0, u0, 1, r, g, b, aIn);
            v(vc, m, ox0, y, oz0, u0, 0, r, g, b, aOut);
            v(vc, m, ox1, y, oz1, u1, 0, r, g, b, aOut);
            v(vc, m, ix1, y, iz1, u1, 1, r, g, b, aIn);

            px = nx;
            pz = nz;
        }
    }

    /**
     * Vertical cylinder wall of the given radius around (cx,cz), from y0 up to y0 + yRise.
     * u runs 0..uRepeat around the wall, v is shifted by vBase.
     */
    public static void wall(VertexConsumer vc, Matrix4f m, float cx, float y0, float cz, float radius,
            float yRise, int segments, float uRepeat, float vBase, float r, float g, float b,
            float aBottom, float aTop) {
        float step = (float) (Math.PI * 2 / segments);
        float px = 1, pz = 0;
        for (int s = 0; s < segments; s++) {
            float ang = step * (s + 1);
            float nx = (float) Math.cos(ang), nz = (float) Math.sin(ang);
            float u0 = uRepeat * s / segments, u1 = uRepeat * (s + 1) / segments;
            // v is vBase + 1 at the bottom and vBase at the top, so moving vBase slides the
            // texture up or down the wall.
            float vb = vBase + 1, vt = vBase;

            // Bottom and top vertices share the same XZ; only y differs between them.
            float ax0 = cx + px * radius, az0 = cz + pz * radius;
            float bx0 = cx + px * radius, bz0 = cz + pz * radius;
            float ax1 = cx + nx * radius, az1 = cz + nz * radius;
            float bx1 = cx + nx * radius, bz1 = cz + nz * radius;

            v(vc, m, ax0, y0, az0, u0, vb, r, g, b, aBottom);
            v(vc, m, bx0, y0 + yRise, bz0, u0, vt, r, g, b, aTop);
            v(vc, m, bx1, y0 + yRise, bz1, u1, vt, r, g, b, aTop);
            v(vc, m, ax1, y0, az1, u1, vb, r, g, b, aBottom);

            px = nx;
            pz = nz;
        }
    }
}
