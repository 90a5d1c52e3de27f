// Stand-in for Minecraft's net.minecraft.world.level.block.StairBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;

/**
 * Declares no updateShape or getFluidState: the game's stair recomputes its shape into inner or
 * outer corners from neighbouring stairs, and reports still water while waterlogged.
 */
public class StairBlock extends Block {
    public static final DirectionProperty f_56841_ = HorizontalDirectionalBlock.f_54117_;
    public static final EnumProperty<Half> f_56842_ = EnumProperty.m_61587_("half", Half.class);
    public static final EnumProperty<StairsShape> f_56843_ = EnumProperty.m_61587_("shape", StairsShape.class);
    public static final BooleanProperty f_56844_ = BooleanProperty.m_61465_("waterlogged");

    // The host keeps baseState to copy some of its behaviour; the stand-in does not use it.
    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM)
                .m_61124_(f_56843_, StairsShape.STRAIGHT).m_61124_(f_56844_, false));
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_56841_, rotation.m_55954_(state.m_61143_(f_56841_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        Direction facing = state.m_61143_(f_56841_);
        StairsShape shape = state.m_61143_(f_56843_);
        if (mirror == Mirror.LEFT_RIGHT && Direction.Axis.Z.test(facing)) {
            BlockState turned = state.m_60717_(Rotation.CLOCKWISE_180);
            return switch (shape) {
                case INNER_LEFT -> turned.m_61124_(f_56843_, StairsShape.INNER_RIGHT);
                case INNER_RIGHT -> turned.m_61124_(f_56843_, StairsShape.INNER_LEFT);
                case OUTER_LEFT -> turned.m_61124_(f_56843_, StairsShape.OUTER_RIGHT);
                case OUTER_RIGHT -> turned.m_61124_(f_56843_, StairsShape.OUTER_LEFT);
                default -> turned;
            };
        }
        if (mirror == Mirror.FRONT_BACK && Direction.Axis.X.test(facing)) {
            BlockState turned = state.m_60717_(Rotation.CLOCKWISE_180);
            return switch (shape) {
                case OUTER_LEFT -> turned.m_61124_(f_56843_, StairsShape.OUTER_RIGHT);
                case OUTER_RIGHT -> turned.m_61124_(f_56843_, StairsShape.OUTER_LEFT);
                default -> turned;
            };
        }
        return super.m_6943_(state, mirror);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56841_, f_56842_, f_56843_, f_56844_);
    }
}
