/*
 * Bundles the colours, mote recipes and optional flare sprite that make up one effect's look;
 * falling and flare may be null.
 */
package dev.solbevan.atlasvfx;

import org.jetbrains.annotations.Nullable;

public record FxStyle(int glow, int hot, MoteRecipe debris, MoteRecipe accent, MoteRecipe wisp,
                      @Nullable MoteRecipe falling, @Nullable FxSprite flare, int flareTint, boolean rift) {
    public @Nullable MoteRecipe falling() {
        return falling;
    }

    public @Nullable FxSprite flare() {
        return flare;
    }
}
