// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (the host is not served here).
package net.minecraft.world.level.material;

import com.google.common.collect.ImmutableMap;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, ImmutableMap<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid m_76152_() {
        return this.f_61112_;
    }

    public boolean m_76170_() {
        return this.m_76152_().m_7444_(this);
    }

    public boolean m_76178_() {
        return this.m_76152_().m_6759_();
    }
}
