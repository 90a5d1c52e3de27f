// Stand-in for Minecraft's net.minecraft.world.level.block.LightningRodBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike Minecraft's rod, this stub defines no lightning-strike or tick handling, so nothing here
 * sets powered.
 */
public class LightningRodBlock extends RodBlock {
    public static final BooleanProperty f_153703_ = BooleanProperty.m_61465_("waterlogged");
    public static final BooleanProperty f_153704_ = BooleanProperty.m_61465_("powered");

    public LightningRodBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_52588_, Direction.UP)
                .m_61124_(f_153703_, false).m_61124_(f_153704_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52588_, f_153704_, f_153703_);
    }
}
