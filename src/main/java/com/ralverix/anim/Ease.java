/*
 * Maps segment progress t to an eased fraction by curve code. The codes follow the constant order,
 * so inserting or reordering constants changes which curve a stored code picks. Any code not
 * handled, such as 0 or a value past 16, falls back to linear.
 */
package com.ralverix.anim;

/**
 * Easing curves, addressed by their ordinal code when sampling.
 */
public enum Ease {
    LINEAR,
    IN_QUAD, OUT_QUAD, IN_OUT_QUAD,
    IN_CUBIC, OUT_CUBIC, IN_OUT_CUBIC,
    IN_QUART, OUT_QUART,
    IN_EXPO, OUT_EXPO, IN_OUT_SINE,
    IN_BACK, OUT_BACK,
    OUT_ELASTIC,
    STEP,
    IN_OUT_QUART;

    public static final Ease[] VALUES = values();

    public static float apply(int code, float t) {
        // Both ends are pinned before the switch, so every curve gives exactly 0 and 1 there;
        // without this, in-expo would start at 2^-10, about 0.001.
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        switch (code) {
            case 1:  return t * t;                                         // in-quad
            case 2:  return 1f - (1f - t) * (1f - t);                      // out-quad
            // The second half mirrors in-quad: at t = 0.75, -2t+2 = 0.5, squared is 0.25, halved
            // is 0.125, and the result is 0.875.
            case 3:  return t < 0.5f ? 2f * t * t
                                     : 1f - sq(-2f * t + 2f) / 2f;          // in-out-quad
            case 4:  return t * t * t;                                     // in-cubic
            case 5:  { float u = 1f - t; return 1f - u * u * u; }          // out-cubic
            case 6:  return t < 0.5f ? 4f * t * t * t
                                     : 1f - cube(-2f * t + 2f) / 2f;         // in-out-cubic
            case 7:  return t * t * t * t;                                 // in-quart
            case 8:  { float u = 1f - t; return 1f - u * u * u * u; }      // out-quart
            case 9:  return (float) Math.pow(2.0, 10.0 * t - 10.0);        // in-expo
            case 10: return 1f - (float) Math.pow(2.0, -10.0 * t);         // out-expo
            case 11: return (float) (-(Math.cos(Math.PI * t) - 1.0) / 2.0); // in-out sine
            case 12: { float c1 = 1.70158f, c3 = c1 + 1f;
                       // Dips below 0 early on: at t = 0.2 it gives about 2.702·0.008 − 1.702·0.04
                       // ≈ −0.046.
                       return c3 * t * t * t - c1 * t * t; }               // in-back
            case 13: { float c1 = 1.70158f, c3 = c1 + 1f, u = t - 1f;
                       return 1f + c3 * u * u * u + c1 * u * u; }           // out-back
            case 14: return (float) (Math.pow(2.0, -10.0 * t)
                       * Math.sin((t * 10.0 - 0.75) * (2.0 * Math.PI / 3.0)) + 1.0); // out-elastic
            // Holds the start value for the whole segment, and only t >= 1 jumps to 1.
            case 15: return 0f;                                             // step
            case 16: { if (t < 0.5f) return 8f * t * t * t * t;
                       float u = -2f * t + 2f;
                       return 1f - u * u * u * u / 2f; }                     // in-out-quart
            default: return t;                                              // linear
        }
    }

    public float apply(float t) { return apply(ordinal(), t); }

    private static float sq(float v) { return v * v; }

    private static float cube(float v) { return v * v * v; }
}
