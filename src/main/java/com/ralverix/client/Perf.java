package com.ralverix.client;

import java.util.Locale;

/**
 * Render-time metering: per-frame averages and worst cases of the VFX pass
 * and of boss rendering.
 */
public final class Perf {
    public static long vfxNanos, bossNanos, worstVfx, worstBoss;
    public static int frames;
    private static long frameBoss;

    private Perf() {}

    /** Adds one boss's render cost to the current frame. */
    public static void addBoss(long nanos) {
        // frameBoss collects boss cost until the next endFrame, which folds it into worstBoss.
        bossNanos += nanos;
        frameBoss += nanos;
    }

    public static void endFrame(long vfx) {
        vfxNanos += vfx;
        worstVfx = Math.max(worstVfx, vfx);
        worstBoss = Math.max(worstBoss, frameBoss);
        frameBoss = 0;
        frames++;
    }

    /** Snapshot string and reset accumulators. */
    public static String report() {
        // Clamping to 1 avoids division by zero; with no frames the averages print as 0.000.
        int n = Math.max(1, frames);
        // Locale.ROOT keeps '.' as the decimal separator whatever the user's locale.
        String s = String.format(Locale.ROOT,
            "effects %.3f ms/frame (worst %.2f), boss %.3f ms/frame (worst %.2f), over %d frames",
            vfxNanos / 1e6 / n, worstVfx / 1e6, bossNanos / 1e6 / n, worstBoss / 1e6, frames);
        // The worst cases reset too, so each report covers only its own window.
        vfxNanos = bossNanos = worstVfx = worstBoss = 0;
        frames = 0;
        return s;
    }
}
