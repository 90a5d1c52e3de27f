// Stand-in for Minecraft's net.minecraft.world.level.block.piston.PistonBaseBlock (the host is not served here).
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.PistonEvent;

// A (non-sticky) piston: when a neighbour powers it (Level.hasNeighborSignal) it extends, when the
// power goes it retracts; each move first posts Forge's PistonEvent.Pre (cancelled: no move), then
// breaks the blocks that break when pushed (dropping them) and shifts the line one block, at once
// (the host animates the move over two ticks through moving-piston blocks).
public class PistonBaseBlock extends DirectionalBlock {
    public static final BooleanProperty f_60153_ = BooleanProperty.m_61465_("extended");

    public PistonBaseBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_52588_, Direction.NORTH).m_61124_(f_60153_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52588_, f_60153_);
    }

    @Override
    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) {
        // The game's piston faces back toward the player along the nearest look direction, so up
        // or down too; here it takes the player's horizontal facing unchanged, or NORTH with no
        // player.
        Direction toward = context.m_43723_() == null ? Direction.NORTH : context.m_43723_().m_6350_();
        return this.m_49966_().m_61124_(f_52588_, toward);
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        if (!oldState.m_60713_(this)) checkIfExtend(level, pos, state);
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        checkIfExtend(level, pos, state);
    }

    private void checkIfExtend(Level level, BlockPos pos, BlockState state) {
        if (level.f_46443_) return;
        Direction facing = state.m_61143_(f_52588_);
        // Unlike the game, a signal into the front face counts, and a signal reaching the block
        // above does not power the piston.
        boolean powered = level.m_276867_(pos);
        boolean extended = state.m_61143_(f_60153_);
        if (powered == extended) return;
        PistonEvent.PistonMoveType type = powered ? PistonEvent.PistonMoveType.EXTEND : PistonEvent.PistonMoveType.RETRACT;
        if (MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, pos, facing, type))) return;
        if (powered) {
            if (!moveBlocks(level, pos, facing)) return;
            level.m_7731_(pos, state.m_61124_(f_60153_, true), 2 | 64);
            level.m_7731_(pos.m_121945_(facing), Blocks.f_50040_.m_49966_().m_61124_(f_52588_, facing), 3 | 64);
        } else {
            level.m_7731_(pos, state.m_61124_(f_60153_, false), 2 | 64);
            if (level.m_8055_(pos.m_121945_(facing)).m_60713_(Blocks.f_50040_)) level.m_7471_(pos.m_121945_(facing), true);
        }
    }

    // moveBlocks: the resolved line shifted one block, the breaking blocks dropped.
    private boolean moveBlocks(Level level, BlockPos pos, Direction facing) {
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, facing, true);
        if (!resolver.m_60422_()) return false;
        for (BlockPos p : resolver.m_60437_()) {
            BlockState broken = level.m_8055_(p);
            Block.m_49881_(broken, level, p, level.m_7702_(p), null, net.minecraft.world.item.ItemStack.f_41583_);
            level.m_7731_(p, Blocks.f_50016_.m_49966_(), 18);
        }
        List<BlockPos> line = resolver.m_60436_();
        List<BlockState> states = new ArrayList<>();
        for (BlockPos p : line) states.add(level.m_8055_(p));
        for (int i = line.size() - 1; i >= 0; i--) {
            level.m_7731_(line.get(i).m_121945_(facing), states.get(i), 3 | 64);
        }
        return true;
    }
}
