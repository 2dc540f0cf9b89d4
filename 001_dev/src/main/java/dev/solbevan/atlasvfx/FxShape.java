package dev.solbevan.atlasvfx;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/**
 * A particle shape driven through its lifetime: optional spawn and per-step
 * hooks, a draw call, and a check for when it is done.
 */
public interface FxShape {

    /** Hook for spawn-time setup. Default no-op. */
    default void open(final FxWorld world, final float density) {}

    /** Per-step update hook. Default no-op. */
    default void tick(final FxWorld world, final FxLife life, final float density) {}

    /** Returns whether the particle has finished its life and should be retired. */
    boolean done(FxLife life);

    /** Draws this shape with the given painter; {@code level} may be {@code null}. */
    void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick);

    /** Convenience for shapes with a fixed lifetime ({@link #done} = {@code age >= ticks()}). */
    interface Timed extends FxShape {
        /** The number of ticks the shape runs before it is done. */
        int ticks();
        @Override default boolean done(final FxLife life) { return life.age() >= ticks(); }
    }
}
