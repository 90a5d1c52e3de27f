// Stand-in for Minecraft's net.minecraft.world.level.block.WallBannerBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

// The host's constructor also takes the banner's DyeColor; left out here.
public class WallBannerBlock extends Block {
    /**
     * No updateShape here, so the banner stays when its wall goes; the game's turns to air.
     */
    public static final DirectionProperty f_57916_ = HorizontalDirectionalBlock.f_54117_;

    public WallBannerBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_57916_, Direction.NORTH));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_57916_, rotation.m_55954_(state.m_61143_(f_57916_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_57916_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_57916_);
    }
}
