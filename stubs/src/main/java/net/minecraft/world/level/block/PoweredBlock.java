// Stand-in for Minecraft's net.minecraft.world.level.block.PoweredBlock (the host is not served here).
package net.minecraft.world.level.block;

// A block that powers its neighbours at full strength (the redstone block): the one signal source
// the stand-in has (Level.hasNeighborSignal).
public class PoweredBlock extends Block {
    public PoweredBlock(Properties properties) {
        super(properties);
    }
}
