package dev.solbevan.atlasvfx;

/**
 * How a pass draws.
 *
 * @see FxSpace
 * @see FxPass
 */
public enum FxBlend
{
    /**
     * Reordering these constants changes their ordinal() values and their compareTo() order.
     */
    GLOW,

    EMISSIVE,

    LIT
}
