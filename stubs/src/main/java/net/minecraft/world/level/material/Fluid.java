// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the host is not served here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> f_76107_;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        this.m_7180_(builder);
        this.f_76107_ = builder.m_61101_(Fluid::m_76145_, FluidState::new);
        this.m_76142_(this.f_76107_.m_61090_());
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    protected final void m_76142_(FluidState state) {
        this.defaultFluidState = state;
    }

    public final FluidState m_76145_() {
        return defaultFluidState;
    }

    protected boolean m_6759_() {
        return false;
    }

    public abstract boolean m_7444_(FluidState state);

    // isSame: the same fluid, still or flowing.
    public boolean m_6212_(Fluid fluid) {
        return fluid == this;
    }

    // getAmount: 8 for a source, less as it flows out; 0 for no fluid.
    public int m_7430_(FluidState state) {
        return 0;
    }

    // createLegacyBlock: the block state that holds this fluid state.
    public net.minecraft.world.level.block.state.BlockState m_5804_(FluidState state) {
        return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
    }

    // getTickDelay: ticks between two spreads.
    public int m_6718_(net.minecraft.world.level.LevelReader level) {
        return 0;
    }

    // isRandomlyTicking
    protected boolean m_6685_() {
        return false;
    }

    // randomTick
    protected void m_213811_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state,
                             net.minecraft.util.RandomSource random) {
    }

    // tick: a scheduled fluid tick.
    public void m_213812_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state) {
    }
}
