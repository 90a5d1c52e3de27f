// Stand-in for Minecraft's net.minecraft.core.QuartPos (the host is not served here).
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int m_175400_(int block) { return block >> 2; }
}
