// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper (the host is not served here).
package net.minecraft.gametest.framework;

import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

// The state lives in the GameTestInfo, which the game-test server ticks.
public class GameTestHelper {
    private final GameTestInfo info;
    private final ServerLevel level;
    private final BlockPos origin;

    public GameTestHelper(GameTestInfo info) {
        this.info = info;
        this.level = info.getLevel();
        this.origin = info.getOrigin();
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
        info.succeed();
    }

    // onEachTick: from this tick until the timeout.
    public void m_177423_(Runnable task) {
        LongStream.range(info.getTick(), info.getTimeoutTicks()).forEach(t -> info.setRunAtTickTime(t, task));
    }

    // runAfterDelay
    public void m_177306_(long ticks, Runnable task) {
        info.setRunAtTickTime(info.getTick() + ticks, task);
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
