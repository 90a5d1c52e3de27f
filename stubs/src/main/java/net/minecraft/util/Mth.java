// Stand-in for Minecraft's net.minecraft.util.Mth (the host is not served here).
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;

    private Mth() {}

    /**
     * Exact Math.sin; the game reads a precomputed table, so low digits can differ.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float sin(float a) { return m_14031_(a); }
    /**
     * Exact Math.cos, unlike the game's table lookup.
     */
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static float cos(float a) { return m_14089_(a); }
    public static float m_14116_(float v) { return (float) Math.sqrt(v); }

    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static int m_14167_(float v) { return (int) Math.ceil(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }

    public static int m_14045_(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float clamp(float v, float lo, float hi) { return m_14036_(v, lo, hi); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return m_14008_(v, lo, hi); }
    public static int clamp(int v, int lo, int hi) { return m_14045_(v, lo, hi); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static float lerp(float t, float a, float b) { return m_14179_(t, a, b); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return m_14139_(t, a, b); }

    /**
     * Plain Math.atan2; the game uses its own approximation, so results can differ slightly.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static float m_14177_(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }
    public static float wrapDegrees(float deg) { return m_14177_(deg); }

    /** Interpolates between two angles along the shorter way. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    /** Turns {@code from} toward {@code to} by at most {@code step} degrees. */
    public static float m_14148_(float from, float to, float step) {
        float d = m_14177_(to - from);
        return from + Math.max(-step, Math.min(step, d));
    }
}
