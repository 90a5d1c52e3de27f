// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonStructureResolver (the host is not served here).
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class PistonStructureResolver {
    private final Level level;
    private final BlockPos pistonPos;
    private final boolean extending;
    private final BlockPos startPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction pistonDirection, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.extending = extending;
        if (extending) {
            this.pushDirection = pistonDirection;
            this.startPos = pistonPos.m_121945_(pistonDirection);
        } else {
            this.pushDirection = pistonDirection.m_122424_();
            this.startPos = pistonPos.m_5484_(pistonDirection, 2);
        }
    }

    public boolean m_60422_() {
        // The host walks the blocks in front of the piston (push limit 12, sticky blocks); not modelled yet,
        // so nothing is found to move.
        this.toPush.clear();
        this.toDestroy.clear();
        return false;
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
