package dev.solbevan.atlasvfx.parity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;

/**
 * The sources currently drawing, as a stack, so nested draws always read the topmost one. Empty
 * for every request made outside an entity, which keeps their sources unchanged.
 */
@ApiStatus.Internal
public final class DrawScope {
    private static final Deque<LayerSource> SOURCES = new ArrayDeque<>();

    private DrawScope() {}

    /** Whether an entity is being drawn, ie whether a request should be noticed at all. */
    public static boolean active() {
        return !SOURCES.isEmpty();
    }

    public static void enter(LayerSource source) {
        SOURCES.push(source);
    }

    public static void exit() {
        SOURCES.poll();
    }

    /** The model to blame for a request, or null when nothing is being drawn. */
    @Nullable
    public static LayerSource current() {
        return SOURCES.peek();
    }

    static void reset() {
        SOURCES.clear();
    }
}
