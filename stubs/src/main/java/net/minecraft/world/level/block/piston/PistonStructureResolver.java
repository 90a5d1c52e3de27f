// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonStructureResolver (the host is not served here).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

import java.util.ArrayList;
import java.util.List;

// The line of blocks a piston moves, as the host's walks it: from the block in front along the
// push, at most 12 blocks, up to air or a block that breaks when pushed (DESTROY); an unpushable
// block (BLOCK reaction, unbreakable, obsidian, one with a block entity) stops the move. Sticky
// and slime blocks dragging their neighbours along are not modelled.
public class PistonStructureResolver {
    public static final int MAX_PUSH = 12;
    private final Level level;
    private final BlockPos pistonPos;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final Direction pistonDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pistonDirection = pistonDirection;
        this.extending = extending;
        if (extending) {
            this.pushDirection = pistonDirection;
            this.startPos = pistonPos.m_121945_(pistonDirection);
        } else {
            this.pushDirection = pistonDirection.m_122424_();
            this.startPos = pistonPos.m_5484_(pistonDirection, 2);
        }
    }

    // resolve: whether the move can happen; fills the blocks to push and to destroy.
    public boolean m_60422_() {
        this.toPush.clear();
        this.toDestroy.clear();
        BlockState first = level.m_8055_(startPos);
        if (!isPushable(first, startPos)) {
            if (extending && first.m_60811_() == PushReaction.DESTROY) {
                toDestroy.add(startPos);
                return true;
            }
            return !extending || first.m_60795_();
        }
        if (!extending) return true;
        BlockPos pos = startPos;
        while (true) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) return true;
            if (!isPushable(state, pos)) {
                if (state.m_60811_() == PushReaction.DESTROY) {
                    toDestroy.add(pos);
                    return true;
                }
                return false;
            }
            if (pos.equals(pistonPos)) return false;
            toPush.add(pos);
            if (toPush.size() > MAX_PUSH) return false;
            pos = pos.m_121945_(pushDirection);
        }
    }

    // PistonBaseBlock.isPushable, without the destroy allowance.
    private boolean isPushable(BlockState state, BlockPos pos) {
        if (state.m_60795_() || level.m_151562_(pos.m_123342_())) return false;
        if (state.m_60713_(Blocks.f_50080_) || state.m_60800_(level, pos) < 0) return false;
        if (state.m_155947_()) return false;
        PushReaction reaction = state.m_60811_();
        if (reaction == PushReaction.BLOCK || reaction == PushReaction.DESTROY) return false;
        return reaction != PushReaction.PUSH_ONLY || pushDirection == pistonDirection;
    }

    public Direction m_155942_() {
        return this.pushDirection;
    }

    public List<BlockPos> m_60436_() {
        return this.toPush;
    }

    public List<BlockPos> m_60437_() {
        return this.toDestroy;
    }
}
