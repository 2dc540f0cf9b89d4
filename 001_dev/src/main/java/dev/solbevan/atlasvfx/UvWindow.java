/*
 * Rectangle of texture coordinates clamped into 0–1 that maps a fraction across it to u or v.
 */
package dev.solbevan.atlasvfx;

public record UvWindow(float u0, float v0, float u1, float v1) {
    public static final UvWindow FULL = new UvWindow(0, 0, 1, 1);

    public UvWindow {
        u0 = clamp01(u0);
        v0 = clamp01(v0);
        u1 = clamp01(u1);
        v1 = clamp01(v1);
    }

    public float u(float fraction) {
        // Linear, so fraction 0.5 over 0.2–0.6 gives 0.4; reversed bounds run in the other
        // direction.
        return u0 + (u1 - u0) * fraction;
    }

    public float v(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    private static float clamp01(float value) {
        return Math.max(0, Math.min(1, value));
    }
}
