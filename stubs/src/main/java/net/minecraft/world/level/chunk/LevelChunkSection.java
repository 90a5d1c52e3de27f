// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (the host is not served here).
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

// A 16 x 16 x 16 cube of block states, stored flat rather than paletted.
public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private int nonEmptyBlockCount;

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    // getBlockState
    public BlockState m_62982_(int x, int y, int z) {
        BlockState s = states[index(x, y, z)];
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    // setBlockState: returns the previous state.
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        BlockState old = m_62982_(x, y, z);
        states[index(x, y, z)] = state;
        if (!old.m_60795_()) nonEmptyBlockCount--;
        if (!state.m_60795_()) nonEmptyBlockCount++;
        return old;
    }

    // hasOnlyAir
    public boolean m_188008_() {
        return nonEmptyBlockCount == 0;
    }

    // maybeHas: air counts for the cells never set.
    public boolean m_63002_(Predicate<BlockState> test) {
        boolean sawUnset = false;
        for (BlockState s : states) {
            if (s == null) {
                sawUnset = true;
            } else if (test.test(s)) {
                return true;
            }
        }
        return sawUnset && test.test(Blocks.f_50016_.m_49966_());
    }
}
