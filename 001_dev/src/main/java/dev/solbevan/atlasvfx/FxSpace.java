package dev.solbevan.atlasvfx;

/**
 * Which coordinate space a draw is placed in.
 */
public enum FxSpace {
    /** World coordinates; world-fixed. */
    WORLD,
    /** Screen coordinates. */
    SCREEN;
}
