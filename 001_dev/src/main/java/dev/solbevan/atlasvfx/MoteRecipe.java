/*
 * Immutable particle settings. Each helper returns a new record with one field changed, so a
 * shared recipe is never altered.
 */
package dev.solbevan.atlasvfx;

import org.jetbrains.annotations.Nullable;

public record MoteRecipe(@Nullable FxSprite sprite, FxBlend blend, Motion motion, int tint, float size,
                         int life, float rate, float radius, float speed, float gravity, float spin,
                         boolean flips, boolean crumb) {
    public MoteRecipe asCrumb() {
        return new MoteRecipe(sprite, blend, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, true);
    }

    /**
     * Also forces EMIT motion, which turns an anchored recipe into a free-flying one with the new
     * gravity.
     */
    public MoteRecipe drifting(float gravity) {
        return new MoteRecipe(sprite, blend, Motion.EMIT, tint, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    public MoteRecipe tinted(int rgb) {
        return new MoteRecipe(sprite, blend, motion, rgb, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    public MoteRecipe lit() {
        return new MoteRecipe(sprite, FxBlend.LIT, motion, tint, size, life, rate, radius, speed, gravity, spin, flips, crumb);
    }

    /**
     * Rounds the scaled life and keeps at least 2 ticks; life 10 times 0.1 rounds to 1 and is
     * raised to 2.
     */
    public MoteRecipe lasting(float times) {
        return new MoteRecipe(sprite, blend, motion, tint, size, Math.max(2, Math.round(life * times)),
                rate, radius, speed, gravity, spin, flips, crumb);
    }

    public @Nullable FxSprite sprite() {
        return sprite;
    }
}
