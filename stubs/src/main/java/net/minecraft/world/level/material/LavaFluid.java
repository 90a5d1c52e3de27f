// Stand-in for Minecraft's net.minecraft.world.level.material.LavaFluid (the host is not served here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

// Lava: spreads every 30 ticks, losing 2 a block (10 and 1 in the Nether, whose dimension the host
// marks ultrawarm). Setting fire around it and meeting water are not modelled.
public abstract class LavaFluid extends FlowingFluid {
    @Override
    public Fluid m_5615_() {
        return Fluids.f_76194_;
    }

    @Override
    public Fluid m_5613_() {
        return Fluids.f_76195_;
    }

    @Override
    public boolean m_6212_(Fluid fluid) {
        return fluid == Fluids.f_76195_ || fluid == Fluids.f_76194_;
    }

    private static boolean ultraWarm(LevelReader level) {
        return level instanceof Level l && l.m_46472_() == Level.f_46429_;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        return ultraWarm(level) ? 1 : 2;
    }

    @Override
    public int m_6718_(LevelReader level) {
        return ultraWarm(level) ? 10 : 30;
    }

    // A lava block: level 0 for a source, 8 - amount flowing, 8 and up falling.
    @Override
    public BlockState m_5804_(FluidState state) {
        int level = m_7444_(state) ? 0 : state.m_61143_(f_75947_) ? 8 : 8 - state.m_76186_();
        return Blocks.f_49991_.m_49966_().m_61124_(LiquidBlock.f_54688_, level);
    }

    public static class Flowing extends LavaFluid {
        @Override
        protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.m_7180_(builder);
            builder.m_61104_(f_75948_);
        }

        @Override
        public int m_7430_(FluidState state) {
            return state.m_61143_(f_75948_);
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return false;
        }
    }

    public static class Source extends LavaFluid {
        @Override
        public int m_7430_(FluidState state) {
            return 8;
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return true;
        }
    }
}
