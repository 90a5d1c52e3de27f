// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

// The block a fluid stands in: LEVEL 0 is the source, 1..7 flowing out, 8..15 falling. Placing it,
// or a neighbour changing, schedules the fluid's spread.
public class LiquidBlock extends Block {
    public static final IntegerProperty f_54688_ = IntegerProperty.m_61631_("level", 0, 15);
    protected final FlowingFluid f_54689_;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.f_54689_ = fluid;
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54688_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54688_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        int level = state.m_61143_(f_54688_);
        if (level == 0) return f_54689_.m_76068_(false);
        return level >= 8 ? f_54689_.m_75953_(8, true) : f_54689_.m_75953_(8 - level, false);
    }

    /**
     * Unlike the host, which first runs its lava-meets-water check (turning lava into obsidian,
     * cobblestone or basalt) and schedules only if that changed nothing, this stub schedules the
     * fluid tick every time.
     */
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        level.m_186469_(pos, state.m_60819_().m_76152_(), f_54689_.m_6718_(level));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        level.m_186469_(pos, state.m_60819_().m_76152_(), f_54689_.m_6718_(level));
    }
}
