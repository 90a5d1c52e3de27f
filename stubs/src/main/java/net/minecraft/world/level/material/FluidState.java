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

    // getAmount
    public int m_76186_() {
        return this.m_76152_().m_7430_(this);
    }

    // createLegacyBlock
    public net.minecraft.world.level.block.state.BlockState m_76188_() {
        return this.m_76152_().m_5804_(this);
    }

    // isRandomlyTicking, randomTick
    public boolean m_76187_() {
        return this.m_76152_().m_6685_();
    }

    public void m_230558_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.util.RandomSource random) {
        this.m_76152_().m_213811_(level, pos, this, random);
    }

    // tick
    public void m_230562_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        this.m_76152_().m_213812_(level, pos, this);
    }
}
