package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxLife;

import org.joml.Vector3f;

/** A time-varying surface sampled by sheet parameter {@code s} and cross parameter {@code t}, both in 0..1. */
public interface SweptSurface {
    /** Called once per tick with the owner's life state. */
    default void tick(FxLife life) {}

    /** Whether the surface is spent and its owner may retire. */
    default boolean finished(FxLife life) { return false; }

    /** Recomputes the surface for the current frame, or returns false when there is nothing to draw. */
    boolean prepare(float tickDelta);
    /** Writes the world point at ({@code s}, {@code t}); valid only after {@link #prepare}. */
    void point(float s, float t, double[] out);
    /** Surface normal; valid only after {@link #prepare}. */
    Vector3f normal();
    /** Extent of the surface along {@code t}, in blocks. */
    float reach();
    /** Whether the surface wraps around fully in {@code s}. */
    boolean closed();
    /** Whether the surface is seen from its own source in first person. */
    boolean viewer();
}
