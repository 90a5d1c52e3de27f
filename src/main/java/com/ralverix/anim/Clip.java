package com.ralverix.anim;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * An animation: keyframed local transforms plus scalar channels and
 * named timing markers.
 *
 *  - {@link #sample sample()} drives the skeleton (rot/pos/scl tracks).
 *  - {@link #scalar scalar()} drives non-skeletal values the renderer reads.
 *  - {@link #marker marker()} gives named time spans such as tempo windows.
 */
public final class Clip {
    public final String name;
    public final int id;
    public final float length;    // seconds
    public final boolean loop;
    public final float blendIn;   // crossfade-in, seconds

    /**
     * Parallel arrays: rotBones[i] is the bone index animated by rot[i], and pos and scl follow
     * the same pairing.
     */
    final int[] rotBones;  final Track[] rot;
    final int[] posBones;  final Track[] pos;
    final int[] sclBones;  final Track[] scl;

    private final Map<String, Track> scalars;
    private final Map<String, float[]> markers;   // name -> {start,end}

    /** The "strike" marker span, resolved at construction. */
    public final float strikeStart, strikeEnd;

    public static final class Track {
        final float[] t;     // key times
        final float[] v;     // stride-interleaved values
        /**
         * e[k] eases the segment that ends at key k, so e[0] is never read.
         */
        final byte[] e;      // easing INTO each key
        final int stride;

        /**
         * Key times must be ascending and non-empty, because find reads t[0]. v holds t.length ×
         * stride values.
         */
        Track(float[] t, float[] v, byte[] e, int stride) {
            this.t = t; this.v = v; this.e = e; this.stride = stride;
        }

        /** Index of the segment containing {@code time}; clamps at the ends. */
        int find(float time) {
            int lo = 0, hi = t.length - 1;
            // Clamping first leaves the loop invariant t[lo] <= time < t[hi].
            if (time <= t[0]) return 0;
            if (time >= t[hi]) return hi;
            while (hi - lo > 1) {
                // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
                int mid = (lo + hi) >>> 1;
                if (t[mid] <= time) lo = mid; else hi = mid;
            }
            return lo;
        }

        float factor(int i, float time) {
            float t0 = t[i], t1 = t[i + 1];
            float span = t1 - t0;
            // A zero-length segment from duplicate key times jumps straight to the later key
            // instead of dividing by zero.
            if (span <= 1e-6F) return 1f;
            return Ease.apply(e[i + 1], (time - t0) / span);
        }

        void sampleVec(float time, float[] out, int o) {
            int i = find(time);
            // At or past the last key, or with a single key, the held value is copied unchanged.
            if (i >= t.length - 1) { System.arraycopy(v, i * stride, out, o, stride); return; }
            float f = factor(i, time);
            int a = i * stride, b = a + stride;
            for (int k = 0; k < stride; k++) out[o + k] = v[a + k] + (v[b + k] - v[a + k]) * f;
        }

        void sampleQuat(float time, float[] out, int o) {
            int i = find(time);
            if (i >= t.length - 1) { System.arraycopy(v, i * 4, out, o, 4); return; }
            // Rotation values are always 4 floats per key, independent of the stride field.
            Pose.slerp(v, i * 4, v, i * 4 + 4, factor(i, time), out, o);
        }

        float sampleScalar(float time) {
            int i = find(time);
            // Scalar tracks are read as one value per key.
            if (i >= t.length - 1) return v[i];
            float f = factor(i, time);
            return v[i] + (v[i + 1] - v[i]) * f;
        }
    }

    Clip(String name, int id, float length, boolean loop, float blendIn,
         int[] rotBones, Track[] rot, int[] posBones, Track[] pos,
         int[] sclBones, Track[] scl, Map<String, Track> scalars,
         Map<String, float[]> markers) {
        this.name = name; this.id = id; this.length = length; this.loop = loop;
        this.blendIn = blendIn;
        this.rotBones = rotBones; this.rot = rot;
        this.posBones = posBones; this.pos = pos;
        this.sclBones = sclBones; this.scl = scl;
        this.scalars = scalars; this.markers = markers;
        float[] s = markers.get("strike");
        // Without a strike marker both bounds are MAX_VALUE. In advance() the whole clip then
        // counts as windup and recoverTempo never applies.
        this.strikeStart = s != null ? s[0] : Float.MAX_VALUE;
        this.strikeEnd   = s != null ? s[1] : Float.MAX_VALUE;
    }

    static Clip empty(String name, int id) {
        // No tracks, so sampling leaves the pose untouched. It is a 1 s loop with a 0.15 s
        // blend-in.
        return new Clip(name, id, 1f, true, 0.15f, new int[0], new Track[0],
                new int[0], new Track[0], new int[0], new Track[0],
                new HashMap<>(), new HashMap<>());
    }

    /** Time with looping wrapped / linear clamped. */
    public float wrap(float time) {
        if (loop) {
            // Java's % keeps the dividend's sign, e.g. with length 1, -0.3 % 1 = -0.3 and is
            // shifted to 0.7. A looping clip needs a positive length, because 0 gives NaN.
            float m = time % length;
            return m < 0 ? m + length : m;
        }
        return time < 0 ? 0 : Math.min(time, length);
    }

    /** Writes this clip's local transforms into {@code out}. Untouched bones
     *  keep whatever is in the pose. */
    public void sample(float time, Pose out) {
        float tm = wrap(time);
        for (int i = 0; i < rotBones.length; i++) {
            int b = rotBones[i];
            rot[i].sampleQuat(tm, out.q, b * 4);
            // Marks the bone as fully covered by this layer, whichever channel authored it.
            out.w[b] = 1f;
        }
        for (int i = 0; i < posBones.length; i++) {
            int b = posBones[i];
            pos[i].sampleVec(tm, out.p, b * 3);
            out.w[b] = 1f;
        }
        for (int i = 0; i < sclBones.length; i++) {
            int b = sclBones[i];
            scl[i].sampleVec(tm, out.s, b * 3);
            out.w[b] = 1f;
        }
    }

    /** True if this clip authors rotation for the given bone index. */
    public boolean drives(int bone) {
        // Only rotation tracks count here. Position or scale tracks alone return false.
        for (int b : rotBones) if (b == bone) return true;
        return false;
    }

    public boolean hasScalar(String channel) { return scalars.containsKey(channel); }

    /** Scalar channel value, or {@code fallback} when the clip doesn't author it. */
    public float scalar(String channel, float time, float fallback) {
        Track tr = scalars.get(channel);
        return tr == null ? fallback : tr.sampleScalar(wrap(time));
    }

    /** Marker span, or null when the clip doesn't carry that marker. */
    public float[] marker(String name) { return markers.get(name); }

    public float markerStart(String name, float fallback) {
        float[] m = markers.get(name); return m == null ? fallback : m[0];
    }

    public float markerEnd(String name, float fallback) {
        float[] m = markers.get(name); return m == null ? fallback : m[1];
    }

    /**
     * Read-only view, but the {start,end} arrays are the same instances and are still writable.
     */
    public Map<String, float[]> markers() { return Collections.unmodifiableMap(markers); }

    /** Sorted, de-duplicated key times across every bone track, rounded to
     *  milliseconds. */
    public float[] keyTimes() {
        TreeSet<Float> set = new TreeSet<>();
        for (Track[] group : new Track[][] { rot, pos, scl })
            for (Track tr : group)
                for (float tt : tr.t) set.add(Math.round(tt * 1000f) / 1000f);
        float[] out = new float[set.size()];
        int i = 0;
        for (Float f : set) out[i++] = f;
        return out;
    }

    /**
     * Advances local time by one tick; the windup never skips past the strike start.
     *
     * @param time         current local time
     * @param speed        base animation speed
     * @param windupTempo  multiplier before the strike window
     * @param recoverTempo multiplier after the strike window
     * @return the advanced time
     */
    public float advance(float time, float speed, float windupTempo, float recoverTempo) {
        float rate = speed;
        // One tick is 1/20 s, e.g. speed 1 with windupTempo 2 advances 0.1 s per tick before the
        // strike.
        if (time < strikeStart) rate *= windupTempo;
        else if (time >= strikeEnd && strikeEnd != Float.MAX_VALUE) rate *= recoverTempo;
        // Time is not wrapped here; callers wrap or clamp it.
        float next = time + rate / 20f;
        // Lands exactly on strikeStart so the strike begins on a tick boundary and the next tick
        // runs at base speed.
        if (time < strikeStart && next > strikeStart) next = strikeStart;
        return next;
    }

    /** Ticks needed to climb from 0 to {@code untilTime}, capped at 4000. */
    public int ticksUntil(float untilTime, float speed, float windupTempo, float recoverTempo) {
        float t = 0;
        int ticks = 0;
        float end = Math.min(untilTime, length);
        // The 1e-4 slack absorbs float drift. The 4000 cap ends the loop when speed or tempo is
        // zero or negative. Example: length 1, speed 1 and tempos 1 take 20 ticks.
        while (t < end - 1e-4f && ticks < 4000) {
            t = advance(t, speed, windupTempo, recoverTempo);
            ticks++;
        }
        return ticks;
    }
}
