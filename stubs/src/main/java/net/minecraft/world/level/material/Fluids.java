// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (the host is not served here).
package net.minecraft.world.level.material;

public class Fluids {
    // The host's EmptyFluid: the state of every block that holds no fluid.
    public static final Fluid f_76191_ = new Fluid() {
        @Override
        protected boolean m_6759_() {
            return true;
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return false;
        }
    };
    // FLOWING_LAVA, LAVA
    public static final FlowingFluid f_76194_ = new LavaFluid.Flowing();
    public static final FlowingFluid f_76195_ = new LavaFluid.Source();
}
