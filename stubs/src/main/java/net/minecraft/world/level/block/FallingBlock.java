// Stand-in for Minecraft's net.minecraft.world.level.block.FallingBlock (the host is not served here).
package net.minecraft.world.level.block;

public class FallingBlock extends Block {
    public FallingBlock(Properties properties) {
        super(properties);
    }
}
