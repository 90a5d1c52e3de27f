package com.ralverix.anim;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pose → global matrices, then a small point API.
 * Each bone's matrix is its parent's matrix followed by
 * {@code translate(pivot + p); rotate(q); scale(s); translate(-pivot)}.
 *
 * Points are in the model's own pixel units; {@link #world} applies the
 * model scale and the yaw rotation
 * ((x,z) → (x·cos + z·sin, −x·sin + z·cos)) in one call.
 */
public final class PoseSolver {
    public final Skeleton skeleton;
    public final Matrix4f[] mats;

    /**
     * Shared scratch objects, so one solver must not be used by two threads at once.
     */
    private final Quaternionf tq = new Quaternionf();
    private final Vector3f tv = new Vector3f();

    public PoseSolver(Skeleton skeleton) {
        this.skeleton = skeleton;
        this.mats = new Matrix4f[skeleton.count];
        for (int i = 0; i < mats.length; i++) mats[i] = new Matrix4f();
    }

    public void solve(Pose pose) {
        float[] pv = skeleton.pivot;
        // Parents must come before their children (parent[i] < i), because mats[par] has to be
        // solved earlier in this pass.
        for (int i = 0; i < skeleton.count; i++) {
            Matrix4f m = mats[i];
            int par = skeleton.parent[i];
            if (par < 0) m.identity(); else m.set(mats[par]);
            int o3 = i * 3, o4 = i * 4;
            float px = pv[o3], py = pv[o3 + 1], pz = pv[o3 + 2];
            // Moving to the pivot before rotating and scaling, then moving back, makes both act
            // about the pivot.
            m.translate(px + pose.p[o3], py + pose.p[o3 + 1], pz + pose.p[o3 + 2]);
            m.rotate(tq.set(pose.q[o4], pose.q[o4 + 1], pose.q[o4 + 2], pose.q[o4 + 3]));
            float sx = pose.s[o3], sy = pose.s[o3 + 1], sz = pose.s[o3 + 2];
            // Rest scale is skipped to save a matrix multiply.
            if (sx != 1f || sy != 1f || sz != 1f) m.scale(sx, sy, sz);
            m.translate(-px, -py, -pz);
        }
    }

    // --- model-space points -------------------------------------------------

    /** Model-space point on a bone, in the model's own pixel units. */
    public Vector3f point(int bone, float x, float y, float z, Vector3f out) {
        // Only valid after solve() has run for the current pose.
        return mats[bone].transformPosition(x, y, z, out);
    }

    /** Model-space point of a locator. */
    public Vector3f point(Rig.Locator loc, Vector3f out) {
        return mats[loc.bone()].transformPosition(loc.x(), loc.y(), loc.z(), out);
    }

    /** The bone pivot in the posed frame. */
    public Vector3f pivot(int bone, Vector3f out) {
        int o = bone * 3;
        return mats[bone].transformPosition(skeleton.pivot[o], skeleton.pivot[o + 1], skeleton.pivot[o + 2], out);
    }

    // --- world conversion ---------------------------------------------------

    /** Locator → world at entity (ex,ey,ez) with body yaw and model scale. */
    public Vec3 world(Rig.Locator loc, double ex, double ey, double ez, float yawDeg, float scale) {
        point(loc, tv);
        return modelToWorld(tv.x, tv.y, tv.z, ex, ey, ez, yawDeg, scale);
    }

    public static Vec3 modelToWorld(float mx, float my, float mz,
                                    double ex, double ey, double ez,
                                    float yawDeg, float scale) {
        // 16 model pixels make one block, e.g. mx = 8 at scale 1 gives 0.5.
        float k = scale / 16f;
        float x = mx * k, y = my * k, z = mz * k;
        // Example with yaw 90: sin = -1 and cos = 0, so model (0,0,1) maps to world offset
        // (-1,0,0).
        float rad = -yawDeg * (float) (Math.PI / 180.0);
        float sin = Mth.m_14031_(rad), cos = Mth.m_14089_(rad);
        double wx = x * cos + z * sin;
        double wz = -x * sin + z * cos;
        // Height is scaled but never rotated by yaw.
        return new Vec3(ex + wx, ey + y, ez + wz);
    }
}
