// Stand-in for Minecraft's net.minecraft.world.level.block.TrapDoorBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;

// The host's constructor also takes a BlockSetType (its sounds); left out here.
public class TrapDoorBlock extends HorizontalDirectionalBlock {
    /**
     * No use, neighbour or fluid override here; in the game, use or redstone can flip open, and
     * waterlogged ones report water.
     */
    public static final BooleanProperty f_57514_ = BooleanProperty.m_61465_("open");
    public static final EnumProperty<Half> f_57515_ = EnumProperty.m_61587_("half", Half.class);
    public static final BooleanProperty f_57516_ = BooleanProperty.m_61465_("powered");
    public static final BooleanProperty f_57517_ = BooleanProperty.m_61465_("waterlogged");

    public TrapDoorBlock(Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false).m_61124_(f_57515_, Half.BOTTOM).m_61124_(f_57516_, false).m_61124_(f_57517_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, f_57514_, f_57515_, f_57516_, f_57517_);
    }
}
