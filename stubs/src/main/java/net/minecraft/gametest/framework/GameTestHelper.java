// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper (the host is not served here).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// The host keeps this state in a GameTestInfo and runs it from the test ticker; here the helper
// records what the test asked for, and the ticking comes later.
public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> successConditions = new ArrayList<>();
    private final List<Delayed> delayed = new ArrayList<>();
    private boolean succeeded;

    private record Delayed(long ticks, Runnable task) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    // getLevel
    public ServerLevel m_177100_() {
        return level;
    }

    // absolutePos: the test structure is not rotated here.
    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_121955_(relative);
    }

    // fail
    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    // assertTrue
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    // succeed
    public void m_177412_() {
        succeeded = true;
    }

    // succeedWhen: the test passes on the first tick the check runs without failing.
    public void m_177423_(Runnable check) {
        successConditions.add(check);
    }

    // runAfterDelay
    public void m_177306_(long ticks, Runnable task) {
        delayed.add(new Delayed(ticks, task));
    }

    // spawn: at the bottom centre of the block, relative to the test.
    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos relative) {
        E e = type.m_20615_(level);
        if (e == null) throw new NullPointerException("Failed to spawn entity " + type);
        BlockPos at = m_177449_(relative);
        e.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, e.m_146908_(), e.m_146909_());
        level.m_7967_(e);
        return e;
    }
}
