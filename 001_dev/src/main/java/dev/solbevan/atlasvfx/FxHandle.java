package dev.solbevan.atlasvfx;

/**
 * The host's grip on an effect it played.
 */
public interface FxHandle
{
    /** Lets the effect fade out on its own. */
    void release();

    /** Removes the effect and its live particles at once. */
    void cancel();

    void flash();

    /** True while the effect is still alive. */
    boolean alive();
}
