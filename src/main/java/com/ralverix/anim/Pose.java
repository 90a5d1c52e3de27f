/*
 * Holds one layer's local pose in flat arrays indexed by bone: four quaternion floats per bone in
 * q, three position floats in p, three scale floats in s, and one weight in w. A new pose starts
 * at rest with weight 0. Clip sampling or the euler helpers fill bones and raise weights, and
 * blend folds one pose into another by per-bone weight. The static quaternion routines read and
 * write at array offsets, so they work directly on these arrays.
 */
package com.ralverix.anim;

import java.util.Arrays;

/**
 * Local-space partial pose that animation layers compose.
 *
 * One Pose = one layer's contribution: {@code w[b]} is that layer's weight
 * for bone b. Composition ({@link #blend}) lerps by weight.
 *
 * q = [x,y,z,w], p = local position offset,
 * s = per-axis scale (1 = rest), w = layer weight.
 */
public final class Pose {
    public final int n;
    public final float[] q, p, s, w;

    public Pose(int bones) {
        this.n = bones;
        this.q = new float[bones * 4];
        this.p = new float[bones * 3];
        this.s = new float[bones * 3];
        this.w = new float[bones];
        // Starting at weight 0 means an untouched pose contributes nothing when blended onto
        // another.
        identity(0f);
    }

    public Pose identity(float weight) {
        Arrays.fill(p, 0f);
        Arrays.fill(s, 1f);
        Arrays.fill(w, weight);
        for (int i = 0; i < n; i++) { int o = i * 4; q[o] = 0; q[o + 1] = 0; q[o + 2] = 0; q[o + 3] = 1; }
        return this;
    }

    /**
     * Copy lengths come from this pose, so src needs at least as many bones.
     */
    public Pose set(Pose src) {
        System.arraycopy(src.q, 0, q, 0, q.length);
        System.arraycopy(src.p, 0, p, 0, p.length);
        System.arraycopy(src.s, 0, s, 0, s.length);
        System.arraycopy(src.w, 0, w, 0, w.length);
        return this;
    }

    /**
     * Layer {@code src} on top of this pose: factor = weight × src.w[b],
     * clamped to 1. Rotations nlerp, position and scale lerp channel-wise,
     * coverage grows.
     */
    public Pose blend(Pose src, float weight) {
        if (weight <= 0f) return this;
        for (int i = 0; i < n; i++) {
            // Example: weight 0.6 and src.w 0.5 give t = 0.3, moving position and scale 30% toward
            // src; weight 2 with src.w 1 clamps to a full copy.
            float t = weight * src.w[i];
            if (t <= 0f) continue;
            if (t > 1f) t = 1f;
            int o = i * 4;
            nlerp(q, o, src.q, o, t, q, o);
            int v = i * 3;
            for (int k = 0; k < 3; k++) {
                p[v + k] += (src.p[v + k] - p[v + k]) * t;
                s[v + k] += (src.s[v + k] - s[v + k]) * t;
            }
            // Coverage only grows: w becomes the larger of its old value and t.
            if (w[i] < t) w[i] = t;
        }
        return this;
    }

    // ---- euler authoring ---------------------------------------------------

    /** Pre-rotates bone b by an euler: q = e * q. */
    public void preRotateEuler(int bone, float xDeg, float yDeg, float zDeg) {
        // A negative bone index makes each of these helpers a no-op.
        if (bone < 0) return;
        // The per-thread scratch array avoids allocating a quaternion on every call.
        float[] e = SCRATCH.get();
        eulerToQuat(xDeg, yDeg, zDeg, e, 0);
        int o = bone * 4;
        mul(e, 0, q, o, q, o);
    }

    /** Post-rotates bone b by an euler: q = q * e. */
    public void postRotateEuler(int bone, float xDeg, float yDeg, float zDeg) {
        if (bone < 0) return;
        float[] e = SCRATCH.get();
        eulerToQuat(xDeg, yDeg, zDeg, e, 0);
        int o = bone * 4;
        mul(q, o, e, 0, q, o);
    }

    /** Sets bone b to an absolute euler rotation at full weight. */
    public void setEuler(int bone, float xDeg, float yDeg, float zDeg) {
        if (bone < 0) return;
        eulerToQuat(xDeg, yDeg, zDeg, q, bone * 4);
        // Only setEuler raises the weight; the pre-rotate, post-rotate, addPos and setScale
        // helpers leave w as it is.
        w[bone] = 1f;
    }

    public void addPos(int bone, float x, float y, float z) {
        if (bone < 0) return;
        int o = bone * 3;
        // Position adds to the current offset, whereas setScale replaces the scale.
        p[o] += x; p[o + 1] += y; p[o + 2] += z;
    }

    public void setScale(int bone, float x, float y, float z) {
        if (bone < 0) return;
        int o = bone * 3;
        s[o] = x; s[o + 1] = y; s[o + 2] = z;
    }

    // ---- quaternion math (q format: x,y,z,w at offset o) -------------------

    private static final ThreadLocal<float[]> SCRATCH = ThreadLocal.withInitial(() -> new float[4]);

    /**
     * Degrees → quaternion, composition q = Rz * Ry * Rx.
     */
    public static void eulerToQuat(float xDeg, float yDeg, float zDeg, float[] out, int o) {
        // Half angles are used because a quaternion rotating by θ uses the sine and cosine of θ/2.
        double hx = Math.toRadians(xDeg) * 0.5, hy = Math.toRadians(yDeg) * 0.5, hz = Math.toRadians(zDeg) * 0.5;
        double sx = Math.sin(hx), cx = Math.cos(hx);
        double sy = Math.sin(hy), cy = Math.cos(hy);
        double sz = Math.sin(hz), cz = Math.cos(hz);
        out[o]     = (float) (sx * cy * cz - cx * sy * sz);
        out[o + 1] = (float) (cx * sy * cz + sx * cy * sz);
        out[o + 2] = (float) (cx * cy * sz - sx * sy * cz);
        out[o + 3] = (float) (cx * cy * cz + sx * sy * sz);
    }

    /** out = a * b (Hamilton product), x,y,z,w layout. */
    public static void mul(float[] a, int ao, float[] b, int bo, float[] out, int oo) {
        // All inputs are read into locals before any write, so out may overlap a or b, as the
        // in-place calls above need.
        float ax = a[ao], ay = a[ao + 1], az = a[ao + 2], aw = a[ao + 3];
        float bx = b[bo], by = b[bo + 1], bz = b[bo + 2], bw = b[bo + 3];
        out[oo]     = aw * bx + ax * bw + ay * bz - az * by;
        out[oo + 1] = aw * by - ax * bz + ay * bw + az * bx;
        out[oo + 2] = aw * bz + ax * by - ay * bx + az * bw;
        out[oo + 3] = aw * bw - ax * bx - ay * by - az * bz;
    }

    public static void nlerp(float[] a, int ao, float[] b, int bo, float t, float[] out, int oo) {
        float ax = a[ao], ay = a[ao + 1], az = a[ao + 2], aw = a[ao + 3];
        float bx = b[bo], by = b[bo + 1], bz = b[bo + 2], bw = b[bo + 3];
        float dot = ax * bx + ay * by + az * bz + aw * bw;
        // q and −q are the same rotation, so flipping b when the dot is negative blends along the
        // shorter arc.
        if (dot < 0f) { bx = -bx; by = -by; bz = -bz; bw = -bw; }
        float x = ax + (bx - ax) * t, y = ay + (by - ay) * t,
              z = az + (bz - az) * t, ww = aw + (bw - aw) * t;
        float len = (float) Math.sqrt(x * x + y * y + z * z + ww * ww);
        // A near-zero result length, as with zero-length inputs, falls back to identity rather
        // than dividing by it.
        if (len < 1e-6f) { out[oo] = 0; out[oo + 1] = 0; out[oo + 2] = 0; out[oo + 3] = 1; return; }
        float inv = 1f / len;
        out[oo] = x * inv; out[oo + 1] = y * inv; out[oo + 2] = z * inv; out[oo + 3] = ww * inv;
    }

    public static void slerp(float[] a, int ao, float[] b, int bo, float t, float[] out, int oo) {
        float ax = a[ao], ay = a[ao + 1], az = a[ao + 2], aw = a[ao + 3];
        float bx = b[bo], by = b[bo + 1], bz = b[bo + 2], bw = b[bo + 3];
        float dot = ax * bx + ay * by + az * bz + aw * bw;
        if (dot < 0f) { dot = -dot; bx = -bx; by = -by; bz = -bz; bw = -bw; }
        float k0, k1;
        // Above 0.9995 the angle is so small that sin(theta) nears zero, so plain linear weights
        // are used instead.
        if (dot > 0.9995f) { k0 = 1f - t; k1 = t; }
        else {
            double theta = Math.acos(dot), sin = Math.sin(theta);
            k0 = (float) (Math.sin((1.0 - t) * theta) / sin);
            k1 = (float) (Math.sin(t * theta) / sin);
        }
        float x = ax * k0 + bx * k1, y = ay * k0 + by * k1,
              z = az * k0 + bz * k1, ww = aw * k0 + bw * k1;
        float len = (float) Math.sqrt(x * x + y * y + z * z + ww * ww);
        // The result is renormalized, and left unscaled when its length is near zero.
        float inv = len < 1e-6f ? 1f : 1f / len;
        out[oo] = x * inv; out[oo + 1] = y * inv; out[oo + 2] = z * inv; out[oo + 3] = ww * inv;
    }
}
