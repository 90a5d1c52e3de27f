// Stand-in for Minecraft's net.minecraft.world.level.block.CrossCollisionBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

// The host keeps the four sides on its subclasses (fences, panes) and builds shapes from the widths; here the
// sides live on this class and the widths are not used.
public class CrossCollisionBlock extends Block {
    public static final BooleanProperty f_52309_ = BooleanProperty.m_61465_("north");
    public static final BooleanProperty f_52310_ = BooleanProperty.m_61465_("east");
    public static final BooleanProperty f_52311_ = BooleanProperty.m_61465_("south");
    public static final BooleanProperty f_52312_ = BooleanProperty.m_61465_("west");
    public static final BooleanProperty f_52313_ = BooleanProperty.m_61465_("waterlogged");

    public CrossCollisionBlock(float nodeWidth, float extensionWidth, float nodeHeight, float extensionHeight,
            float collisionHeight, Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_52309_, false).m_61124_(f_52310_, false).m_61124_(f_52311_, false).m_61124_(f_52312_, false).m_61124_(f_52313_, false));
    }

    /**
     * Rotation swaps the sides as the host does, but this class has no mirror override, while the
     * host's mirror swaps north and south for LEFT_RIGHT and east and west for FRONT_BACK.
     */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_180 -> state.m_61124_(f_52309_, state.m_61143_(f_52311_)).m_61124_(f_52310_, state.m_61143_(f_52312_))
                    .m_61124_(f_52311_, state.m_61143_(f_52309_)).m_61124_(f_52312_, state.m_61143_(f_52310_));
            case COUNTERCLOCKWISE_90 -> state.m_61124_(f_52309_, state.m_61143_(f_52310_)).m_61124_(f_52310_, state.m_61143_(f_52311_))
                    .m_61124_(f_52311_, state.m_61143_(f_52312_)).m_61124_(f_52312_, state.m_61143_(f_52309_));
            case CLOCKWISE_90 -> state.m_61124_(f_52309_, state.m_61143_(f_52312_)).m_61124_(f_52310_, state.m_61143_(f_52309_))
                    .m_61124_(f_52311_, state.m_61143_(f_52310_)).m_61124_(f_52312_, state.m_61143_(f_52311_));
            default -> state;
        };
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_52309_, f_52310_, f_52312_, f_52311_, f_52313_);
    }
}
