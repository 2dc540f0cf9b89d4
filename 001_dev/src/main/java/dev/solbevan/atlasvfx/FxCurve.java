package dev.solbevan.atlasvfx;

/**
 * A shape over a mote's life: maps normalized time {@code t∈[0,1]} to a strength in
 * roughly {@code [0,1]}.
 */
@FunctionalInterface
public interface FxCurve
{
    /** Constant full strength. */
    FxCurve ONE = t -> 1.0f;

    /** Constant zero. */
    FxCurve ZERO = t -> 0.0f;

    /** Identity, clamped to {@code [0,1]}. */
    FxCurve LINEAR = FxCurve::clamp01;

    /** Smooth ease-in-out from 0 to 1. */
    FxCurve SMOOTH = t -> {
        float x = clamp01(t);
        return x * x * (3.0f - 2.0f * x);
    };

    /** Fade in then out: sin arc peaking at mid-life. */
    FxCurve HUMP = t -> (float) Math.sin(Math.PI * clamp01(t));

    /** Strength at normalized age {@code t∈[0,1]}. */
    float at(float t);

    /**
     * A curve holding the same strength at every age.
     */
    static FxCurve constant(float value)
    {
        return t -> value;
    }

    /** A curve easing in as {@code t^power} — slow start, fast finish. */
    static FxCurve easeIn(float power)
    {
        return t -> (float) Math.pow(clamp01(t), power);
    }

    /** A curve easing out as {@code 1-(1-t)^power} — fast start, slow finish (the mirror of {@link #easeIn}). */
    static FxCurve easeOut(float power)
    {
        return t -> 1.0f - (float) Math.pow(1.0f - clamp01(t), power);
    }

    /**
     * A piecewise keyframe curve through control points evenly spaced over {@code t∈[0,1]},
     * linearly interpolated between neighbours. A single point is a constant (as
     * {@link #constant(float)}).
     *
     * @param values the control values, evenly spaced over the mote's life
     *
     * @throws IllegalArgumentException if {@code values} is empty
     */
    static FxCurve points(float... values)
    {
        if (values.length == 0)
        {
            throw new IllegalArgumentException("a curve needs at least one point");
        }

        float[] keys = values.clone();
        if (keys.length == 1)
        {
            return constant(keys[0]);
        }

        int segments = keys.length - 1;
        return t -> {
            float scaled = clamp01(t) * segments;
            int i = Math.min((int) scaled, segments - 1);
            float frac = scaled - i;
            return keys[i] + (keys[i + 1] - keys[i]) * frac;
        };
    }

    /** This curve played from its end to its start. */
    default FxCurve reversed()
    {
        return t -> at(1.0f - clamp01(t));
    }

    /** This curve with its strength multiplied by a constant {@code factor}. */
    default FxCurve scaled(float factor)
    {
        return t -> at(t) * factor;
    }

    /** This curve multiplied by {@code other}. */
    default FxCurve times(FxCurve other)
    {
        return t -> at(t) * other.at(t);
    }

    /**
     * This strength remapped from {@code [0,1]} onto {@code [from,to]}.
     */
    default FxCurve between(float from, float to)
    {
        return t -> from + (to - from) * at(t);
    }

    /**
     * This curve compressed into {@code [start,end]} of the mote's life: the curve is
     * evaluated at {@code (t - start) / (end - start)}.
     */
    default FxCurve within(float start, float end)
    {
        float span = Math.max(1.0e-6f, end - start);
        return t -> at((t - start) / span);
    }

    private static float clamp01(float t)
    {
        return Math.max(0.0f, Math.min(1.0f, t));
    }
}
