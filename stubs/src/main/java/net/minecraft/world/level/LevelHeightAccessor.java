// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor (the host is not served here).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    // getHeight
    int m_141928_();

    // getMinBuildHeight
    int m_141937_();

    // getMaxBuildHeight
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    // getSectionsCount
    default int m_151559_() {
        return m_151561_() - m_151560_();
    }

    // getMinSection
    default int m_151560_() {
        return m_141937_() >> 4;
    }

    // getMaxSection
    default int m_151561_() {
        return ((m_151558_() - 1) >> 4) + 1;
    }

    // getSectionIndexFromSectionY
    default int m_151566_(int sectionY) {
        return sectionY - m_151560_();
    }

    // getSectionIndex
    default int m_151564_(int y) {
        return m_151566_(y >> 4);
    }

    // isOutsideBuildHeight
    default boolean m_151562_(int y) {
        return y < m_141937_() || y >= m_151558_();
    }
}
