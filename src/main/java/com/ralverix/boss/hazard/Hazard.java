package com.ralverix.boss.hazard;

import com.ralverix.boss.AbstractGodBoss;

/**
 * <p>A scripted area effect that ticks on its own, independent of the attack that spawned it.
 * Return {@code false} from {@link #tick} when done.</p>
 */
public abstract class Hazard {
    /**
     * Every tick() reads this, and 0 marks the first call, when telegraphs spawn.
     */
    public int age;

    /** Advance one tick. Return {@code false} to retire this hazard. */
    public abstract boolean tick(AbstractGodBoss boss);
}
