/*
 * Resolves easing curves from their names and maps a progress fraction through the chosen curve.
 * The "out" variants mirror the "in" curve as 1 - f(1 - t). The "in-out" variants run a half-speed
 * copy of the curve on each half of the range, scaled into [0, 0.5] and [0.5, 1]. Power, back,
 * elastic and bounce share private helpers.
 */
package dev.solbevan.atlasvfx.model;

import java.util.Locale;

/**
 * Easing curves. Back overshoots past the keys; elastic pins both ends at their values.
 */
public enum Easing {
    LINEAR,
    STEP,
    EASE_IN_SINE, EASE_OUT_SINE, EASE_IN_OUT_SINE,
    EASE_IN_QUAD, EASE_OUT_QUAD, EASE_IN_OUT_QUAD,
    EASE_IN_CUBIC, EASE_OUT_CUBIC, EASE_IN_OUT_CUBIC,
    EASE_IN_QUART, EASE_OUT_QUART, EASE_IN_OUT_QUART,
    EASE_IN_QUINT, EASE_OUT_QUINT, EASE_IN_OUT_QUINT,
    EASE_IN_EXPO, EASE_OUT_EXPO, EASE_IN_OUT_EXPO,
    EASE_IN_CIRC, EASE_OUT_CIRC, EASE_IN_OUT_CIRC,
    EASE_IN_BACK, EASE_OUT_BACK, EASE_IN_OUT_BACK,
    EASE_IN_ELASTIC, EASE_OUT_ELASTIC, EASE_IN_OUT_ELASTIC,
    EASE_IN_BOUNCE, EASE_OUT_BOUNCE, EASE_IN_OUT_BOUNCE;

    /** Camel-case ({@code easeOutBack}) or constant spelling → constant; unknowns are linear. */
    public static Easing named(String name) {
        // An underscore goes between each lowercase-then-uppercase pair, so "easeOutBack" becomes
        // "ease_Out_Back" and then "EASE_OUT_BACK". Text already in constant spelling has no such
        // pair and passes through unchanged.
        String key = name.trim().replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.ROOT);
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return LINEAR;
        }
    }

    /** Applies the curve to a fraction t in [0,1]; {@code arg} is back's overshoot / the elastic's bounciness (NaN = defaults). */
    public float apply(float t, float arg) {
        return switch (this) {
            case LINEAR -> t;
            // Holds 0 for the whole range and jumps to 1 only when t reaches 1.
            case STEP -> t < 1 ? 0 : 1;
            case EASE_IN_SINE -> 1 - (float) Math.cos(t * Math.PI / 2);
            case EASE_OUT_SINE -> (float) Math.sin(t * Math.PI / 2);
            case EASE_IN_OUT_SINE -> (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case EASE_IN_QUAD -> in(t, 2);
            case EASE_OUT_QUAD -> out(t, 2);
            case EASE_IN_OUT_QUAD -> inOut(t, 2);
            case EASE_IN_CUBIC -> in(t, 3);
            case EASE_OUT_CUBIC -> out(t, 3);
            case EASE_IN_OUT_CUBIC -> inOut(t, 3);
            case EASE_IN_QUART -> in(t, 4);
            case EASE_OUT_QUART -> out(t, 4);
            case EASE_IN_OUT_QUART -> inOut(t, 4);
            case EASE_IN_QUINT -> in(t, 5);
            case EASE_OUT_QUINT -> out(t, 5);
            case EASE_IN_OUT_QUINT -> inOut(t, 5);
            // The exponential curves are pinned to exact 0 and 1 at the ends, since 2^(10t-10)
            // alone gives about 0.001 at t = 0.
            case EASE_IN_EXPO -> t <= 0 ? 0 : (float) Math.pow(2, 10.0 * t - 10);
            case EASE_OUT_EXPO -> t >= 1 ? 1 : 1 - (float) Math.pow(2, -10.0 * t);
            case EASE_IN_OUT_EXPO -> t <= 0 ? 0 : t >= 1 ? 1
                : t < 0.5F
                ? (float) Math.pow(2, 20.0 * t - 10) / 2
                : (2 - (float) Math.pow(2, -20.0 * t + 10)) / 2;
            case EASE_IN_CIRC -> 1 - (float) Math.sqrt(1.0 - t * t);
            case EASE_OUT_CIRC -> (float) Math.sqrt(1 - (t - 1.0) * (t - 1.0));
            case EASE_IN_OUT_CIRC -> t < 0.5F
                ? (1 - (float) Math.sqrt(1.0 - 4.0 * t * t)) / 2
                : ((float) Math.sqrt(1 - Math.pow(-2.0 * t + 2, 2)) + 1) / 2;
            case EASE_IN_BACK -> back(t, arg);
            case EASE_OUT_BACK -> 1 - back(1 - t, arg);
            // Example: at t = 0.25 this gives back(0.5)/2, the in-curve's midpoint value halved.
            case EASE_IN_OUT_BACK -> t < 0.5F
                ? back(2 * t, arg) / 2
                : 1 - back(2 - 2 * t, arg) / 2;
            case EASE_IN_ELASTIC -> 1 - elastic(1 - t, arg);
            case EASE_OUT_ELASTIC -> elastic(t, arg);
            case EASE_IN_OUT_ELASTIC -> t < 0.5F
                ? (1 - elastic(1 - 2 * t, arg)) / 2
                : (1 + elastic(2 * t - 1, arg)) / 2;
            case EASE_IN_BOUNCE -> 1 - bounce(1 - t);
            case EASE_OUT_BOUNCE -> bounce(t);
            case EASE_IN_OUT_BOUNCE -> t < 0.5F
                ? (1 - bounce(1 - 2 * t)) / 2
                : (1 + bounce(2 * t - 1)) / 2;
        };
    }

    private static float in(float t, int power) {
        return (float) Math.pow(t, power);
    }

    private static float out(float t, int power) {
        return 1 - (float) Math.pow(1 - t, power);
    }

    /**
     * With power 2: t = 0.25 gives 2 * 0.0625 = 0.125, and t = 0.75 gives 1 - 0.5^2 / 2 = 0.875,
     * which is symmetric about 0.5.
     */
    private static float inOut(float t, int power) {
        return t < 0.5F
            ? (float) (Math.pow(2, power - 1) * Math.pow(t, power))
            : 1 - (float) Math.pow(-2.0 * t + 2, power) / 2;
    }

    private static float back(float t, float arg) {
        // With the default overshoot the result is 0 at t = 0 and 1 at t = 1, but t = 0.5 gives
        // 0.25 * (1.35079 - 1.70158) ≈ -0.088, which is the dip below the start.
        float overshoot = Float.isNaN(arg) ? 1.70158F : arg;
        return t * t * ((overshoot + 1) * t - overshoot);
    }

    private static float elastic(float t, float arg) {
        // Ends are returned exactly; the sine term would otherwise leave a small offset at t = 0.
        if (t <= 0 || t >= 1) return t <= 0 ? 0 : 1;
        // The bounciness floor of 0.1 caps the period at 3. Bounciness 1 gives period 0.3 and
        // bounciness 2 gives 0.15, a faster oscillation.
        float bounciness = Float.isNaN(arg) ? 1 : Math.max(0.1F, arg);
        double period = 0.3 / bounciness;
        return (float) (Math.pow(2, -10.0 * t) * Math.sin((t - period / 4) * (2 * Math.PI) / period) + 1);
    }

    private static float bounce(float t) {
        float n = 7.5625F, d = 2.75F;
        // Four parabolic arcs of width set by d. The first reaches exactly 1 at t = 1/d, and each
        // later arc starts at 1 and dips to 0.75, 0.9375, then 0.984375. In n * (t -= x) * t the
        // shift is applied before the second t is read, so the shifted value is squared.
        if (t < 1 / d) return n * t * t;
        if (t < 2 / d) return n * (t -= 1.5F / d) * t + 0.75F;
        if (t < 2.5F / d) return n * (t -= 2.25F / d) * t + 0.9375F;
        // At t = 1: 1 - 2.625/2.75 = 0.04545, squared times 7.5625 is 0.015625, and adding
        // 0.984375 gives exactly 1.
        return n * (t -= 2.625F / d) * t + 0.984375F;
    }
}
