package com.ralverix.client.anim;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.Rig;
import com.ralverix.anim.Skeleton;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.registry.ModSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Animator for Maelthia: idle/guard stance blend, directional stride clips blended by move
 * direction and speed, head tracking, hurt flinch, turn lean, halo spin, the phase-two visor
 * reveal, a procedural wing pose whenever no clip keys the wings, and footstep sounds.
 */
public class MaelthiaAnimator extends BossAnimator {
    /** Stride-cycle lengths: the locomotion phase advances by speed / cycle each tick. */
    private static final float CYCLE_ADVANCE = 1.375f;
    private static final float CYCLE_RETREAT = 1.25f;
    private static final float CYCLE_STRAFE = 0.875f;
    private static final float CYCLE_RUN = 3.5f;

    // ---- locomotion clips ----
    private final Clip idle, guard, advance, retreat, strafeL, strafeR, run;

    // ---- bones ----
    private final int bHips, bSpine, bChest, bNeck, bHead, bHalo;
    private final int bVisorL, bVisorR;
    private final int bThighL, bThighR, bShinL, bShinR;
    private final int[] wingL = new int[3], wingR = new int[3];   // root, mid, tip

    // ---- scratch ----
    private final Pose loco;

    // ---- interpolated driver state ----
    private float velF, velS, velFPrev, velSPrev;
    private float phase, phasePrev, moveW, moveWPrev, engaged, engagedPrev;
    private float lookYaw, lookPitch, lookYawPrev, lookPitchPrev, lookW, lookWPrev;
    private float air, airPrev, hurt, hurtPrev;
    private float turnLean, turnLeanPrev;
    /** Weight of the procedural wing pose; falls while the current clip keys the wings. */
    private float wingOwn = 1f, wingOwnPrev = 1f;
    private float lastYaw; private boolean hadYaw;

    public MaelthiaAnimator(Rig rig) {
        super(rig);
        idle = clipOrNull("idle");
        guard = clipOrNull("guard");
        advance = clipOrNull("advance");
        retreat = clipOrNull("retreat");
        strafeL = clipOrNull("strafe_l");
        strafeR = clipOrNull("strafe_r");
        run = clipOrNull("run");

        Skeleton sk = rig.skeleton;
        bHips = idx(sk, "hips"); bSpine = idx(sk, "spine"); bChest = idx(sk, "chest");
        bNeck = idx(sk, "neck"); bHead = idx(sk, "head"); bHalo = idx(sk, "halo");
        bVisorL = idx(sk, "visorL"); bVisorR = idx(sk, "visorR");
        bThighL = idx(sk, "thighL"); bThighR = idx(sk, "thighR");
        bShinL = idx(sk, "shinL"); bShinR = idx(sk, "shinR");
        for (int i = 0; i < 3; i++) {
            wingL[i] = idx(sk, "wingL" + (i + 1));
            wingR[i] = idx(sk, "wingR" + (i + 1));
        }
        loco = new Pose(sk.count);
    }

    /**
     * Missing clips become null, and every use checks for it.
     */
    private Clip clipOrNull(String name) {
        return rig.hasClip(name) ? rig.clip(name) : null;
    }

    /**
     * Missing bones become -1.
     */
    private static int idx(Skeleton sk, String name) {
        return sk.has(name) ? sk.idx(name) : -1;
    }

    @Override
    public int groupMask(AbstractGodBoss e) {
        int baseBit = rig.groupBit("base");
        // From form 0.5 on, the p2 group replaces p1. The base group is always included.
        return baseBit | (form >= 0.5f ? rig.groupBit("p2") : rig.groupBit("p1"));
    }

    @Override
    protected void tickExtras(AbstractGodBoss e) {
        // Snapshot last tick's values before updating. The render methods interpolate between each
        // *Prev field and its current value by partial tick.
        velFPrev = velF; velSPrev = velS; phasePrev = phase; moveWPrev = moveW;
        engagedPrev = engaged;
        lookYawPrev = lookYaw; lookPitchPrev = lookPitch; lookWPrev = lookW;
        airPrev = air; hurtPrev = hurt; turnLeanPrev = turnLean; wingOwnPrev = wingOwn;

        // ---- wing ownership: a current clip that keys the wings owns the pose;
        // otherwise the procedural pose fades back in ----
        boolean keyed = clip != null && wingL[0] >= 0 && clip.drives(wingL[0]);
        // Only the left root wing bone is tested for clip keying. Ownership drops 0.25 per tick (4
        // ticks to zero) and recovers 0.12 per tick (about 9 ticks to full).
        wingOwn = Mth.m_14036_(wingOwn + (keyed ? -0.25f : 0.12f), 0f, 1f);

        // ---- velocity → facing-local forward/sideways (blocks per tick) ----
        double dx = e.m_20185_() - e.f_19854_;
        double dz = e.m_20189_() - e.f_19856_;
        float yawRad = e.m_146908_() * 0.017453292f;
        float sin = Mth.m_14031_(yawRad), cos = Mth.m_14089_(yawRad);
        // Rotates the world delta into the facing frame. At yaw 0 forward is +dz and sideways is
        // +dx.
        float f = (float) (-dx * sin + dz * cos);
        float s = (float) (dx * cos + dz * sin);
        if (Math.abs(f) > 2f || Math.abs(s) > 2f) { f = 0f; s = 0f; }  // jumps over 2 blocks per tick are not movement
        boolean grounded = e.m_20096_() && !e.hasFlag(8);
        velF += (f - velF) * 0.35f;
        velS += (s - velS) * 0.35f;
        float speed = Mth.m_14116_(velF * velF + velS * velS);
        // Movement weight ramps from 0 at speed 0.008 to 1 at 0.053 blocks per tick. It is always
        // zero while airborne.
        float wantMove = grounded ? Mth.m_14036_((speed - 0.008f) / 0.045f, 0f, 1f) : 0f;
        moveW += (wantMove - moveW) * 0.30f;

        // Stride-cycle length: advancing blends toward the run cycle with speed; retreating
        // and strafing use fixed cycles.
        float runW = runWeight(speed);
        float fw = Math.abs(velF), sw = Math.abs(velS);
        // With forward motion dominant, advancing blends from the advance cycle toward the run
        // cycle by runW. Retreating uses the retreat cycle at both ends, so it stays fixed.
        // Example: speed 0.17 gives runW 0.5 and cycle 2.4375, so phase gains about 0.07 per tick.
        float cycle = fw >= sw
                ? Mth.m_14179_(runW, velF >= 0f ? CYCLE_ADVANCE : CYCLE_RETREAT,
                               velF >= 0f ? CYCLE_RUN : CYCLE_RETREAT)
                : CYCLE_STRAFE;
        // Footfalls: a STEP on every half-cycle crossing, plus a CLOTH rustle once per stride.
        int before = (int) Math.floor(phase * 2f);
        phase += speed / cycle;
        if ((int) Math.floor(phase * 2f) != before && grounded && moveW > 0.35f
                && e.getState() != com.ralverix.boss.AbstractGodBoss.State.DORMANT) {
            var lv = e.m_9236_();
            float pitch = 0.9f + e.m_217043_().m_188501_() * 0.2f;
            lv.m_7785_(e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    ModSounds.STEP.get(), SoundSource.HOSTILE,
                    0.35f + 0.5f * Math.min(1f, speed / 0.25f), pitch, false);
            if ((before & 1) == 0) {   // one cloth rustle per stride
                lv.m_7785_(e.m_20185_(), e.m_20186_() + 1.2, e.m_20189_(),
                        ModSounds.CLOTH.get(), SoundSource.HOSTILE,
                        0.30f, 0.9f + e.m_217043_().m_188501_() * 0.2f, false);
            }
        }
        // Subtracting a whole number of cycles leaves the clip sample point unchanged. It also
        // keeps the parity of floor(phase * 2) used for the cloth rustle. phasePrev moves by the
        // same amount so the render interpolation does not jump.
        if (phase > 1024f) { phase -= 1024f; phasePrev -= 1024f; }

        // ---- stance / wing weight ----
        boolean awake = e.getState() != com.ralverix.boss.AbstractGodBoss.State.DORMANT;
        engaged += ((awake ? 1f : 0f) - engaged) * 0.12f;
        air += ((grounded ? 0f : 1f) - air) * 0.25f;

        // ---- impact reaction ----
        hurt = e.f_20916_ > 0 ? Math.max(hurt * 0.7f, (float) e.f_20916_ / 10f) : hurt * 0.7f;

        // ---- head tracking toward the hostile target ----
        AbstractGodBoss.State st = e.getState();
        float wantLook = st == AbstractGodBoss.State.FIGHT ? 1f : 0f;
        // A target id of 0 means no target. Outside FIGHT no entity lookup is made.
        Entity target = wantLook > 0f && e.getTargetId() != 0
                ? e.m_9236_().m_6815_(e.getTargetId()) : null;
        if (target != null) {
            double tx = target.m_20185_() - e.m_20185_();
            double tz = target.m_20189_() - e.m_20189_();
            // Vertical offset is measured from 2.75 blocks above the feet, scaled with the entity.
            double ty = target.m_20188_() - (e.m_20186_() + 2.75 * scale);
            float toYaw = (float) (Mth.m_14136_(-tx, tz) * 57.2957763671875);
            float dyaw = Mth.m_14177_(toYaw - e.m_146908_());
            float horiz = (float) Math.sqrt(tx * tx + tz * tz);
            // Horizontal distance is floored at 0.5 so a target almost straight above or below
            // does not drive the pitch toward ±90.
            float pitch = (float) (Mth.m_14136_(ty, Math.max(horiz, 0.5f)) * 57.2957763671875);
            // Sign is flipped into bone space. Yaw is clamped to ±62 and pitch to -32..28 degrees
            // before smoothing.
            float wy = Mth.m_14036_(-dyaw, -62f, 62f);
            float wp = Mth.m_14036_(-pitch, -32f, 28f);
            lookYaw += (wy - lookYaw) * 0.30f;
            lookPitch += (wp - lookPitch) * 0.30f;
        } else {
            wantLook = 0f;
        }
        lookW += (wantLook - lookW) * 0.20f;

        // ---- turn lean (body leans into a turn) ----
        float yaw = e.m_146908_();
        // The first tick reports no turn rate. wrapDegrees keeps a crossing of ±180 from reading
        // as a near-full turn.
        float rate = hadYaw ? Mth.m_14177_(yaw - lastYaw) : 0f;
        lastYaw = yaw; hadYaw = true;
        // Half the per-tick yaw change, capped at ±7 degrees of lean.
        float leanTarget = Mth.m_14036_(rate * 0.5f, -7f, 7f);
        turnLean += (leanTarget - turnLean) * 0.25f;
    }

    /** Run-blend weight: ramps from 0 at 0.13 to 1 at 0.21 blocks per tick. */
    private static float runWeight(float speed) {
        // Example: speed 0.17 gives (0.17 - 0.13) / 0.08 = 0.5.
        return Mth.m_14036_((speed - 0.13f) / 0.08f, 0f, 1f);
    }

    /** Idle while dormant, guard stance once engaged, with the directional stride clips and
        the run clip blended in by movement direction and speed. */
    @Override
    protected void baseLayer(AbstractGodBoss e, Pose pose, float partial) {
        pose.identity(1f);
        float en = Mth.m_14179_(partial, engagedPrev, engaged);
        // Idle goes straight into the pose. The guard and locomotion result is then blended over
        // it by the engaged weight.
        if (en < 0.999f && idle != null) idle.sample(clock, pose);   // dormant / fading in
        if (en > 0.001f && guard != null) {
            loco.identity(1f);
            guard.sample(clock, loco);
            float mw = Mth.m_14179_(partial, moveWPrev, moveW);
            if (mw > 0.001f) {
                float ph = Mth.m_14179_(partial, phasePrev, phase);
                float vf = Mth.m_14179_(partial, velFPrev, velF);
                float vs = Mth.m_14179_(partial, velSPrev, velS);
                float fw = Math.abs(vf), sw = Math.abs(vs);
                // The floor avoids a division by zero when standing still. In that case sideShare
                // becomes 0.
                float sum = Math.max(fw + sw, 1e-4f);
                float sideShare = sw / sum;
                Clip fwd = vf >= 0f ? advance : retreat;
                Clip side = vs >= 0f ? strafeL : strafeR;
                // The run clip only joins forward motion. Its weight shrinks as sideways motion
                // takes a larger share.
                float runW = vf >= 0f ? runWeight(Mth.m_14116_(vf * vf + vs * vs)) * (1f - sideShare) : 0f;
                if (fwd != null) {
                    action.identity(0f);
                    fwd.sample(ph * fwd.length, action);
                    loco.blend(action, mw);
                }
                if (side != null && sideShare > 0.02f) {
                    action.identity(0f);
                    side.sample(ph * side.length, action);
                    loco.blend(action, mw * sideShare);
                }
                if (run != null && runW > 0.01f) {   // fast forward movement → run clip
                    action.identity(0f);
                    run.sample(ph * run.length, action);
                    loco.blend(action, mw * runW);
                }
            }
            // Fully engaged, the guard result replaces the idle pose outright.
            if (en >= 0.999f) pose.set(loco);
            else {
                float sm = en * en * (3f - 2f * en);   // ease the wake-up across the fade-in
                pose.blend(loco, sm);
            }
        }
    }

    /**
     * Procedural secondary motion applied after the clip layers: velocity pitch and roll,
     * turn lean, hurt flinch, head tracking, the halo, the phase reveal and the wing pose.
     */
    @Override
    protected void postLayer(AbstractGodBoss e, Pose pose, float partial, float clipTime) {
        float f = Mth.m_14179_(partial, formPrev, form);
        float mw = Mth.m_14179_(partial, moveWPrev, moveW);
        // Velocity pitch + roll, only while moving and no action clip is playing.
        if (mw > 0.01f && clip == null) {
            float vf = Mth.m_14179_(partial, velFPrev, velF);
            float vs = Mth.m_14179_(partial, velSPrev, velS);
            pose.preRotateEuler(bSpine,
                    Mth.m_14036_(vf * 38f, -5f, 9f) * mw, 0f,
                    Mth.m_14036_(-vs * 40f, -7f, 7f) * mw);
        }
        // Turn lean: hip roll only, with the same clip gate as the velocity lean.
        float tl = Mth.m_14179_(partial, turnLeanPrev, turnLean);
        if (Math.abs(tl) > 0.05f && clip == null) pose.preRotateEuler(bHips, 0f, 0f, tl * 0.6f);
        // Hurt flinch: chest and head snap back.
        float h = Mth.m_14179_(partial, hurtPrev, hurt);
        if (h > 0.01f) {
            pose.preRotateEuler(bChest, -5f * h, 0f, 3.5f * h);
            pose.preRotateEuler(bHead, -6f * h, 0f, -5f * h);
        }
        float lw = Mth.m_14179_(partial, lookWPrev, lookW);
        if (lw > 0.01f) {
            float ly = Mth.m_14179_(partial, lookYawPrev, lookYaw) * lw;
            float lp = Mth.m_14179_(partial, lookPitchPrev, lookPitch) * lw;
            pose.preRotateEuler(bChest, 0f, ly * 0.12f, 0f);
            pose.preRotateEuler(bNeck, lp * 0.4f, ly * 0.38f, 0f);
            pose.preRotateEuler(bHead, lp * 0.6f, ly * 0.5f, 0f);
        }
        // The halo spins and bobs; the spin speeds up with the phase form.
        if (bHalo >= 0) {
            float spin = Mth.m_14179_(f, 9f, 26f);
            // The modulo keeps the angle bounded as the clock grows.
            pose.postRotateEuler(bHalo, 0f, 0f, (clock * spin) % 360f);
            pose.addPos(bHalo, 0f, Mth.m_14031_(clock * 1.3f) * 0.25f, 0f);
        }
        // Phase reveal: the visor plates swing open with the form.
        if (f > 0.001f) {
            // Smoothstep: the plates ease in and out instead of moving linearly with the form.
            float open = f * f * (3f - 2f * f);
            pose.setEuler(bVisorL, -10f * open, 78f * open, 0f);
            pose.setEuler(bVisorR, -10f * open, -78f * open, 0f);
        }
        // Procedural wing pose in the second form, faded by wing ownership: a breathing,
        // partly folded pose on the ground, fully spread and beating in the air.
        if (f > 0.01f && wingL[0] >= 0) {
            float own = Mth.m_14179_(partial, wingOwnPrev, wingOwn);
            if (own > 0.001f) {
                float a = Mth.m_14179_(partial, airPrev, air);
                float sp = Mth.m_14116_(velF * velF + velS * velS);
                float fast = Mth.m_14036_(sp / 0.25f, 0f, 1f);
                float breathe = Mth.m_14031_(clock * 1.9f);
                float beat = Mth.m_14031_(clock * 7.4f);
                float spread = Mth.m_14179_(a, 0.55f + 0.12f * fast, 1f);
                float sweep = Mth.m_14179_(a, -6f - 16f * fast, -4f);
                float lift = Mth.m_14179_(a, breathe * 3.5f, 6f + beat * 17f);
                float curl = Mth.m_14179_(a, 2f + breathe * 2f, beat * -6f);
                // The weight is a smoothstep of ownership, so the hand-off between clip and
                // procedural wings eases at both ends.
                poseWings(pose, wingL, wingR, spread, sweep, lift, curl, own * own * (3f - 2f * own));
            }
        }
    }

    /** Scratch quaternion for {@link #wingBone}. */
    private static final float[] WING_Q = new float[4];

    /**
     * Blends a procedural wing pose into {@code pose}: {@code spread} 1 = fully open,
     * 0 = folded; {@code sweep}, {@code lift} and {@code curl} are degrees feeding the
     * root, mid and tip rotations, mirrored for the right wing.
     */
    public static void poseWings(Pose pose, int[] wingL, int[] wingR, float spread,
                                 float sweep, float lift, float curl, float weight) {
        float fold = 1f - spread;
        for (int side = 0; side < 2; side++) {
            float sx = side == 0 ? 1f : -1f;
            int[] w = side == 0 ? wingL : wingR;
            // sx mirrors the angles for the right wing. Fully folded (spread 0), the root's z
            // angle is lift - 108.
            wingBone(pose, w[0], (-sweep + fold * 22f) * sx, (lift - fold * 108f) * sx, weight);
            wingBone(pose, w[1], -(sweep * 0.5f + curl) * sx, -fold * 30f * sx, weight);
            wingBone(pose, w[2], -(curl * 1.4f) * sx,
                     (-fold * 20f + lift * 0.25f) * sx, weight);
        }
    }

    private static void wingBone(Pose pose, int bone, float yDeg, float zDeg, float weight) {
        // A bone absent from the skeleton has index -1 and is skipped.
        if (bone < 0) return;
        Pose.eulerToQuat(0f, yDeg, zDeg, WING_Q, 0);
        // Rotations are stored as four floats per bone. The bone's current rotation is blended
        // toward the wing rotation by weight and written back in place.
        Pose.nlerp(pose.q, bone * 4, WING_Q, 0, weight, pose.q, bone * 4);
    }

    @Override
    protected void updateColliders(AbstractGodBoss e, double ex, double ey, double ez, float yaw) {
        // Colliders are rebuilt from zero on every update.
        colliderCount = 0;
        addCollider(bHips,   0f,  24.5f,  0f,   0.27f, ex, ey, ez, yaw);
        addCollider(bThighR, -2.1f, 19f,  0.3f, 0.20f, ex, ey, ez, yaw);
        addCollider(bThighL,  2.1f, 19f,  0.3f, 0.20f, ex, ey, ez, yaw);
        addCollider(bShinR, -2.1f,  9f,   0f,   0.17f, ex, ey, ez, yaw);
        addCollider(bShinL,  2.1f,  9f,   0f,   0.17f, ex, ey, ez, yaw);
        addCollider(bChest,  0f,  36.5f,  0f,   0.31f, ex, ey, ez, yaw);
        addCollider(bSpine,  0f,  30.5f,  0f,   0.26f, ex, ey, ez, yaw);
        addCollider(bHead,   0f,  45f,    0f,   0.26f, ex, ey, ez, yaw);
    }
}
