// Stand-in for Minecraft's net.minecraft.world.level.ChunkPos (the host is not served here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // getMiddleBlockX
    public int m_151390_() {
        return (f_45578_ << 4) + 8;
    }

    // getMiddleBlockZ
    public int m_151393_() {
        return (f_45579_ << 4) + 8;
    }

    // getMinBlockX, getMinBlockZ, getMaxBlockX, getMaxBlockZ
    public int m_45604_() {
        return f_45578_ << 4;
    }

    public int m_45605_() {
        return f_45579_ << 4;
    }

    public int m_45608_() {
        return (f_45578_ << 4) + 15;
    }

    public int m_45609_() {
        return (f_45579_ << 4) + 15;
    }

    // toLong: x in the low 32 bits, z in the high.
    public long m_45588_() {
        return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_);
    }

    /**
     * This hashes as 31 times x plus z, unlike Minecraft, which mixes x and z through its own
     * multiply-and-add hash; equal positions still hash equal.
     */
    @Override
    public int hashCode() {
        return 31 * f_45578_ + f_45579_;
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
