// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldOptions (the host is not served here).
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;
    private final boolean generateStructures;
    private final boolean generateBonusChest;

    public WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed;
        this.generateStructures = generateStructures;
        this.generateBonusChest = generateBonusChest;
    }

    /**
     * Only the seed has a getter; the host exposes both flags.
     */
    public long m_247394_() { return seed; }

}
