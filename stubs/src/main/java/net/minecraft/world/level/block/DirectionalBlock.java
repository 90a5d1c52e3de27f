// Stand-in for Minecraft's net.minecraft.world.level.block.DirectionalBlock (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalBlock extends Block {
    public static final DirectionProperty f_52588_ = DirectionProperty.m_61549_("facing", d -> true);

    protected DirectionalBlock(Properties properties) {
        super(properties);
    }
}
