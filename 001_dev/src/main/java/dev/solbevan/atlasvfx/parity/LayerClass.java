package dev.solbevan.atlasvfx.parity;

/**
 * What kind of pixels a layer draws.
 */
public enum LayerClass {
    /** Opaque or cut-out colour on a real surface: the body, the armour, thrown items. */
    SURFACE,
    /** Glass and the like on a real surface. */
    TRANSLUCENT_SURFACE,
    /** An outline, glint, scrolling, additive or crumbling layer drawn over existing surfaces. */
    EFFECT_OVERLAY,
    /** Outside what the traits can tell: a custom layer class, text, no single texture. */
    UNKNOWN
}
