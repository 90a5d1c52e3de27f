package com.ralverix.boss.move;

import com.ralverix.boss.HitSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * One leg of a {@link Move}, driven off animation-clip time rather than a wall-clock counter. A
 * step plays its clip between two clip times, fires {@linkplain Cue time-stamped cues}, sweeps
 * {@linkplain Window hit windows} (the blade hitbox), can hold a beat at a clip time (the
 * apex-freeze), and ends on the clip end or a condition. Built with the fluent methods;
 * consumed by {@link MoveRunner}.
 */
public final class Step {
    /** A one-shot action at a clip time. */
    public static final class Cue {
        /**
         * A non-null marker overrides time; cues added by marker store time 0.
         */
        final String marker; final float time; final Consumer<MoveRunner> action;
        Cue(String marker, float time, Consumer<MoveRunner> action) {
            this.marker = marker; this.time = time; this.action = action;
        }
    }

    /** A clip-time span. A blade window sweeps the blade hitbox ({@link HitSpec}); {@code during}
     *  adds a per-tick hook over the span; {@code span} adds enter/exit once — the last two are the
     *  generic window with no blade. */
    public static final class Window {
        /**
         * A non-null marker overrides a and b; the marker's span is used instead.
         */
        final String marker; final float a, b;
        HitSpec blade;
        /** Bones the blade sweep runs between. */
        String locBase = "blade_base", locTip = "blade_tip";
        Consumer<MoveRunner> enter, tick, exit;
        Window(String marker, float a, float b) { this.marker = marker; this.a = a; this.b = b; }
    }

    public final String clip;
    float speed = 1f;
    float start = 0f;
    /**
     * endMarker, when set, takes precedence over end.
     */
    float end = -1f;               // -1 = to the clip's end
    String endMarker;
    /**
     * Negative values mean no hold; the runner only freezes when holdAt >= 0.
     */
    float holdAt = -1f;
    int holdMin, holdMax;
    float turnRate = 0f;
    float lockAt = -1f;            // stop turning at this clip time (-1 = at the clip's strike, or never)
    /**
     * A null rootScale means a scale of 1.0.
     */
    boolean rootMotion; ToDoubleFunction<MoveRunner> rootScale;
    boolean noGravity;
    /**
     * maxTicks also caps steps that do not loop.
     */
    boolean loopUntil; int maxTicks = 600;
    /**
     * cancelMarker takes precedence over cancelAt. The chain window is only checked on the move's
     * last step, or on a step marked finish.
     */
    float cancelAt = -1f; String cancelMarker; boolean finish;
    final List<Cue> cues = new ArrayList<>();
    final List<Window> windows = new ArrayList<>();
    Consumer<MoveRunner> onStart, onTick, onEnd;
    Predicate<MoveRunner> endWhen;

    public Step(String clip) { this.clip = clip; }

    /** Clip playback speed multiplier (1 = authored runtime). */
    public Step speed(float s) { this.speed = s; return this; }
    /** Starting clip time. @param t the start time */
    public Step from(float t) { this.start = t; return this; }
    /** Ending clip time (otherwise the clip's end). @param t the end time */
    public Step until(float t) { this.end = t; return this; }
    /** Ending clip time = a named marker's start. @param marker the marker */
    public Step until(String marker) { this.endMarker = marker; return this; }
    /** A held beat at a clip time, lasting between {@code minTicks} and {@code maxTicks}. @param t the clip time */
    public Step hold(float t, int minTicks, int maxTicks) { this.holdAt = t; this.holdMin = minTicks; this.holdMax = maxTicks; return this; }
    /** Soft-turn toward the target at this many degrees/tick, until the strike.
     *  @param degPerTick the turn rate */
    public Step turn(float degPerTick) { this.turnRate = degPerTick; return this; }
    /** Soft-turn at {@code degPerTick} up to {@code lockAtClipTime}, then stop turning. */
    public Step turn(float degPerTick, float lockAtClipTime) {
        this.turnRate = degPerTick; this.lockAt = lockAtClipTime; return this;
    }
    /** Apply the clip's baked root motion to the boss. */
    public Step root() { this.rootMotion = true; return this; }
    /** Apply root motion with its horizontal part scaled by a per-step value. */
    public Step root(ToDoubleFunction<MoveRunner> scale) { this.rootMotion = true; this.rootScale = scale; return this; }
    /** Run airborne: gravity off for the step. */
    public Step air() { this.noGravity = true; return this; }
    /** Loop the clip until {@code maxTicks} or the step condition. */
    public Step loop(int maxTicks) { this.loopUntil = true; this.maxTicks = maxTicks; return this; }
    /** Chain-decision window opens at this clip time. @param t the time */
    public Step cancel(float t) { this.cancelAt = t; return this; }
    /** Chain-decision window opens at a named marker's start. @param marker the marker */
    public Step cancel(String marker) { this.cancelMarker = marker; return this; }
    /** End the move at this step (skip any later steps). */
    public Step finish() { this.finish = true; return this; }

    /** A one-shot {@code action} when the clip reaches {@code t}. @param t the clip time */
    public Step at(float t, Consumer<MoveRunner> action) { cues.add(new Cue(null, t, action)); return this; }
    /** A one-shot {@code action} at a named marker's start. @param marker the marker */
    public Step at(String marker, Consumer<MoveRunner> action) { cues.add(new Cue(marker, 0f, action)); return this; }

    /** The blade hitbox swept {@code blade_base→blade_tip} over a named marker's span. For other
     *  bones use {@link #sweep}. */
    public Step blade(String marker, HitSpec spec) { Window w = new Window(marker, 0f, 0f); w.blade = spec; windows.add(w); return this; }
    /** The blade hitbox swept between the bones {@code base} and {@code tip} over a named marker's
     *  span. {@code blade(...)} is {@code sweep("blade_base","blade_tip")}. */
    public Step sweep(String marker, String base, String tip, HitSpec spec) {
        Window w = new Window(marker, 0f, 0f); w.blade = spec; w.locBase = base; w.locTip = tip; windows.add(w); return this;
    }
    /** Run {@code tick} every tick while the named marker's span is active. */
    public Step during(String marker, Consumer<MoveRunner> tick) {
        Window w = new Window(marker, 0f, 0f); w.tick = tick; windows.add(w); return this;
    }
    /** Run {@code tick} every tick over the clip-time span {@code from..to}. */
    public Step during(float from, float to, Consumer<MoveRunner> tick) {
        Window w = new Window(null, from, to); w.tick = tick; windows.add(w); return this;
    }
    /** A generic active time span: {@code enter} once when the span opens, {@code exit} once when it
     *  closes. */
    public Step span(String marker, Consumer<MoveRunner> enter, Consumer<MoveRunner> exit) {
        Window w = new Window(marker, 0f, 0f); w.enter = enter; w.exit = exit; windows.add(w); return this;
    }

    /**
     * Each hook holds a single action; calling a setter again replaces the earlier one.
     */
    public Step onStart(Consumer<MoveRunner> a) { this.onStart = a; return this; }
    public Step onTick(Consumer<MoveRunner> a) { this.onTick = a; return this; }
    public Step onEnd(Consumer<MoveRunner> a) { this.onEnd = a; return this; }
    public Step endWhen(Predicate<MoveRunner> p) { this.endWhen = p; return this; }
}
