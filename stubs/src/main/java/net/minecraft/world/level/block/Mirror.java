// Stand-in for Minecraft's net.minecraft.world.level.block.Mirror (the host is not served here).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    public Rotation m_54846_(Direction direction) {
        boolean flips = (this == LEFT_RIGHT && Direction.Axis.Z.test(direction))
                || (this == FRONT_BACK && Direction.Axis.X.test(direction));
        return flips ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
