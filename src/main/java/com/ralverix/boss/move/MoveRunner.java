package com.ralverix.boss.move;

import com.ralverix.anim.Clip;
import com.ralverix.boss.AbstractGodBoss;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Executes a {@link Move} step-by-step, advancing the boss's animation clip off <em>clip time</em>.
 * Each step drives one animation, fires time-stamped cues and hit windows, optionally holds a beat
 * at a clip time (the apex-freeze), and reports its clip time to the boss. When the move ends it
 * chains to a follow-up or resets to idle.
 */
public final class MoveRunner {
    public final AbstractGodBoss boss;

    @Nullable private Move move;
    private int stepIndex;
    private Step step;
    private Clip clip;
    /** Current clip time. */
    private float time, prevTime, endTime, lockTime, cancelTime;
    private int stepTicks;
    private int moveTicks;
    private int holdLeft;
    private boolean holdDone, chainChecked;
    /** Root-motion scale, sampled once at step start. */
    private double rootScale = 1.0;
    private float rmF, rmS, rmU;
    // per-step frame state, grown to fit the step
    private float[] cueTimes = new float[0];
    private boolean[] cueFired = new boolean[0];
    private float[] winA = new float[0], winB = new float[0];
    private boolean[] winOn = new boolean[0];
    private Set<Integer>[] winHits = new Set[0];

    /** Target position captured when the move starts (the boss's own position if there is no target). */
    public Vec3 aim = Vec3.f_82478_;
    /** Boss position captured when the move starts. */
    public Vec3 origin = Vec3.f_82478_;
    public int counter;
    public double scratch;
    @Nullable public LivingEntity victim;
    public int connects;

    public MoveRunner(AbstractGodBoss boss) { this.boss = boss; }

    public boolean running() { return move != null; }
    @Nullable public Move move() { return move; }
    public Step step() { return step; }
    public Clip clip() { return clip; }
    public float time() { return time; }
    public float prevTime() { return prevTime; }
    public int stepTicks() { return stepTicks; }
    public int moveTicks() { return moveTicks; }
    public int stepIndex() { return stepIndex; }
    /** Past the strike — the clip is in its recovery segment. */
    public boolean inRecovery() {
        // Float.MAX_VALUE is the clip's no-strike value, so a clip without a strike is never in
        // recovery and never in wind-up.
        return move != null && clip != null && clip.strikeEnd != Float.MAX_VALUE && time >= clip.strikeEnd;
    }
    /** Still in the authored wind-up (before the clip's strike). */
    public boolean inWindup() {
        return move != null && clip != null && time < clip.strikeStart && clip.strikeStart != Float.MAX_VALUE;
    }

    @Nullable public LivingEntity target() { return boss.getCombatTarget(); }

    /** Begin a move from its first step. */
    public void start(Move m) {
        // A move already running has its open window exits and onEnd run first, but onMoveEnded is
        // not called for it here.
        if (move != null) endStep(true);
        this.move = m;
        this.stepIndex = 0;
        this.moveTicks = 0;
        this.connects = 0;
        this.counter = 0;
        this.scratch = 0;
        this.victim = null;
        this.origin = boss.m_20182_();
        LivingEntity t = boss.getCombatTarget();
        // Without a combat target the aim falls back to the boss's own position, so aim is never
        // left stale from the previous move.
        this.aim = t != null ? t.m_20182_() : boss.m_20182_();
        boss.onMoveStarted(m);
        beginStep(m.steps.get(0));
    }

    /** Force-end the current move with no chain. */
    public void abort() {
        if (move == null) return;
        endStep(true);
        Move old = move;
        move = null;
        step = null;
        boss.resetMoveState();
        boss.onMoveEnded(old, true);
    }

    /** Jump within the current move to step {@code index}, replaying from its start. */
    public void gotoStep(int index) {
        // Out-of-range indices are ignored; jumping to the current index is allowed and replays
        // that step from its start.
        if (move == null || index < 0 || index >= move.steps.size()) return;
        endStep(false);
        this.stepIndex = index;
        beginStep(move.steps.get(index));
    }

    // --- step lifecycle ---

    private void beginStep(Step s) {
        this.step = s;
        this.clip = boss.rig().clip(s.clip);
        this.time = s.start;
        // Keeps prevTime just below time until the first tick, when tick overwrites it with the
        // current time.
        this.prevTime = s.start - 1e-4f;
        this.endTime = s.endMarker != null ? clip.markerStart(s.endMarker, clip.length)
                : (s.end >= 0 ? s.end : clip.length);
        // Without an explicit lockAt, turning locks at the clip's strike; a clip with no strike
        // keeps Float.MAX_VALUE and never locks.
        this.lockTime = s.lockAt >= 0 ? s.lockAt
                : (clip.strikeStart != Float.MAX_VALUE ? clip.strikeStart : Float.MAX_VALUE);
        // A negative cancelTime means this step has no chain window; tick only tests it when
        // cancelTime >= 0.
        this.cancelTime = s.cancelMarker != null ? clip.markerStart(s.cancelMarker, -1f) : s.cancelAt;
        this.stepTicks = 0;
        this.holdLeft = 0;
        this.holdDone = false;
        this.chainChecked = false;
        // Root-motion baselines start at the step's start time, so the first tick moves by the
        // delta from there, not from clip time 0.
        this.rmF = clip.scalar("rm_f", s.start, 0f);
        this.rmS = clip.scalar("rm_s", s.start, 0f);
        this.rmU = clip.scalar("rm_u", s.start, 0f);

        // resolve cue times + reset cue fire-state for this step
        int nc = s.cues.size();
        // These arrays only grow and are reused between steps; entries past this step's cue count
        // are stale but never read, since every loop is bounded by s.cues.size().
        if (cueTimes.length < nc) { cueTimes = new float[nc]; cueFired = new boolean[nc]; }
        for (int i = 0; i < nc; i++) {
            Step.Cue c = s.cues.get(i);
            cueTimes[i] = c.marker != null ? clip.markerStart(c.marker, 0f) : c.time;
            cueFired[i] = false;
        }
        // resolve window bounds + reset window state for this step
        int nw = s.windows.size();
        if (winA.length < nw) {
            winA = new float[nw]; winB = new float[nw]; winOn = new boolean[nw];
            // The hit sets already built are carried over, so they are cleared and reused rather
            // than reallocated.
            Set<Integer>[] old = winHits; winHits = new Set[nw];
            System.arraycopy(old, 0, winHits, 0, old.length);
        }
        for (int i = 0; i < nw; i++) {
            Step.Window w = s.windows.get(i);
            if (w.marker != null) {
                float[] m = clip.marker(w.marker);
                // A window marker that is not found collapses the span to 0..0.
                winA[i] = m != null ? m[0] : 0f;
                winB[i] = m != null ? m[1] : 0f;
            } else { winA[i] = w.a; winB[i] = w.b; }
            winOn[i] = false;
            if (winHits[i] == null) winHits[i] = new HashSet<>(); else winHits[i].clear();
        }

        boss.m_20242_(s.noGravity);
        boss.startClip(clip.id, s.speed, s.start);
        if (s.onStart != null) s.onStart.accept(this);
        // sample the root-motion scale after onStart
        this.rootScale = s.rootScale != null ? s.rootScale.applyAsDouble(this) : 1.0;
    }

    private void endStep(boolean aborted) {
        if (step == null) return;
        List<Step.Window> ws = step.windows;
        for (int i = 0; i < ws.size(); i++) {
            if (winOn[i]) {
                winOn[i] = false;
                if (ws.get(i).exit != null) ws.get(i).exit.accept(this);
            }
        }
        if (step.onEnd != null) step.onEnd.accept(this);
        if (step.noGravity) boss.m_20242_(false);
    }

    // --- per-tick ---

    public void tick() {
        if (move == null) return;
        Step s = this.step;
        moveTicks++;
        stepTicks++;
        prevTime = time;

        // clip advance (or hold-dwell)
        if (holdLeft > 0) {
            holdLeft--;
            // When the hold runs out, the clip resumes at the step's own speed.
            if (holdLeft == 0) boss.setClipSpeed(s.speed);
        } else {
            float next = clip.advance(time, s.speed, boss.windupTempo(), boss.recoverTempo());
            // apex-freeze: first entry into a hold crossing stops exactly at the hold time
            if (s.holdAt >= 0 && !holdDone && time < s.holdAt && next >= s.holdAt) {
                next = s.holdAt;
                holdDone = true;
                // The extra draw is bounded by holdMax - holdMin + 1, so hold(t, 4, 8) dwells 4 to
                // 8 ticks; if holdMax <= holdMin it dwells exactly holdMin.
                holdLeft = s.holdMin + (s.holdMax > s.holdMin ? boss.m_217043_().m_188503_(s.holdMax - s.holdMin + 1) : 0);
                // A zero-tick hold still clamps time to holdAt but does not pause the clip.
                if (holdLeft > 0) boss.setClipSpeed(0f);
            }
            if (s.loopUntil && next >= clip.length) {
                // Keeps the overshoot past the end. Setting prevTime just below 0 lets windows
                // starting at 0 reopen, and the cues fire again on the new pass.
                next -= clip.length;
                prevTime = -1e-4f;
                // Shift the root-motion baselines back by one pass so the delta carries across the
                // wrap.
                rmF += clip.scalar("rm_f", 0f, 0f) - clip.scalar("rm_f", clip.length, 0f);
                rmS += clip.scalar("rm_s", 0f, 0f) - clip.scalar("rm_s", clip.length, 0f);
                rmU += clip.scalar("rm_u", 0f, 0f) - clip.scalar("rm_u", clip.length, 0f);
                for (int i = 0; i < s.cues.size(); i++) cueFired[i] = false;
            }
            time = next;
        }

        // report clip time
        boss.setServerClipTime(time);

        // soft turn toward target, up to the lock time
        if (s.turnRate > 0 && time < lockTime) {
            LivingEntity t = boss.getCombatTarget();
            if (t != null) boss.faceTowards(t.m_20185_(), t.m_20189_(), s.turnRate);
        }

        // apply the clip's baked root motion (deltas since the last sample); forward/side are scaled per step
        if (s.rootMotion) {
            float f = clip.scalar("rm_f", time, 0f);
            float sd = clip.scalar("rm_s", time, 0f);
            float u = clip.scalar("rm_u", time, 0f);
            // Only forward and side are scaled; vertical motion is applied as baked.
            double df = (f - rmF) * rootScale, ds = (sd - rmS) * rootScale, du = u - rmU;
            rmF = f; rmS = sd; rmU = u;
            boss.rootMove(df, du, ds, s.noGravity);
        }

        // time-stamped cues (snapshot: an action may switch the move's step)
        List<Step.Cue> cues = s.cues;
        for (int i = 0; i < cues.size(); i++) {
            if (!cueFired[i] && cueTimes[i] <= time) {
                cueFired[i] = true;
                cues.get(i).action.accept(this);
                // A cue that aborted or switched the step ends this tick, because the cue and
                // window arrays now belong to the new step.
                if (move == null || step != s) return;
            }
        }

        // hit windows (blade sweep + per-tick extras)
        List<Step.Window> ws = s.windows;
        for (int i = 0; i < ws.size(); i++) {
            Step.Window w = ws.get(i);
            // Open when time has reached the start and prevTime was still before the end. A fast
            // tick from 0.35 to 0.5 still opens a 0.4–0.45 window for that tick.
            boolean on = time >= winA[i] && prevTime < winB[i];
            if (on && !winOn[i]) {
                winOn[i] = true;
                winHits[i].clear();
                if (w.enter != null) w.enter.accept(this);
            }
            if (on) {
                if (w.blade != null) {
                    // Clamps the sweep to the part of this tick that lies inside the window. The
                    // hit set persists across the ticks of one opening and is cleared when the
                    // window reopens.
                    float t0 = Mth.m_14036_(prevTime, winA[i], winB[i]);
                    float t1 = Mth.m_14036_(time, winA[i], winB[i]);
                    connects += boss.bladeSweep(clip, t0, t1, w.blade, w.locBase, w.locTip, winHits[i]);
                }
                if (w.tick != null) w.tick.accept(this);
            }
            if (!on && winOn[i]) {
                winOn[i] = false;
                if (w.exit != null) w.exit.accept(this);
            }
            if (move == null || step != s) return;
        }

        if (s.onTick != null) {
            s.onTick.accept(this);
            if (move == null || step != s) return;
        }

        // chain window (last step only)
        boolean last = s.finish || stepIndex >= move.steps.size() - 1;
        // The chain roll happens at most once per step, when the cancel time is first reached.
        if (last && !chainChecked && cancelTime >= 0 && time >= cancelTime) {
            chainChecked = true;
            Move follow = boss.pickChain(this);
            if (follow != null) {
                Move old = move;
                endStep(false);
                // move is cleared before start(follow), so start does not run endStep a second
                // time on the step that just ended.
                this.move = null;
                boss.resetMoveState();
                boss.onMoveEnded(old, false);
                start(follow);
                return;
            }
        }

        // step completion
        boolean finished;
        // A looping step ignores the end time and ends on its tick cap or on endWhen.
        if (s.loopUntil) finished = stepTicks >= s.maxTicks;
        else finished = time >= endTime - 1e-4f && holdLeft == 0;
        if (!finished && s.endWhen != null && s.endWhen.test(this)) finished = true;
        // maxTicks (default 600) caps every step, looping or not.
        if (!finished && stepTicks >= s.maxTicks) finished = true; // safety net

        if (!finished) return;

        if (!last) {
            endStep(false);
            stepIndex++;
            beginStep(move.steps.get(stepIndex));
        } else {
            Move old = move;
            // If the chain window already rolled and declined, there is no second roll at the end.
            // pickChain runs before endStep, so it still sees this step's state.
            Move follow = chainChecked ? null : boss.pickChain(this);
            endStep(false);
            this.move = null;
            this.step = null;
            boss.resetMoveState();
            boss.onMoveEnded(old, false);
            // The follow-up starts only after the old move has been reset and reported as ended.
            if (follow != null) start(follow);
        }
    }
}
