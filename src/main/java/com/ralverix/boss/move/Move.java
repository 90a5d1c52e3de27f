package com.ralverix.boss.move;

import com.ralverix.boss.AbstractGodBoss;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * A boss move: an ordered list of {@link Step}s driven off animation-clip time, plus chaining
 * and selection (cooldown / range / phase / weight). Executed by {@link MoveRunner}.
 */
public final class Move {
    // --- capability tags ---
    public static final int MELEE    = 1;
    /**
     * Capability bits, combined with |; each tag owns one bit, so a move can carry any mix of
     * them.
     */
    public static final int RANGED   = 1 << 1;
    public static final int GAPCLOSE = 1 << 2;
    public static final int AOE      = 1 << 3;
    public static final int FLURRY   = 1 << 4;
    public static final int ULTIMATE = 1 << 5;
    public static final int COUNTER  = 1 << 6;
    public static final int GRAB     = 1 << 7;
    public static final int AERIAL   = 1 << 8;
    public static final int COMBO    = 1 << 9;
    public static final int BLIGHT   = 1 << 10;
    public static final int FOLLOWUP = 1 << 11;

    public final String id;
    public final List<Step> steps = new ArrayList<>();
    public final List<Chain> chains = new ArrayList<>();
    public int tags;
    public float minDist = 0f, maxDist = 5f;
    public int cooldown = 80;
    public float weight = 1f;
    public int phases = 3;            // phase mask: bit0 = phase1, bit1 = phase2
    public int minStage = 0;          // minimum escalation stage (0 = available from the start)
    public boolean interruptible = true;
    /** Forced rest after the move ends, in ticks. */
    public int restAfter = 0;
    public Predicate<AbstractGodBoss> condition;
    public ToDoubleFunction<AbstractGodBoss> bias;

    /** A possible follow-up move, with a chance-of-take. */
    public record Chain(String moveId, float chance, Predicate<MoveRunner> when) { }

    public Move(String id) { this.id = id; }

    public Move tags(int t) { this.tags = t; return this; }
    /**
     * True if the move shares any bit with t, so is(MELEE | RANGED) matches a move tagged with
     * either one.
     */
    public boolean is(int t) { return (tags & t) != 0; }
    public Move range(float min, float max) { this.minDist = min; this.maxDist = max; return this; }
    public Move cooldown(int ticks) { this.cooldown = ticks; return this; }
    public Move weight(float w) { this.weight = w; return this; }
    /**
     * Builds the two-bit mask described on phases; passing false twice leaves it at 0, with
     * neither bit set.
     */
    public Move phases(boolean p1, boolean p2) { this.phases = (p1 ? 1 : 0) | (p2 ? 2 : 0); return this; }
    /** Restrict to a minimum escalation stage. */
    public Move stage(int m) { this.minStage = m; return this; }
    public Move uninterruptible() { this.interruptible = false; return this; }
    public Move rest(int ticks) { this.restAfter = ticks; return this; }
    public Move when(Predicate<AbstractGodBoss> c) { this.condition = c; return this; }
    public Move bias(ToDoubleFunction<AbstractGodBoss> b) { this.bias = b; return this; }

    /**
     * Steps run in the order added, and MoveRunner.start reads steps.get(0), so a move with no
     * steps throws when started.
     */
    public Move step(Step s) { steps.add(s); return this; }
    /**
     * Stores a null when-predicate for a chain that has no runner condition.
     */
    public Move chain(String moveId, float chance) { chains.add(new Chain(moveId, chance, null)); return this; }
    public Move chain(String moveId, float chance, Predicate<MoveRunner> when) { chains.add(new Chain(moveId, chance, when)); return this; }
}
