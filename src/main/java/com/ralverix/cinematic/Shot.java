package com.ralverix.cinematic;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera shot: a keyframe path relative to an anchor, plus the hand-hold sway.
 * Each keyframe carries its own look-at, FOV, roll and ease.
 */
public final class Shot {

    /** Anchor ids for key positions and look-at targets. */
    public static final int ARENA = 0, BOSS = 1,
            BOSS_HEAD = 2, BOSS_BLADE = 3, VIEWER = 4;

    /**
     * Inclusive-start scene ticks; keys are stored in the same scene-tick space.
     */
    public final int start, end; // scene ticks
    /** Hand-hold sway on the camera for this shot. */
    public float sway = 0.15f;
    public int fadeIn = 0, fadeOut = 0;

    public record Key(int tick, int posAnchor, float px, float py, float pz,
                      int lookAnchor, float lx, float ly, float lz,
                      float fov, float roll, int ease) {}

    public final List<Key> keys = new ArrayList<>();

    /**
     * Defaults until set: position relative to ARENA, look at BOSS_HEAD with zero offset, FOV 0
     * and roll 0. Set from/lookAt/fov before the first key.
     */
    private int curPosAnchor = ARENA;
    private int curLookAnchor = BOSS_HEAD;
    private float lookX, lookY, lookZ;
    private float curFov = 0f;
    private float curRoll = 0f;

    public Shot(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Shot sway(float amount) {
        this.sway = amount;
        return this;
    }

    public Shot fade(int in, int out) {
        this.fadeIn = in;
        this.fadeOut = out;
        return this;
    }

    /** Anchor that the following keys' positions are relative to. */
    public Shot from(int anchor) {
        this.curPosAnchor = anchor;
        return this;
    }

    /** Look-at target for the following keys: an anchor plus an offset. */
    public Shot lookAt(int anchor, float x, float y, float z) {
        this.curLookAnchor = anchor;
        this.lookX = x;
        this.lookY = y;
        this.lookZ = z;
        return this;
    }

    public Shot fov(float degrees) {
        this.curFov = degrees;
        return this;
    }

    public Shot roll(float degrees) {
        this.curRoll = degrees;
        return this;
    }

    /** One keyframe of the position path. tick is shot-local. */
    public Shot key(int tick, float x, float y, float z, int ease) {
        // Snapshots the current anchor, look-at, FOV and roll. Calling a setter after a key
        // affects only later keys, so call order matters.
        keys.add(new Key(start + tick, curPosAnchor, x, y, z,
                curLookAnchor, lookX, lookY, lookZ, curFov, curRoll, ease));
        return this;
    }

    /** Convenience: a key with the default ease. */
    public Shot key(int tick, float x, float y, float z) {
        // Ease 3 is the default here.
        return key(tick, x, y, z, 3);
    }

    /**
     * An arc around the current position anchor as a chain of keys. Angles in degrees,
     * 0 = +z; {@code y0/y1} interpolate along with the angle. Only the last key gets
     * {@code endEase}; the rest use ease 0.
     */
    public Shot orbit(int tick0, int tick1, float radius, float fromDeg, float toDeg,
                      float y0, float y1, int endEase) {
        // At least 2 knots even for a zero or negative span. For example, 52 ticks gives 10 knots,
        // which is 11 keys.
        int n = Math.max(2, (tick1 - tick0) / 5); // ~5-tick knots
        for (int i = 0; i <= n; i++) {
            float f = (float) i / n;
            // Knot ticks are spaced linearly, but angle and height follow smoothstep, so the
            // camera eases in and out along the arc.
            float s = f * f * (3f - 2f * f); // smoothstep along the arc
            double a = Math.toRadians(fromDeg + (toDeg - fromDeg) * s);
            // Here sin goes to x and cos to z, so 0° is +z and 90° is +x. For example, radius 6.5
            // at 30° gives x 3.25 and z ≈ 5.63.
            key(tick0 + Math.round((tick1 - tick0) * f),
                    (float) (Math.sin(a) * radius), y0 + (y1 - y0) * s,
                    (float) (Math.cos(a) * radius), i == n ? endEase : 0);
        }
        return this;
    }
}
