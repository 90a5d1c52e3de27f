// Stand-in for Minecraft's net.minecraft.world.level.block.LanternBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Unlike the host's lantern, nothing here sets hanging on placement or checks the block it rests
 * on or hangs from.
 */
public class LanternBlock extends Block {
    public static final BooleanProperty f_153459_ = BooleanProperty.m_61465_("hanging");
    public static final BooleanProperty f_153460_ = BooleanProperty.m_61465_("waterlogged");

    public LanternBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_153459_, false).m_61124_(f_153460_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_153459_, f_153460_);
    }
}
