package com.ralverix.client.anim;

import com.ralverix.anim.Clip;
import com.ralverix.anim.Pose;
import com.ralverix.anim.PoseSolver;
import com.ralverix.anim.Rig;
import com.ralverix.boss.AbstractGodBoss;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Per-boss model runtime: owns the model + solver matrices and state, ticks timelines,
 * animates secondary chains, and exposes weapon trail, afterimages, windup tells, and body forms.
 * Subclasses customise it through the layer and collider hooks.
 */
public class BossAnimator {
    public final Rig rig;
    public final RigModel model;
    public final PoseSolver solver;

    /** Layered pose scratch, allocated once and reused every tick/frame — no per-frame allocation. */
    protected final Pose base, action, out, snap, tmp;
    protected final ChainSim[] chains;

    // ----------------------------------------------------------- timelines
    private int seq = Integer.MIN_VALUE;
    private boolean first = true;
    protected int clipId = -1;
    @Nullable protected Clip clip;
    protected float time, timePrev;
    private float fade = 1f, fadePrev = 1f, fadeDur = 0.15f;
    public int freeze;
    /** Clip time actually rendered this frame. */
    public float frameTime;

    // ----------------------------------------------------------- entity snapshot
    /** Render-interpolated entity position and yaw for the current frame. */
    public double rx, ry, rz; public float ryaw;
    public float clock;   // partial-tick-smoothed clock in seconds
    public float scale = 1f;
    public static final float TRAIL_LIFE = 0.24f;

    /**
     * Slash trail — a ring buffer of blade base/tip samples with their birth time and a weight
     * derived from how sharply the blade turned since the previous sample. {@link #index 0} is
     * always the newest sample.
     */
    public static final class Trail {
        public static final int CAP = 64;
        public final double[] base = new double[CAP * 3], tip = new double[CAP * 3];
        public final float[] birth = new float[CAP];
        public final float[] weight = new float[CAP];
        public int head, count;

        void push(Vec3 b, Vec3 t, float clock) {
            float w = 1f;
            if (count > 0 && clock - birth[head] < 0.12f) {
                int p = head * 3;
                double ax = tip[p] - base[p], ay = tip[p + 1] - base[p + 1], az = tip[p + 2] - base[p + 2];
                double bx = t.f_82479_ - b.f_82479_, by = t.f_82480_ - b.f_82480_, bz = t.f_82481_ - b.f_82481_;
                double la = Math.sqrt(ax * ax + ay * ay + az * az);
                double lb = Math.sqrt(bx * bx + by * by + bz * bz);
                if (la > 1.0e-6 && lb > 1.0e-6) {
                    double cos = Mth.m_14008_((ax * bx + ay * by + az * bz) / (la * lb), -1.0, 1.0);
                    // Raw weight is the turn angle divided by 0.045 rad, clamped to 0.12..1: no
                    // turn gives 0.12, a turn of 0.045 rad or more gives 1. Zero-length blade
                    // vectors keep 1.
                    w = (float) Mth.m_14008_(Math.acos(cos) / 0.045, 0.12, 1.0);
                }
            }
            // The weight never drops below a decayed copy of the previous sample's weight.
            head = (head + 1) % CAP;
            // Example: previous weight 1.0 and raw 0.12 store 0.6, so a sharp turn tails off over
            // a few samples.
            weight[head] = count > 0 ? Math.max(w, weight[(head + CAP - 1) % CAP] * 0.6f) : w;
            int o = head * 3;
            base[o] = b.f_82479_;
            base[o + 1] = b.f_82480_;
            base[o + 2] = b.f_82481_;
            tip[o] = t.f_82479_;
            tip[o + 1] = t.f_82480_;
            tip[o + 2] = t.f_82481_;
            birth[head] = clock;
            if (count < CAP) count++;
        }

        /** {@code i} from the newest (0) backwards. */
        public int index(int i) { return ((head - i) % CAP + CAP) % CAP; }
        /**
         * Only count resets; head and the arrays keep stale data, which push overwrites.
         */
        public void clear() { count = 0; }
    }

    public static final class Ghost {
        public final Matrix4f[] mats;
        public double x, y, z; public float yaw, birth, life; public int color; public boolean alive;
        Ghost(int bones) { mats = new Matrix4f[bones]; for (int i = 0; i < bones; i++) mats[i] = new Matrix4f(); }
    }

    /** World-space colliders {@code [x, y, z, radius]}; populated by each boss. */
    protected final float[] colliders = new float[8 * 4];
    protected int colliderCount;
    public final Trail trail = new Trail();
    protected String trailBase = "blade_base", trailTip = "blade_tip";
    private boolean lastFrameValid;
    private float lastFrameClip, lastFramePartialTick;
    private double lastRx, lastRy, lastRz;
    private float lastYaw;

    public final Ghost[] ghosts = new Ghost[10];
    private int ghostTicks, ghostEvery = 1;
    private int ghostColor = 0xFFFF8A2B;
    private float ghostLife = 0.4f;

    // ----------------------------------------------------------- windup tell / forms
    public float tell; public int tellType;
    /** Body-form blend, eased toward the entity's form each tick unless a clip "form" channel overrides it. */
    public float form;
    protected float formPrev;

    public int age;
    private final Vector3f v3 = new Vector3f();

    public BossAnimator(Rig rig) {
        this.rig = rig;
        this.model = RigModel.get(rig.name);
        this.solver = new PoseSolver(rig.skeleton);
        int n = rig.skeleton.count;
        base = new Pose(n); action = new Pose(n); out = new Pose(n); snap = new Pose(n); tmp = new Pose(n);
        this.chains = new ChainSim[rig.chains.size()];
        for (int i = 0; i < chains.length; i++) chains[i] = new ChainSim(rig.chains.get(i), rig.skeleton);
        for (int i = 0; i < ghosts.length; i++) ghosts[i] = new Ghost(n);
        // Identity so the first snapshot copied into snap holds a defined pose.
        out.identity(1);
        snap.identity(1);
    }

    /**
     * Layer hook: write the idle/ambient {@code base} pose. Called every 20 Hz tick and during
     * per-frame pose building with the render partial-tick.
     */
    protected void baseLayer(AbstractGodBoss e, Pose base, float partialTick) {
        base.identity(1);
        if (rig.hasClip("idle")) rig.clip("idle").sample(clock, base);
    }

    /** Layer hook: top of the stack, applied after the clip and cross-fade. */
    protected void postLayer(AbstractGodBoss e, Pose pose, float partialTick, float time) { }

    /** Subclass entity-driven state. Runs each 20 Hz tick. */
    protected void tickExtras(AbstractGodBoss e) { }

    /**
     * Fill the boss-specific world-space colliders used by the secondary chains. Runs once per
     * tick after the pose has been solved.
     */
    protected void updateColliders(AbstractGodBoss e, double ex, double ey, double ez, float yaw) {
        colliderCount = 0;
    }

    /** Bitmask of model groups this boss renders; all groups by default. */
    public int groupMask(AbstractGodBoss e) { return -1; }

    /** Helper: register a collider given a model-space point + bone. */
    protected final void addCollider(int bone, float lx, float ly, float lz, float radiusBlocks,
                                     double ex, double ey, double ez, float yaw) {
        // Negative bones and anything past 8 colliders are dropped without notice.
        if (bone < 0 || colliderCount >= colliders.length / 4) return;
        solver.mats[bone].transformPosition(lx, ly, lz, v3);
        Vec3 w = PoseSolver.modelToWorld(v3.x, v3.y, v3.z, ex, ey, ez, yaw, scale);
        int o = colliderCount * 4;
        colliders[o] = (float) w.f_82479_;
        colliders[o + 1] = (float) w.f_82480_;
        colliders[o + 2] = (float) w.f_82481_;
        // The radius is given in blocks at scale 1 and scaled with the model.
        colliders[o + 3] = radiusBlocks * scale;
        colliderCount++;
    }

    // ================================================================ 20 Hz tick
    /**
     * Advance timelines and run secondary chains at 20 Hz. Write the statically held
     * {@code out} pose. Weapon/chain motion is resampled in {@link #setupFrame}.
     */
    public void tick(AbstractGodBoss e) {
        age++;
        scale = e.modelScale();
        int s = e.getClipSeq();
        // seq starts at Integer.MIN_VALUE so the first tick takes this branch unless getClipSeq()
        // returns that value.
        if (s != seq) {
            // New clip: snapshot the current pose so the clip cross-fades from it.
            seq = s; snap.set(out); clipId = e.getClipId();
            clip = clipId >= 0 ? rig.clip(clipId) : null; time = e.getClipStart(); timePrev = time;
            fadeDur = clip != null ? clip.blendIn : 0.22f;
            // The very first clip, or one with a near-zero blendIn, starts at full weight instead
            // of cross-fading from the identity snapshot.
            fade = first || fadeDur <= 0.001f ? 1f : 0f; fadePrev = fade; first = false;
        }
        timePrev = time; fadePrev = fade; formPrev = form;
        // Frozen ticks hold time and fade, and the Prev copies above equal them, so frames do not
        // interpolate.
        if (freeze > 0) { freeze--; }
        else {
            if (clip != null) {
                float speed = e.getClipSpeed();
                if (speed > 0) {
                    time = clip.advance(time, speed, e.windupTempo(), e.recoverTempo());
                    // Non-looping clips clamp at their length; wrapping is left to clip.advance.
                    if (!clip.loop && time > clip.length) time = clip.length;
                }
            }
            // Each tick is 0.05 s at 20 Hz, so fade covers fadeDur in seconds: 0.22 s takes 5
            // ticks. The 0.01 floor bounds the step.
            if (fade < 1f) fade = Math.min(1f, fade + 0.05f / Math.max(fadeDur, 0.01f));
        }

        // Body form — a clip channel scalar overrides the entity-driven value.
        float targetForm = e.getForm();
        float formScalar = clip != null ? clip.scalar("form", time, -1f) : -1f;
        // Without a form channel the scalar is -1, and form closes 20% of the gap per tick: a gap
        // of 1 is 0.8 after one tick.
        form = formScalar >= 0 ? formScalar : form + (targetForm - form) * 0.2f;
        // A tell started at 1 reaches 0 after 12 ticks.
        if (tell > 0f) tell = Math.max(0f, tell - 0.09f);

        tickExtras(e);
        // Set before buildPose so baseLayer samples idle at this tick's clock.
        clock = e.f_19797_ / 20f;
        buildPose(e, 1f, time);
        solver.solve(out);

        double ex = e.m_20185_(), ey = e.m_20186_(), ez = e.m_20189_();
        float yaw = e.m_146908_();

        // Runs after solve because addCollider reads solver.mats.
        updateColliders(e, ex, ey, ez, yaw);

        float stiff = clip != null ? clip.scalar("chain_stiff", time, 0f) : 0f;
        // Ambient wind — two summed sines so chains sway even at rest.
        double wind = Math.sin(age * 0.07) * 0.004 + Math.sin(age * 0.19) * 0.002;
        for (ChainSim c : chains) {
            c.stiffen = stiff;
            c.tick(solver, ex, ey, ez, yaw, scale, ey, colliders, colliderCount, wind, wind * 0.6);
        }

        if (ghostTicks > 0) {
            ghostTicks--;
            if (ghostTicks % ghostEvery == 0) {
                // Chains are applied before capture so ghosts include chain motion.
                // startAfterimages(10, 3, c) captures at counts 9, 6, 3 and 0, four ghosts.
                for (ChainSim c : chains) c.apply(solver, 1f, ex, ey, ez, yaw, scale);
                captureGhost(ex, ey, ez, yaw);
            }
        }
    }

    private void captureGhost(double x, double y, double z, float yaw) {
        Ghost slot = ghosts[0];
        for (Ghost g : ghosts) {
            // Takes the first dead slot; if all are alive, the one with the oldest birth is
            // reused.
            if (!g.alive) { slot = g; break; }
            if (g.birth < slot.birth) slot = g;
        }
        for (int i = 0; i < slot.mats.length; i++) slot.mats[i].set(solver.mats[i]);
        slot.x = x; slot.y = y; slot.z = z; slot.yaw = yaw;
        slot.birth = clock; slot.life = ghostLife; slot.color = ghostColor; slot.alive = true;
    }

    /** Capture fading copies of the pose every {@code every} ticks for {@code ticks} ticks. */
    public void startAfterimages(int ticks, int every, int color) {
        ghostTicks = ticks; ghostEvery = Math.max(1, every); ghostColor = color;
    }
    public void startTell(int type) { tell = 1f; tellType = type; }

    // ================================================================ pose layering
    private void buildPose(AbstractGodBoss e, float pt, float time) {
        baseLayer(e, base, pt);
        out.set(base);
        if (clip != null) {
            // The sampled clip pose is blended fully over the base.
            action.identity(0);
            clip.sample(time, action);
            out.blend(action, 1f);
        }
        float f = Mth.m_14179_(pt, fadePrev, fade);
        if (f < 1f) {
            // Smoothstep of f: 0.25 gives 0.156 and 0.5 gives 0.5, easing both ends of the
            // cross-fade.
            float smart = f * f * (3f - 2f * f);
            tmp.set(snap);
            tmp.blend(out, smart);   // blend towards the live pose over f
            out.set(tmp);
        }
        postLayer(e, out, pt, time);
    }

    /** Per-frame: interpolate the transform, sample the trail and pose the model for rendering. */
    public void setupFrame(AbstractGodBoss e, float pt) {
        scale = e.modelScale();
        clock = (e.f_19797_ + pt) / 20f;
        rx = Mth.m_14139_(pt, e.f_19790_, e.m_20185_()); ry = Mth.m_14139_(pt, e.f_19791_, e.m_20186_()); rz = Mth.m_14139_(pt, e.f_19792_, e.m_20189_());
        ryaw = Mth.m_14189_(pt, e.f_19859_, e.m_146908_());
        // While frozen the pose stays on the held time instead of interpolating.
        float t = freeze > 0 ? time : Mth.m_14179_(pt, timePrev, time);
        boolean trailOn = e.hasFlag(2) || clip != null && clip.scalar("trail", t, 0f) > 0.5f;

        if (trailOn) {
            // Sub-step by the clip time elapsed since the last frame, capped at 12 samples.
            int sub = 1;
            if (lastFrameValid) {
                float dt = Math.abs(t - lastFrameClip);
                // dt times 120 clamped to 1..12, so a clip-time jump of 0.1 s or more hits the
                // cap.
                sub = Mth.m_14045_((int) Mth.m_14167_(dt * 120f), 1, 12);
            }
            Rig.Locator lb = rig.locator(trailBase), lt = rig.locator(trailTip);
            for (int j = 1; j <= sub; j++) {
                float k = (float) j / sub;
                // Sub-samples sweep from the previous frame to this one; the first trail frame
                // samples only the current state.
                float ct = lastFrameValid ? Mth.m_14179_(k, lastFrameClip, t) : t;
                double x = lastFrameValid ? Mth.m_14139_(k, lastRx, rx) : rx;
                double y = lastFrameValid ? Mth.m_14139_(k, lastRy, ry) : ry;
                double z = lastFrameValid ? Mth.m_14139_(k, lastRz, rz) : rz;
                float yw = lastFrameValid ? Mth.m_14189_(k, lastYaw, ryaw) : ryaw;
                buildPose(e, pt, ct);
                solver.solve(out);
                // Every sub-sample gets this frame's clock, so they all expire together.
                trail.push(solver.world(lb, x, y, z, yw, scale), solver.world(lt, x, y, z, yw, scale), clock);
            }
            lastFrameValid = true;
        } else {
            lastFrameValid = false;
            // The trail outlives its flag until its newest sample is older than TRAIL_LIFE.
            if (trail.count > 0 && clock - trail.birth[trail.head] > TRAIL_LIFE) trail.clear();
        }
        lastFrameClip = t; lastRx = rx; lastRy = ry; lastRz = rz; lastYaw = ryaw;
        lastFramePartialTick = pt;

        // Restore the pose to the RENDERED frame so chains / afterimages / locators ride it.
        buildPose(e, pt, t);
        solver.solve(out);
        for (ChainSim c : chains) c.apply(solver, pt, rx, ry, rz, ryaw, scale);

        frameTime = t;
        // A ghost dies once its age exceeds the life copied from ghostLife at capture.
        for (Ghost g : ghosts) if (g.alive && clock - g.birth > g.life) g.alive = false;
    }

    // ================================================================ render-side queries
    public float scalar(String channel, float fallback) { return clip != null ? clip.scalar(channel, frameTime, fallback) : fallback; }
    public float formAt(float pt) { return Mth.m_14179_(pt, formPrev, form); }
    public Vec3 locatorWorld(String name) { return solver.world(rig.locator(name), rx, ry, rz, ryaw, scale); }
    @Nullable public Clip clip() { return clip; }
}
