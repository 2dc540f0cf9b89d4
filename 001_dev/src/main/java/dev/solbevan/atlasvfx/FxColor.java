package dev.solbevan.atlasvfx;

import net.minecraft.util.Mth;

/**
 * Colour helpers. Colours are RGB, no alpha.
 */
public final class FxColor
{
    /** No tint: the white multiply identity. */
    public static final int WHITE = 0xFFFFFF;

    private FxColor()
    {
    }

    /**
     * Linearly blends {@code from} toward {@code to} by {@code t}, per channel —
     * {@code t} is not clamped.
     *
     * @return the blended colour as RGB
     */
    public static int mix(int from, int to, float t)
    {
        int r = Mth.lerpInt(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = Mth.lerpInt(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = Mth.lerpInt(t, from & 0xFF, to & 0xFF);
        return r << 16 | g << 8 | b;
    }

    /**
     * Converts an RGB colour to HSL, each channel in {@code [0,1]}.
     *
     * @param rgb the colour to convert
     *
     * @return {@code {hue, saturation, lightness}}, all in {@code [0,1]}
     */
    public static float[] toHsl(int rgb)
    {
        float r = ((rgb >> 16) & 0xFF) / 255.0f;
        float g = ((rgb >> 8) & 0xFF) / 255.0f;
        float b = (rgb & 0xFF) / 255.0f;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) * 0.5f;
        float c = max - min;

        if (c < 1.0e-6f)
        {
            return new float[]{0.0f, 0.0f, l};
        }

        float s = c / (1.0f - Math.abs(2.0f * l - 1.0f));
        float h;
        if (max == r)
        {
            h = ((g - b) / c) % 6.0f;
        }
        else if (max == g)
        {
            h = (b - r) / c + 2.0f;
        }
        else
        {
            h = (r - g) / c + 4.0f;
        }

        h /= 6.0f;
        if (h < 0.0f) h += 1.0f;

        return new float[]{h, Mth.clamp(s, 0.0f, 1.0f), l};
    }

    /**
     * Converts HSL (each channel in {@code [0,1]}; hue wraps) back to an RGB colour — the
     * inverse of {@link #toHsl(int)}.
     *
     * @return the colour as RGB
     */
    public static int fromHsl(float h, float s, float l)
    {
        s = Mth.clamp(s, 0.0f, 1.0f);
        l = Mth.clamp(l, 0.0f, 1.0f);
        h -= (float) Math.floor(h);

        int r = channel(hslChannel(0, h, s, l));
        int g = channel(hslChannel(8, h, s, l));
        int b = channel(hslChannel(4, h, s, l));
        return r << 16 | g << 8 | b;
    }

    private static float hslChannel(int n, float h, float s, float l)
    {
        float k = (n + h * 12.0f) % 12.0f;
        float a = s * Math.min(l, 1.0f - l);
        return l - a * Math.max(-1.0f, Math.min(Math.min(k - 3.0f, 9.0f - k), 1.0f));
    }

    private static int channel(float v)
    {
        return Math.round(Mth.clamp(v, 0.0f, 1.0f) * 255.0f);
    }
}
