/*
 * Turns a chain of skeleton bones into a Verlet chain of n+1 points in world space, with point 0
 * held to the posed first pivot. The constructor caches each bone's pivot and its rest segment as
 * a direction and a length. tick runs once per game tick: it computes posed world targets from the
 * solver's matrices and steps the physics. apply runs per frame: it blends the last two tick
 * states, brings the points back to model space and overwrites each chain bone's matrix in the
 * solver. apply does nothing until a tick has set init, and reset makes the next tick snap to the
 * pose.
 */
package com.ralverix.client.anim;

import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.anim.Skeleton;

import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One {@link Rig.ChainDef} simulated as a Verlet chain at boss world scale. The skeleton's pivots
 * become the connected linkage (segment k runs pivot k to pivot k+1, the tip runs past the last
 * pivot); the physics runs in world space around an anchor glued to the posed root and the result
 * maps back per bone.
 */
public final class ChainSim {

    public final Rig.ChainDef def;
    private final int n;
    private final int[] bones;
    /**
     * Parent of the first chain bone; a negative parent index falls back to bone 0.
     */
    private final int attachBone;
    private final float[] pivots;
    /**
     * Unit direction of segment k in model space, packed xyz; segment k runs from pivot k toward
     * pivot k+1, and the last one is the tip.
     */
    private final float[] restDir;
    private final float[] restLen;
    /**
     * Model-space end of the tip segment, posed with the last bone's matrix to give the final
     * target point.
     */
    private final float[] tipBind = new float[3];
    /**
     * Each holds n+1 packed points: x is the current step, xOld the previous one (Verlet
     * velocity), xRender x before the last step (for interpolation), and target the posed
     * positions.
     */
    private final double[] x, xOld, xRender, target;
    private boolean init;
    /** Extra stiffness added to the def's shape; the sum is clamped to 0..1. */
    public float stiffen;

    /**
     * Scratch values reused by every call, so one instance must not be used from two threads at
     * once.
     */
    private final Vector3f posTmp = new Vector3f();
    private final Vector3f axis = new Vector3f();
    private final Vector3f seg = new Vector3f();
    private final Quaternionf attRot = new Quaternionf();
    private final Quaternionf swing = new Quaternionf();
    private final float[] model;

    public ChainSim(Rig.ChainDef def, Skeleton sk) {
        this.def = def;
        this.bones = def.bones();
        this.n = bones.length;
        this.attachBone = Math.max(0, sk.parent[bones[0]]);
        this.pivots = new float[n * 3];
        this.restDir = new float[n * 3];
        this.restLen = new float[n];
        for (int k = 0; k < n; k++) System.arraycopy(sk.pivot, bones[k] * 3, pivots, k * 3, 3);
        for (int k = 0; k < n; k++) {
            float dx, dy, dz;
            // Only inner segments are measured between pivots; the tip reuses the previous
            // direction, which is already normalized because k-1 was done first.
            if (k < n - 1) {
                dx = pivots[(k + 1) * 3] - pivots[k * 3];
                dy = pivots[(k + 1) * 3 + 1] - pivots[k * 3 + 1];
                dz = pivots[(k + 1) * 3 + 2] - pivots[k * 3 + 2];
            } else if (n >= 2) {
                dx = restDir[(k - 1) * 3] * def.tipLength();
                dy = restDir[(k - 1) * 3 + 1] * def.tipLength();
                dz = restDir[(k - 1) * 3 + 2] * def.tipLength();
            } else {
                // A single-bone chain hangs its tip straight down, so n=1 with tipLength 4 gives
                // direction (0,-1,0) and length 4.
                dx = 0; dy = -def.tipLength(); dz = 0;
            }
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length segment, for example a tip length of 0, becomes a unit segment
            // pointing down so the division below stays finite.
            if (len < 1.0e-4f) { len = 1f; dy = -1f; }
            restLen[k] = len;
            restDir[k * 3] = dx / len;
            restDir[k * 3 + 1] = dy / len;
            restDir[k * 3 + 2] = dz / len;
        }
        int last = n - 1;
        tipBind[0] = pivots[last * 3] + restDir[last * 3] * restLen[last];
        tipBind[1] = pivots[last * 3 + 1] + restDir[last * 3 + 1] * restLen[last];
        tipBind[2] = pivots[last * 3 + 2] + restDir[last * 3 + 2] * restLen[last];
        int pts = n + 1;
        x = new double[pts * 3];
        xOld = new double[pts * 3];
        xRender = new double[pts * 3];
        target = new double[pts * 3];
        model = new float[pts * 3];
    }

    public void reset() { init = false; }

    private void computeTargets(PoseSolver s, double rx, double ry, double rz, float ryawDeg, float scale) {
        // Converts model units to world units: scale 16 gives S=1, and scale 8 halves every
        // offset.
        float S = scale / 16f;
        float rad = -ryawDeg * 0.017453292F;
        float sin = Mth.m_14031_(rad), cos = Mth.m_14089_(rad);
        for (int i = 0; i <= n; i++) {
            if (i < n) s.mats[bones[i]].transformPosition(pivots[i * 3], pivots[i * 3 + 1], pivots[i * 3 + 2], posTmp);
            else s.mats[bones[n - 1]].transformPosition(tipBind[0], tipBind[1], tipBind[2], posTmp);
            float mx = posTmp.x * S, my = posTmp.y * S, mz = posTmp.z * S;
            // Rotates the model offset about Y by the negated yaw, then places it at the root
            // position.
            target[i * 3] = rx + mx * cos + mz * sin;
            target[i * 3 + 1] = ry + my;
            target[i * 3 + 2] = rz - mx * sin + mz * cos;
        }
    }

    /**
     * Verlet step: the root is glued to the pose, the other points get inertia, wind and gravity,
     * are pulled toward the posed targets, pushed out of colliders, kept above the floor and held at
     * their rest lengths. A first call or a root jump of more than 3 units snaps to the pose.
     */
    public void tick(PoseSolver s, double rx, double ry, double rz, float ryawDeg, float scale,
                     double floorY, float[] shells, int shellCount, double wx, double wz) {
        computeTargets(s, rx, ry, rz, ryawDeg, scale);
        double dx = target[0] - x[0], dy = target[1] - x[1], dz = target[2] - x[2];
        // 9.0 is the 3-unit jump squared; the snap copies the targets into all three arrays, so
        // the chain restarts with zero velocity.
        if (!init || dx * dx + dy * dy + dz * dz > 9.0) {
            System.arraycopy(target, 0, x, 0, x.length);
            System.arraycopy(target, 0, xOld, 0, x.length);
            System.arraycopy(target, 0, xRender, 0, x.length);
            init = true;
            return;
        }
        // Keep the pre-step positions so that apply can interpolate from them.
        System.arraycopy(x, 0, xRender, 0, x.length);
        x[0] = target[0]; x[1] = target[1]; x[2] = target[2];
        float damp = def.damping();
        double grav = def.gravity() * scale;
        for (int i = 1; i <= n; i++) {
            int o = i * 3;
            // Damping scales the carried velocity; 1 keeps all of it and 0 stops the point each
            // tick.
            double vx = (x[o] - xOld[o]) * damp;
            double vy = (x[o + 1] - xOld[o + 1]) * damp;
            double vz = (x[o + 2] - xOld[o + 2]) * damp;
            xOld[o] = x[o]; xOld[o + 1] = x[o + 1]; xOld[o + 2] = x[o + 2];
            // Wind grows along the chain: with n=4, point 2 gets half and the tip gets the full
            // wind.
            double k = (double) i / n;
            x[o] += vx + wx * k;
            x[o + 1] += vy - grav;
            x[o + 2] += vz + wz * k;
        }
        // Setting the root's old position equal to its new one gives the root no velocity.
        xOld[0] = x[0]; xOld[1] = x[1]; xOld[2] = x[2];
        // Fraction of the gap to the posed target closed on each pass: 1 snaps to the pose and 0
        // leaves the chain free.
        float sh = Mth.m_14036_(def.shape() + stiffen, 0f, 1f);
        double S = scale / 16.0;
        // Three relaxation passes from the root outward; the length constraint comes last in each
        // point's step, so length wins over collision and floor.
        for (int iter = 0; iter < 3; iter++) {
            for (int i = 1; i <= n; i++) {
                int o = i * 3, p = o - 3;
                x[o] += (target[o] - x[o]) * sh;
                x[o + 1] += (target[o + 1] - x[o + 1]) * sh;
                x[o + 2] += (target[o + 2] - x[o + 2]) * sh;
                if (def.collide() > 0f) {
                    for (int c = 0; c < shellCount; c++) {
                        // Shells are packed as four floats each, center xyz then radius, and the
                        // radius is scaled by collide.
                        int co = c * 4;
                        double cdx = x[o] - shells[co], cdy = x[o + 1] - shells[co + 1], cdz = x[o + 2] - shells[co + 2];
                        double R = shells[co + 3] * def.collide(), d2 = cdx * cdx + cdy * cdy + cdz * cdz;
                        if (d2 < R * R && d2 > 1.0e-8) {
                            // Pushes the point out to the sphere's surface: R=2 and d=1 give k=1,
                            // which doubles the offset to length 2. A point at the exact center is
                            // skipped because it has no direction.
                            double d = Math.sqrt(d2), k = (R - d) / d;
                            x[o] += cdx * k; x[o + 1] += cdy * k; x[o + 2] += cdz * k;
                        }
                    }
                }
                if (x[o + 1] < floorY + 0.03) x[o + 1] = floorY + 0.03;
                double ex = x[o] - x[p], ey = x[o + 1] - x[p + 1], ez = x[o + 2] - x[p + 2];
                double dist = Math.sqrt(ex * ex + ey * ey + ez * ez);
                // Only the child point moves, toward its parent, so fixes travel outward from the
                // glued root.
                double want = restLen[i - 1] * S;
                if (dist > 1e-6) {
                    double k = want / dist;
                    x[o] = x[p] + ex * k; x[o + 1] = x[p + 1] + ey * k; x[o + 2] = x[p + 2] + ez * k;
                }
            }
        }
    }

    /**
     * Interpolate, re-anchor to the pose root, then turn each bone's rest segment toward the simulated
     * one --- the bone direction rotates, the rest length holds, the rest follows the attach bone.
     */
    public void apply(PoseSolver s, float partial, double rx, double ry, double rz, float ryawDeg, float scale) {
        if (!init) return;
        float inv = 16f / scale;
        float rad = -ryawDeg * 0.017453292F;
        float sin = Mth.m_14031_(rad), cos = Mth.m_14089_(rad);
        for (int i = 1; i <= n; i++) {
            int o = i * 3;
            double ax = Mth.m_14139_(partial, xRender[o], x[o]) - rx;
            double ay = Mth.m_14139_(partial, xRender[o + 1], x[o + 1]) - ry;
            double az = Mth.m_14139_(partial, xRender[o + 2], x[o + 2]) - rz;
            // Inverse of the rotation in computeTargets, since the transposed matrix undoes the
            // yaw.
            model[o] = (float) (ax * cos - az * sin) * inv;
            model[o + 1] = (float) ay * inv;
            model[o + 2] = (float) (ax * sin + az * cos) * inv;
        }
        // The root is re-anchored to this frame's posed pivot, not to the simulated one, so the
        // chain stays attached between ticks.
        s.mats[bones[0]].transformPosition(pivots[0], pivots[1], pivots[2], posTmp);
        model[0] = posTmp.x; model[1] = posTmp.y; model[2] = posTmp.z;
        // Interpolation and the moved anchor change segment lengths, so rest lengths are restored
        // from the root outward in model units.
        for (int i = 1; i <= n; i++) {
            int o = i * 3, p = o - 3;
            float kx = model[o] - model[p], ky = model[o + 1] - model[p + 1], kz = model[o + 2] - model[p + 2];
            float len = (float) Math.sqrt(kx * kx + ky * ky + kz * kz);
            if (len > 1.0e-5f) {
                float k = restLen[i - 1] / len;
                model[o] = model[p] + kx * k; model[o + 1] = model[p + 1] + ky * k; model[o + 2] = model[p + 2] + kz * k;
            }
        }
        s.mats[attachBone].getNormalizedRotation(attRot);
        for (int k = 0; k < n; k++) {
            int o = k * 3;
            // The rest direction carried by the attach bone's rotation is where the segment would
            // point if the chain were rigid.
            axis.set(restDir[o], restDir[o + 1], restDir[o + 2]);
            attRot.transform(axis);
            seg.set(model[o + 3] - model[o], model[o + 4] - model[o + 1], model[o + 5] - model[o + 2]);
            float len = seg.length();
            // A degenerate segment falls back to the rest axis, which gives an identity swing.
            if (len < 1.0e-5f) seg.set(axis); else seg.div(len);
            swing.rotationTo(axis, seg);
            Matrix4f m = s.mats[bones[k]];
            // Replaces the bone's posed matrix: its pivot maps to the simulated start, rotated by
            // the attach rotation and then the swing, so the bone's own animated rotation is
            // dropped.
            m.identity().translate(model[o], model[o + 1], model[o + 2]).rotate(swing).rotate(attRot)
                    .translate(-pivots[o], -pivots[o + 1], -pivots[o + 2]);
        }
    }
}
