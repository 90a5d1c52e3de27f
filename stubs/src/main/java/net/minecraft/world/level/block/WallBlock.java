// Stand-in for Minecraft's net.minecraft.world.level.block.WallBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// The host's wall also has four WallSide properties (none, low, tall); left out here.
public class WallBlock extends Block {
    public static final BooleanProperty f_57949_ = BooleanProperty.m_61465_("up");
    public static final BooleanProperty f_57954_ = BooleanProperty.m_61465_("waterlogged");

    public WallBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_57949_, true).m_61124_(f_57954_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_57949_, f_57954_);
    }
}
