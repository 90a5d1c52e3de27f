package com.ralverix.client.anim;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.Rig;
import com.ralverix.anim.Skeleton;
import com.ralverix.boss.AbstractGodBoss;
import com.ralverix.boss.raiko.RaikoEntity;
import com.ralverix.boss.raiko.RaikoKit;
import com.ralverix.client.particle.GFParticles;
import com.ralverix.registry.ModParticles;
import com.ralverix.registry.ModSounds;

import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Raiko's animator: per-stance gait blending, the hover idle in the second form, the hit
 * flinch and look-at, the spring wheel, and the needle/ring opening of the second form.
 * The weapon kit and its trail points are read from the current clip.
 */
public class RaikoAnimator extends BossAnimator {

    // gait cycle lengths per stance: forward, backward, sideways, run
    private static final float[][] CYCLE = {{1.25f, 1.125f, 0.8125f, 2.75f}, {1.375f, 1.25f, 0.875f, 2.625f}};
    private static final int IDLE = 0, ADVANCE = 1, RETREAT = 2, STRAFE_L = 3, STRAFE_R = 4, RUN = 5;
    /**
     * The stance picks the clip prefix, "b_" for stance 0 and "g_" for stance 1. GAIT order must
     * match the IDLE..RUN indices.
     */
    private static final String[] GAIT = {"idle", "advance", "retreat", "strafe_l", "strafe_r", "run"};

    private final Clip kept;        // idle — the dormant pose
    private final Clip hover;       // m_idle — the second-form idle
    private final Clip[][] gait = new Clip[2][GAIT.length]; // [stance][direction]
    private final int bHips, bSpine, bChest, bNeck, bHead, bSpring, bNeedleL, bNeedleR, bRing,
            bThighL, bThighR, bShinL, bShinR;
    private final Pose loco;

    private float velF, velS, velFPrev, velSPrev, phase, phasePrev;
    private float moveW, moveWPrev;     // locomotion weight, 0 when standing
    private float engaged, engagedPrev; // 0 while DORMANT — the dormant idle owns the body then
    private float lookYaw, lookPitch, lookYawPrev, lookPitchPrev, lookW, lookWPrev;
    private float hurt, hurtPrev;
    private float springTicks, springTicksPrev, springSpin, springSpinPrev, ringTurn, ringTurnPrev;
    private int kitNow = 0; // weapon kit at the current sample time
    private boolean drawnNow;

    public RaikoAnimator(Rig rig) {
        super(rig);
        // Any absent clip stays null and every user checks for that. An absent bone gets -1.
        kept = clipOrNull("idle");
        hover = clipOrNull("m_idle");
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < GAIT.length; g++)
                gait[s][g] = clipOrNull((s == 0 ? "b_" : "g_") + GAIT[g]);
        Skeleton sk = rig.skeleton;
        bHips = idx(sk, "hips");
        bSpine = idx(sk, "spine");
        bChest = idx(sk, "chest");
        bNeck = idx(sk, "neck");
        bHead = idx(sk, "head");
        bSpring = idx(sk, "spring");
        bNeedleL = idx(sk, "needleL");
        bNeedleR = idx(sk, "needleR");
        bRing = idx(sk, "handsRing");
        bThighL = idx(sk, "thighL");
        bThighR = idx(sk, "thighR");
        bShinL = idx(sk, "shinL");
        bShinR = idx(sk, "shinR");
        loco = new Pose(sk.count);
    }

    private Clip clipOrNull(String name) {
        return rig.hasClip(name) ? rig.clip(name) : null;
    }

    private static int idx(Skeleton sk, String name) {
        return sk.has(name) ? sk.idx(name) : -1;
    }

    private static int stanceOf(AbstractGodBoss e) {
        // Anything that is not a RaikoEntity counts as stance 0.
        return e instanceof RaikoEntity r && r.stance() == 1 ? 1 : 0;
    }

    @Override
    public int groupMask(AbstractGodBoss e) {
        // Uses whichever kit readKit stored last, either the tick's or the last sampled frame's.
        return RaikoKit.groups(rig, kitNow, drawnNow);
    }

    /** Picks the weapon kit and whether it is drawn from the clip at clipTime, or from the
     *  form and stance when no clip plays, and points the trail at that weapon. */
    private void readKit(AbstractGodBoss e, float clipTime) {
        // Kit 2 belongs to the second form, otherwise the kit number is the stance.
        int fallback = form >= 0.5f ? 2 : (stanceOf(e) == 1 ? 1 : 0);
        if (clip != null) {
            kitNow = RaikoKit.kitAt(clip, clipTime, fallback);
            drawnNow = RaikoKit.drawnAt(clip, clipTime);
        } else {
            kitNow = fallback;
            drawnNow = false; // sheathed
        }
        String[] w = RaikoKit.weapon(kitNow);
        trailBase = w[0];
        trailTip = w[1];
    }

    @Override
    protected void tickExtras(AbstractGodBoss e) {
        // Keep last tick's values so rendering can blend between the previous and current tick.
        velFPrev = velF;
        velSPrev = velS;
        phasePrev = phase;
        moveWPrev = moveW;
        engagedPrev = engaged;
        lookYawPrev = lookYaw;
        lookPitchPrev = lookPitch;
        lookWPrev = lookW;
        hurtPrev = hurt;
        springTicksPrev = springTicks;
        springSpinPrev = springSpin;
        ringTurnPrev = ringTurn;

        readKit(e, time);

        // velocity in body space
        double dx = e.m_20185_() - e.f_19854_;
        double dz = e.m_20189_() - e.f_19856_;
        float yawRad = e.m_146908_() * 0.017453292f;
        float sin = Mth.m_14031_(yawRad), cos = Mth.m_14089_(yawRad);
        float f = (float) (-dx * sin + dz * cos), s = (float) (dx * cos + dz * sin);
        // A move of more than 2 per tick on either axis is treated as a jump in position, not a
        // step.
        if (Math.abs(f) > 2f || Math.abs(s) > 2f) f = s = 0f; // teleport — no phantom step
        boolean second = form >= 0.5f;
        boolean grounded = e.m_20096_() && !e.hasFlag(8);
        // Smooths the velocity by 35% per tick toward the measured value.
        velF += (f - velF) * 0.35f;
        velS += (s - velS) * 0.35f;
        float speed = Mth.m_14116_(velF * velF + velS * velS);
        // no locomotion while off the ground in the first form
        float wantMove = (!grounded && !second) ? 0f : Mth.m_14036_((speed - 0.008f) / 0.045f, 0f, 1f);
        moveW += (wantMove - moveW) * 0.3f;

        AbstractGodBoss.State st = e.getState();
        if (!second) { // gait phase and footsteps only in the first form
            float[] cyc = CYCLE[stanceOf(e)];
            float run = runWeight(speed);
            float af = Math.abs(velF), as = Math.abs(velS);
            // Going forward blends the walk and run cycle lengths by run weight. Backward always
            // uses the retreat length, and the sideways length applies once strafing outweighs
            // forward motion.
            float cycle = af >= as
                    ? Mth.m_14179_(run, velF >= 0 ? cyc[0] : cyc[1], velF >= 0 ? cyc[3] : cyc[1])
                    : cyc[2];
            // floor(phase * 2) changes twice per cycle, so there are two footsteps per cycle.
            // Example: stance 0 walking forward at 0.1 with cycle 1.25 gives 0.08 cycle a tick,
            // one step about every 6 ticks.
            int before = (int) Math.floor(phase * 2f);
            phase += speed / cycle;
            if ((int) Math.floor(phase * 2f) != before && grounded && moveW > 0.35f
                    && st != AbstractGodBoss.State.DORMANT)
                e.m_9236_().m_7785_(e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        (SoundEvent) ModSounds.RAIKO_STEP.get(), SoundSource.HOSTILE,
                        0.3f + 0.4f * Math.min(1f, speed / 0.25f),
                        0.94f + e.m_217043_().m_188501_() * 0.12f, false);
            // Wrap by a whole number of cycles to keep float precision. The previous value shifts
            // too so the blend between ticks doesn't jump.
            if (phase > 1024f) {
                phase -= 1024f;
                phasePrev -= 1024f;
            }
        }

        // fade from the dormant idle into the engaged pose once awake
        boolean awake = st != AbstractGodBoss.State.DORMANT;
        // Eases 12% of the remaining distance each tick, in both directions.
        engaged += ((awake ? 1f : 0f) - engaged) * 0.12f;

        // A new hit raises the flinch at once; it then decays by 30% per tick.
        hurt = e.f_20916_ > 0 ? Math.max(hurt * 0.7f, e.f_20916_ / 10f) : hurt * 0.7f;

        // look at the target — only in FIGHT
        float wantLook = st == AbstractGodBoss.State.FIGHT ? 1f : 0f;
        Entity target = wantLook > 0 && e.getTargetId() != 0
                ? e.m_9236_().m_6815_(e.getTargetId()) : null;
        if (target != null) {
            double tx = target.m_20185_() - e.m_20185_(), tz = target.m_20189_() - e.m_20189_();
            // Aims at the torso, 2.75 scaled units above the feet.
            double ty = target.m_20188_() - (e.m_20186_() + 2.75 * scale); // torso
            float toYaw = (float) (Mth.m_14136_(-tx, tz) * 57.295776f);
            float dyaw = Mth.m_14177_(toYaw - e.m_146908_());
            float horiz = (float) Math.sqrt(tx * tx + tz * tz);
            // The horizontal distance is floored at 0.5 so a target straight above or below
            // doesn't swing the pitch to ±90.
            float pitch = (float) (Mth.m_14136_(ty, Math.max(horiz, 0.5f)) * 57.295776f);
            // clamped so the head never winds too far against the body
            lookYaw += (Mth.m_14036_(-dyaw, -62f, 62f) - lookYaw) * 0.30f;
            lookPitch += (Mth.m_14036_(-pitch, -32f, 28f) - lookPitch) * 0.30f;
        } else wantLook = 0f;
        lookW += (wantLook - lookW) * 0.2f;

        // the spring wheel: a steady spin in the second form, slow ticking steps otherwise,
        // frozen while staggered, dying or dormant
        boolean stopped = st == AbstractGodBoss.State.STAGGER || st == AbstractGodBoss.State.DYING
                || st == AbstractGodBoss.State.DORMANT;
        // The spin is 11 degrees per tick. Ticking adds 0.10, so one 6-degree step comes every 10
        // ticks.
        if (second) springSpin -= stopped ? 0f : 11f;
        else if (!stopped) springTicks += 0.10f;
        // 600 steps × 6° and 3600° are both whole turns, and the fraction is unchanged, so
        // wrapping shows no jump.
        if (springTicks > 600f) { springTicks -= 600f; springTicksPrev -= 600f; }
        if (springSpin < -3600f) { springSpin += 3600f; springSpinPrev += 3600f; }

        // pixel motes around her in the second form
        if (second && !e.hasFlag(128) && e.f_19797_ % 2 == 0
                && e instanceof RaikoEntity r && r.mark(4)) {
            // Motes spawn at a random angle, 1.3–2.0 out and 0.2–3.8 up.
            float a = e.m_217043_().m_188501_() * 6.2831855f;
            float rad = 1.3f + e.m_217043_().m_188501_() * 0.7f;
            Particle p = GFParticles.spawn((SimpleParticleType) ModParticles.PIXEL_MOTE.get(),
                    e.m_20185_() + Mth.m_14089_(a) * rad,
                    e.m_20186_() + 0.2 + e.m_217043_().m_188501_() * 3.6,
                    e.m_20189_() + Mth.m_14031_(a) * rad, 0, 0.03, 0);
            if (p instanceof GFParticles.Pixel q) // pale pink one time in three, rose otherwise
                q.tint(e.m_217043_().m_188503_(3) == 0 ? 0xFFD3DD : 0xFF5C7C);
        }

        // the hands ring turns on its own unless the clip drives it
        boolean held = clip != null && bRing >= 0 && clip.drives(bRing);
        // The ring pauses while the clip animates it and turns slowly when stopped. 3600 is ten
        // whole turns.
        ringTurn += held ? 0f : stopped ? 0.15f : 1.1f;
        if (ringTurn > 3600f) { ringTurn -= 3600f; ringTurnPrev -= 3600f; }
    }

    private static float runWeight(float speed) {
        // Run starts at speed 0.13 and is full at 0.21; 0.17 gives 0.5.
        return Mth.m_14036_((speed - 0.13f) / 0.08f, 0f, 1f);
    }

    /**
     * Blends the dormant idle into locomotion by the engaged weight: the hover idle in the
     * second form, otherwise the stance's ground idle with advance/retreat, strafe and run
     * layered on by velocity.
     */
    @Override
    protected void baseLayer(AbstractGodBoss e, Pose pose, float partial) {
        pose.identity(1f);
        float en = Mth.m_14179_(partial, engagedPrev, engaged);
        // The dormant pose is sampled only while it still shows. At full engagement it is skipped,
        // and when nearly unengaged it is the whole pose.
        if (en < 0.999f && kept != null) kept.sample(clock, pose);
        if (en <= 0.001f) return;
        loco.identity(1f);
        if (form >= 0.5f) {
            if (hover != null) hover.sample(clock, loco); // the hover IS her idle
        } else {
            Clip[] g = gait[stanceOf(e)];
            if (g[IDLE] != null) g[IDLE].sample(clock, loco); // the ground idle
            float mw = Mth.m_14179_(partial, moveWPrev, moveW);
            if (mw > 0.001f) {
                // All layers sample at the same phase times their own length, so their feet stay
                // in step.
                float ph = Mth.m_14179_(partial, phasePrev, phase);
                float vf = Mth.m_14179_(partial, velFPrev, velF);
                float vs = Mth.m_14179_(partial, velSPrev, velS);
                float af = Math.abs(vf), as = Math.abs(vs);
                // The sideways share of motion; vf 0.1 with vs 0.05 gives 0.33. The run layer is
                // scaled by the rest.
                float side = as / Math.max(af + as, 1e-4f);
                Clip fwd = vf >= 0 ? g[ADVANCE] : g[RETREAT];
                Clip str = vs >= 0 ? g[STRAFE_L] : g[STRAFE_R];
                // sprint only ever runs forwards
                float run = vf >= 0 ? runWeight(Mth.m_14116_(vf * vf + vs * vs)) * (1f - side) : 0f;
                if (fwd != null) { action.identity(0f); fwd.sample(ph * fwd.length, action); loco.blend(action, mw); }
                if (str != null && side > 0.02f) {
                    action.identity(0f); str.sample(ph * str.length, action);
                    loco.blend(action, mw * side);
                }
                if (g[RUN] != null && run > 0.01f) {
                    action.identity(0f); g[RUN].sample(ph * g[RUN].length, action);
                    loco.blend(action, mw * run);
                }
            }
        }
        if (en >= 0.999f) pose.set(loco);
        else pose.blend(loco, en * en * (3f - 2f * en));
    }

    /** Lean with movement, the hit flinch, the look-at, the spring wheel, and the needle
     *  and ring opening of the second form. */
    @Override
    protected void postLayer(AbstractGodBoss e, Pose pose, float partial, float clipTime) {
        float f = Mth.m_14179_(partial, formPrev, form);
        // This re-reads at the sampled clip time so the weapon groups and trail match this frame.
        readKit(e, clipTime); // the extras layer already read it at this tick's head

        float mw = Mth.m_14179_(partial, moveWPrev, moveW);
        if (mw > 0.01f && clip == null) { // attack clips author their own sway
            float vf = Mth.m_14179_(partial, velFPrev, velF);
            float vs = Mth.m_14179_(partial, velSPrev, velS);
            if (f >= 0.5f) {
                // The second form leans at the hips by up to 20° forward; vf 0.1 gives 9°. The
                // first form only tilts the spine a few degrees.
                pose.preRotateEuler(bHips, Mth.m_14036_(vf * 90f, -14f, 20f) * mw, 0f,
                        Mth.m_14036_(-vs * 90f, -16f, 16f) * mw);
            } else {
                pose.preRotateEuler(bSpine, Mth.m_14036_(vf * 30f, -4f, 7f) * mw, 0f,
                        Mth.m_14036_(-vs * 30f, -5f, 5f) * mw);
            }
        }

        float h = Mth.m_14179_(partial, hurtPrev, hurt);
        if (h > 0.01f) {
            pose.preRotateEuler(bChest, -4f * h, 0f, 3f * h);
            pose.preRotateEuler(bHead, -5f * h, 0f, -4f * h);
        }

        float lw = Mth.m_14179_(partial, lookWPrev, lookW);
        if (lw > 0.01f) {
            float ly = Mth.m_14179_(partial, lookYawPrev, lookYaw) * lw;
            float lp = Mth.m_14179_(partial, lookPitchPrev, lookPitch) * lw;
            pose.preRotateEuler(bChest, 0f, ly * 0.10f, 0f);
            pose.preRotateEuler(bNeck, lp * 0.40f, ly * 0.40f, 0f);
            pose.preRotateEuler(bHead, lp * 0.60f, ly * 0.50f, 0f);
        }

        // spring wheel: each step eases in over the first 22% of the tick, then a small
        // catch bounce, 6 degrees a step plus the second-form spin
        if (bSpring >= 0) {
            float t = Mth.m_14179_(partial, springTicksPrev, springTicks);
            float whole = (float) Math.floor(t);
            float frac = t - whole;
            float step = frac < 0.22f ? frac / 0.22f : 1f;
            step = step * step * (3f - 2f * step);
            // The bounce peaks at 0.12 of a step, 0.72°, at 31% of the step.
            float catchIt = frac >= 0.22f && frac < 0.40f
                    ? Mth.m_14031_((frac - 0.22f) / 0.18f * 3.14159265f) * 0.12f : 0f;
            float deg = (whole + step + catchIt) * 6f
                    + Mth.m_14179_(partial, springSpinPrev, springSpin);
            // Java % keeps the sign, so the negative spin gives an equal negative angle.
            pose.postRotateEuler(bSpring, 0f, 0f, deg % 360f);
        }

        // the needles spread and the ring turns as the second form comes in
        if (f > 0.001f) {
            // Smoothstep of the form blend: the needles spread to 27° each way as the form reaches
            // 1.
            float w = f * f * (3f - 2f * f);
            if (bNeedleL >= 0) {
                pose.postRotateEuler(bNeedleL, 0f, 0f, -27f * w);
                pose.postRotateEuler(bNeedleR, 0f, 0f, 27f * w);
            }
            if (bRing >= 0) pose.postRotateEuler(bRing, 0f, 0f,
                    Mth.m_14179_(partial, ringTurnPrev, ringTurn) % 360f);
        }
    }

    @Override
    protected void updateColliders(AbstractGodBoss e, double ex, double ey, double ez, float yaw) {
        // Colliders are rebuilt from zero every call. Left and right limbs mirror on x.
        colliderCount = 0;
        addCollider(bHips, 0, 24.5f, 0, 0.27f, ex, ey, ez, yaw);
        addCollider(bThighR, -2.1f, 19.0f, 0.3f, 0.20f, ex, ey, ez, yaw);
        addCollider(bThighL, 2.1f, 19.0f, 0.3f, 0.20f, ex, ey, ez, yaw);
        addCollider(bShinR, -2.1f, 9.0f, 0f, 0.17f, ex, ey, ez, yaw);
        addCollider(bShinL, 2.1f, 9.0f, 0f, 0.17f, ex, ey, ez, yaw);
        addCollider(bChest, 0, 36.5f, 0, 0.31f, ex, ey, ez, yaw);
        addCollider(bSpine, 0, 30.5f, 0, 0.26f, ex, ey, ez, yaw);
        addCollider(bHead, 0, 45.0f, 0, 0.26f, ex, ey, ez, yaw);
    }
}
