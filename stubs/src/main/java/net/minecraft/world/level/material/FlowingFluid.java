// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid (the host is not served here).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A fluid that spreads, as the host's: on each scheduled tick a flowing cell takes the level its
 * neighbours give it (one above falls in at full height, the highest side neighbour less the drop
 * off otherwise; nothing: it dries up), then the fluid moves down where it can, else sideways with
 * its amount less the drop-off. It enters a cell only where the cell can hold it: a block that is
 * a LiquidBlockContainer decides itself (canPlaceLiquid), a ladder holds none, other blocks only
 * when they do not block motion. The host steers sideways flow toward the nearest drop within a
 * few blocks; the stand-in spreads to every open side.
 */
public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BooleanProperty.m_61465_("falling");
    public static final IntegerProperty f_75948_ = IntegerProperty.m_61631_("level", 1, 8);

    // getFlowing, getSource
    public abstract Fluid m_5615_();

    public abstract Fluid m_5613_();

    // getDropOff: the amount lost per block sideways.
    protected abstract int m_6713_(LevelReader level);

    public FluidState m_75953_(int amount, boolean falling) {
        return m_5615_().m_76145_().m_61124_(f_75948_, amount).m_61124_(f_75947_, falling);
    }

    public FluidState m_76068_(boolean falling) {
        return m_5613_().m_76145_().m_61124_(f_75947_, falling);
    }

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.m_61104_(f_75947_);
    }

    @Override
    public void m_213812_(Level level, BlockPos pos, FluidState state) {
        if (!state.m_76170_()) {
            FluidState now = newLiquid(level, pos);
            if (now.m_76178_()) {
                state = now;
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            } else if (now != state) {
                state = now;
                level.m_7731_(pos, now.m_76188_(), 2);
                level.m_186469_(pos, now.m_76152_(), m_6718_(level));
                level.m_46672_(pos, now.m_76188_().m_60734_());
            }
        }
        spread(level, pos, state);
    }

    private void spread(Level level, BlockPos pos, FluidState state) {
        if (state.m_76178_()) return;
        BlockPos below = pos.m_7495_();
        if (canSpreadTo(level, below, level.m_8055_(below))) {
            spreadTo(level, below, level.m_8055_(below), m_75953_(8, true));
            return;
        }
        int amount = state.m_61143_(f_75947_) ? 7 : state.m_76186_() - m_6713_(level);
        if (amount <= 0) return;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            BlockPos side = pos.m_121945_(d);
            BlockState there = level.m_8055_(side);
            if (!canSpreadTo(level, side, there)) continue;
            FluidState fluid = there.m_60819_();
            if (m_6212_(fluid.m_76152_()) && fluid.m_76186_() >= amount) continue;
            spreadTo(level, side, there, m_75953_(amount, false));
        }
    }

    // The level a cell takes from its neighbours.
    private FluidState newLiquid(Level level, BlockPos pos) {
        FluidState above = level.m_6425_(pos.m_7494_());
        if (m_6212_(above.m_76152_())) return m_75953_(8, true);
        int best = 0;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            FluidState side = level.m_6425_(pos.m_121945_(d));
            if (m_6212_(side.m_76152_())) best = Math.max(best, side.m_76186_());
        }
        int amount = best - m_6713_(level);
        return amount <= 0 ? Fluids.f_76191_.m_76145_() : m_75953_(amount, false);
    }

    private boolean canSpreadTo(BlockGetter level, BlockPos pos, BlockState state) {
        FluidState there = state.m_60819_();
        if (!there.m_76178_() && !m_6212_(there.m_76152_())) return false;
        if (there.m_76170_()) return false;
        return canHoldFluid(level, pos, state);
    }

    // canHoldFluid
    private boolean canHoldFluid(BlockGetter level, BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof LiquidBlockContainer container) return container.m_6044_(level, pos, state, this);
        if (state.m_60713_(Blocks.f_50155_)) return false;
        return !state.m_280555_();
    }

    // spreadTo: into a container through it, else over what stood there.
    private void spreadTo(Level level, BlockPos pos, BlockState state, FluidState fluid) {
        if (state.m_60734_() instanceof LiquidBlockContainer container) {
            container.m_7361_(level, pos, state, fluid);
        } else {
            level.m_7731_(pos, fluid.m_76188_(), 3);
        }
    }
}
