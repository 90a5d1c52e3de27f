// Stand-in for Minecraft's net.minecraft.world.level.WorldGenLevel (the host is not served here).
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
