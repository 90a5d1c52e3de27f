// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestInfo (the host is not served here).
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

// One test run: its area, its tick count, what its helper scheduled, and how it ended.
public class GameTestInfo {
    private final String name;
    private final Method function;
    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private record At(long tick, long order, Runnable task) {
    }

    private final PriorityQueue<At> atTicks =
            new PriorityQueue<>(Comparator.comparingLong(At::tick).thenComparingLong(At::order));
    private long scheduled;
    private long tickCount = -1;
    private boolean done;
    private Throwable error;

    public GameTestInfo(String name, Method function, ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.name = name;
        this.function = function;
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = timeoutTicks;
    }

    public String getTestName() {
        return name;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getOrigin() {
        return origin;
    }

    public long getTick() {
        return Math.max(tickCount, 0);
    }

    public int getTimeoutTicks() {
        return timeoutTicks;
    }

    public boolean isDone() {
        return done;
    }

    public Throwable getError() {
        return error;
    }

    public void setRunAtTickTime(long tick, Runnable task) {
        atTicks.add(new At(tick, scheduled++, task));
    }

    public void succeed() {
        done = true;
    }

    /** A failure after success in the same tick still fails it, as the host's does. */
    public void fail(Throwable t) {
        error = t;
        done = true;
    }

    // tick: the test function runs on tick 0; what is due runs in the order it was scheduled; past
    // the timeout it fails.
    public void tick() {
        if (done) return;
        tickCount++;
        if (tickCount == 0) {
            try {
                function.invoke(null, new GameTestHelper(this));
            } catch (InvocationTargetException e) {
                fail(e.getCause());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                fail(e);
            }
        }
        while (!atTicks.isEmpty() && atTicks.peek().tick() <= tickCount) {
            try {
                atTicks.poll().task().run();
            } catch (RuntimeException | LinkageError | AssertionError e) {
                fail(e);
            }
        }
        if (!done && tickCount >= timeoutTicks) {
            fail(new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
        }
    }
}
