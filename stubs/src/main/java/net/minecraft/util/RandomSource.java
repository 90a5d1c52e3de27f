// Stand-in for Minecraft's net.minecraft.util.RandomSource (the host is not served here).
package net.minecraft.util;

/**
 * Declares only six generator methods; the game's interface has more, such as seeding and forking.
 */
public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandomSource(new java.util.Random()); }
    static RandomSource m_216335_(long seed) { return new JavaRandomSource(new java.util.Random(seed)); }

    int m_188503_(int bound);
    long m_188505_();
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();

    default double nextDouble() { return m_188500_(); }

    // The host backs this with its own generators; here java.util.Random does the work.
    final class JavaRandomSource implements RandomSource {
        private final java.util.Random random;

        JavaRandomSource(java.util.Random random) { this.random = random; }

        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public long m_188505_() { return random.nextLong(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
