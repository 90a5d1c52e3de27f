// Stand-in for Minecraft's net.minecraft.world.level.material.LavaFluid (the host is not served here).
package net.minecraft.world.level.material;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

// Lava: spreads every 30 ticks, losing 2 a block (10 and 1 in the Nether, whose dimension the host
// marks ultrawarm); on random ticks it sets fire to air above it or over blocks that lava ignites,
// as the host's, through Forge's FluidPlaceBlockEvent (the doFireTick rule is not modelled: on).
// Meeting water is not modelled.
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

    /**
     * This stub checks for the Nether's dimension key and only on a Level. The game reads
     * ultraWarm from any reader's dimension type, so an ultrawarm dimension other than the Nether
     * gives drop-off 1 and delay 10 there but 2 and 30 here, and so does a reader that is not a
     * Level.
     */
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

    @Override
    protected boolean m_6685_() {
        return true;
    }

    @Override
    protected void m_213811_(Level level, net.minecraft.core.BlockPos pos, FluidState state, net.minecraft.util.RandomSource random) {
        int i = random.m_188503_(3);
        if (i > 0) {
            net.minecraft.core.BlockPos p = pos;
            for (int j = 0; j < i; j++) {
                p = p.m_7918_(random.m_188503_(3) - 1, 1, random.m_188503_(3) - 1);
                if (!level.m_46749_(p)) return;
                BlockState there = level.m_8055_(p);
                if (there.m_60795_()) {
                    if (flammableNeighbours(level, p)) {
                        ignite(level, p, pos);
                        return;
                    }
                } else if (there.m_280555_()) {
                    return;
                }
            }
        } else {
            for (int k = 0; k < 3; k++) {
                net.minecraft.core.BlockPos p = pos.m_7918_(random.m_188503_(3) - 1, 0, random.m_188503_(3) - 1);
                if (!level.m_46749_(p)) return;
                if (level.m_8055_(p.m_7494_()).m_60795_() && level.m_8055_(p).m_278200_()) ignite(level, p.m_7494_(), pos);
            }
        }
    }

    private static boolean flammableNeighbours(Level level, net.minecraft.core.BlockPos pos) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            net.minecraft.core.BlockPos n = pos.m_121945_(d);
            if (level.m_46749_(n) && level.m_8055_(n).m_278200_()) return true;
        }
        return false;
    }

    private static void ignite(Level level, net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos lava) {
        net.minecraftforge.event.level.BlockEvent.FluidPlaceBlockEvent event =
                new net.minecraftforge.event.level.BlockEvent.FluidPlaceBlockEvent(level, pos, lava, Blocks.f_50083_.m_49966_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        level.m_46597_(pos, event.getNewState());
    }

    // A lava block: level 0 for a source, 8 - amount flowing, 8 and up falling.
    @Override
    public BlockState m_5804_(FluidState state) {
        // A falling state always maps to 8 in this stub. The game adds 8 to 8 - amount, so falling
        // with amount 7 gives 9 there.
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
