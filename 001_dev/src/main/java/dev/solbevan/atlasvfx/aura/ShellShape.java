package dev.solbevan.atlasvfx.aura;

/** Shell silhouettes for {@link AuraLayer.Shell}. */
public enum ShellShape {
    /** A globe around the body's mid-height. */
    SPHERE,
    /** Upper hemisphere from the ground up. */
    DOME,
    /** A cylinder hugging the body. */
    CYLINDER
}
