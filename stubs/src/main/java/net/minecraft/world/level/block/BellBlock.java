// Stand-in for Minecraft's net.minecraft.world.level.block.BellBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

// The host's bell is a BaseEntityBlock with a ringing block entity; left out here.
public class BellBlock extends Block {
    public static final DirectionProperty f_49679_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<BellAttachType> f_49680_ = EnumProperty.m_61587_("attachment", BellAttachType.class);
    public static final BooleanProperty f_49681_ = BooleanProperty.m_61465_("powered");

    /**
     * No placement override: a placed bell keeps the default north-facing floor state, where
     * Minecraft picks facing and attachment from the clicked face.
     */
    public BellBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_49679_, Direction.NORTH).m_61124_(f_49680_, BellAttachType.FLOOR).m_61124_(f_49681_, false));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_49679_, rotation.m_55954_(state.m_61143_(f_49679_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_49679_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_49679_, f_49680_, f_49681_);
    }
}
