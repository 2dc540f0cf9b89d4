/*
 * Converts packed 0xRRGGBB integers to HSL float triples and back, and blends two packed colours.
 * Inputs are read as bytes scaled to 0..1, and both output paths go through pack and channel,
 * which clamp and round back to bytes, so bits above 24 are always zero.
 */
package com.midadex.clean_combos.client.trail;

import net.minecraft.util.Mth;

/**
 * Pure HSL and RGB colour helpers.
 */
public final class ColorLift {
    private ColorLift() {}

    /**
     * Hue, saturation and lightness for opaque RGB; achromatic pixels keep hue
     * zero and saturation zero.
     */
    public static float[] toHsl(int rgb) {
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;

        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float lightness = (max + min) * 0.5f;
        float chroma = max - min;

        // Near-zero chroma means grey, so returning here also keeps the divisions below from
        // dividing by zero.
        if (chroma < 1e-5f) {
            return new float[]{0f, 0f, lightness};
        }

        // The denominator is zero only at lightness 0 or 1, where chroma is already zero.
        float saturation = chroma / (1f - Math.abs((2f * lightness) - 1f));
        float hue;
        if (max == r) {
            // Java's % keeps the sign, so magenta (1,0,1) gives -1, then -0.1667 after dividing by
            // six, wrapped to 0.833 below.
            hue = ((g - b) / chroma) % 6f;
        } else if (max == g) {
            hue = ((b - r) / chroma) + 2f;
        } else {
            hue = ((r - g) / chroma) + 4f;
        }

        hue /= 6f;
        if (hue < 0f) hue += 1f;
        return new float[]{hue, Mth.clamp(saturation, 0f, 1f), lightness};
    }

    /** HSL to opaque RGB; {@code hue} wraps, channels are clamped when packed. */
    public static int fromHsl(float hue, float saturation, float lightness) {
        float chroma = (1f - Math.abs((2f * lightness) - 1f)) * saturation;
        // Only the fractional part of hue is used, so 1.25 and -0.75 both give section 1.5.
        float section = (hue - (float) Math.floor(hue)) * 6f;
        float secondary = chroma * (1f - Math.abs((section % 2f) - 1f));

        float r;
        float g;
        float b;
        if (section < 1f) {
            r = chroma; g = secondary; b = 0f;
        } else if (section < 2f) {
            r = secondary; g = chroma; b = 0f;
        } else if (section < 3f) {
            r = 0f; g = chroma; b = secondary;
        } else if (section < 4f) {
            r = 0f; g = secondary; b = chroma;
        } else if (section < 5f) {
            r = secondary; g = 0f; b = chroma;
        } else {
            r = chroma; g = 0f; b = secondary;
        }

        // Shifts all channels equally so that their max and min average to the requested
        // lightness.
        float match = lightness - (chroma * 0.5f);
        return pack(r + match, g + match, b + match);
    }

    /** Per-channel linear RGB mix. */
    public static int mix(int rgb, int target, float amount) {
        // amount is not clamped, so values outside 0..1 extrapolate before pack clamps each
        // channel.
        return pack(
                Mth.lerp(amount, ((rgb >> 16) & 0xFF) / 255f, ((target >> 16) & 0xFF) / 255f),
                Mth.lerp(amount, ((rgb >> 8) & 0xFF) / 255f, ((target >> 8) & 0xFF) / 255f),
                Mth.lerp(amount, (rgb & 0xFF) / 255f, (target & 0xFF) / 255f));
    }

    private static int pack(float r, float g, float b) {
        return (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(float value) {
        // For example, 0.5 scales to 127.5 and rounds to 128.
        return Math.round(Mth.clamp(value, 0f, 1f) * 255f);
    }
}
