package dev.solbevan.atlasvfx;

/**
 * An effect pinned to one entity for as long as that entity is in the world.
 *
 * <p>Obtained from {@link FxAttachments#attach(int, FxAttachments.Factory, FxDensity) attach}.
 *
 * @see FxAttachments
 */
public interface FxAttachment
{
    /** The entity this effect is pinned to. */
    int entityId();

    /** Stops the effect and lets its particles end naturally. */
    void detach();

    /** Stops the effect and removes its live particles at once. */
    void cancel();

    /** True while this attachment has not been detached or cancelled. */
    boolean attached();

    /** True while this attachment's effect is currently alive. */
    boolean showing();
}
