package dev.solbevan.atlasvfx;

import java.util.Arrays;

/**
 * A palette over a mote's life: an ordered run of colours positioned along {@code t∈[0,1]},
 * interpolated piecewise between its stops.
 */
public final class FxGradient
{
    private final int[] colours;
    private final float[] stops;

    private FxGradient(int[] colours, float[] stops)
    {
        this.colours = colours;
        this.stops = stops;
    }

    /**
     * A single colour held across the whole life.
     *
     * @param rgb the colour as RGB
     */
    public static FxGradient constant(int rgb)
    {
        return new FxGradient(new int[]{rgb}, new float[]{0.0f});
    }

    /**
     * A two-stop gradient: {@code from} at birth, {@code to} at death.
     *
     * @param from the colour as RGB
     * @param to   the colour as RGB
     */
    public static FxGradient between(int from, int to)
    {
        return new FxGradient(new int[]{from, to}, new float[]{0.0f, 1.0f});
    }

    /**
     * Evenly-spaced stops — the first at 0, the last at 1.
     *
     * @param colours the colours as RGB
     *
     * @throws IllegalArgumentException if {@code colours} is empty
     */
    public static FxGradient of(int... colours)
    {
        if (colours.length == 0)
        {
            throw new IllegalArgumentException("a gradient needs at least one colour");
        }

        float[] stops = new float[colours.length];
        for (int i = 0; i < stops.length; i++)
        {
            stops[i] = colours.length == 1 ? 0.0f : (float) i / (colours.length - 1);
        }
        return new FxGradient(colours.clone(), stops);
    }

    /**
     * Stops at explicit positions. Before the first stop and after the last, the nearest
     * stop's colour holds. The two arrays are parallel, positions strictly increasing within
     * {@code [0,1]}.
     *
     * @param stops   the stop positions along the mote's life, strictly increasing in {@code [0,1]}
     * @param colours the colours at those positions, parallel to {@code stops}
     *
     * @throws IllegalArgumentException if the stops and colours are empty, differ in length,
     *                                  or a position falls outside {@code [0,1]} or out of order
     */
    public static FxGradient at(float[] stops, int[] colours)
    {
        if (colours.length == 0 || stops.length != colours.length)
        {
            throw new IllegalArgumentException("a gradient needs one stop per colour, and at least one");
        }

        for (int i = 0; i < stops.length; i++)
        {
            if (stops[i] < 0.0f || stops[i] > 1.0f || (i > 0 && stops[i] <= stops[i - 1]))
            {
                throw new IllegalArgumentException("stops must run from 0 to 1, strictly increasing: "
                        + Arrays.toString(stops));
            }
        }
        return new FxGradient(colours.clone(), stops.clone());
    }

    /**
     * Samples the gradient at normalized life {@code t∈[0,1]}, interpolating per channel
     * between the two stops that bracket it — values outside the stops clamp to the nearest
     * end colour.
     *
     * @param t the normalized life {@code [0,1]}
     */
    public int at(float t)
    {
        if (t <= this.stops[0])
        {
            return this.colours[0];
        }

        int last = this.stops.length - 1;
        if (t >= this.stops[last])
        {
            return this.colours[last];
        }

        int i = 0;
        while (t > this.stops[i + 1])
        {
            i++;
        }

        float f = (t - this.stops[i]) / (this.stops[i + 1] - this.stops[i]);

        return FxColor.mix(this.colours[i], this.colours[i + 1], f);
    }

    /** This gradient played from its end to its start. */
    public FxGradient reversed()
    {
        int n = this.colours.length;
        int[] flippedColours = new int[n];
        float[] flippedStops = new float[n];
        for (int i = 0; i < n; i++)
        {
            flippedColours[i] = this.colours[n - 1 - i];
            flippedStops[i] = 1.0f - this.stops[n - 1 - i];
        }

        return new FxGradient(flippedColours, flippedStops);
    }
}
