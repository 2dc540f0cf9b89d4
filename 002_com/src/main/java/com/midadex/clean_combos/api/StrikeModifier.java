package com.midadex.clean_combos.api;

/**
 * The outcome strike listeners shape: scale the baseline damage, or cancel the
 * hit entirely. Multipliers stack (each listener multiplies the running
 * value), so no two listeners have to coordinate.
 */
public final class StrikeModifier {
    private float damageMultiplier = 1f;
    private boolean cancelled;

    /** Scale the strike's baseline damage (multiplies previous calls; negatives count as 0). */
    public void multiplyDamage(float factor) {
        damageMultiplier *= Math.max(0f, factor);
    }

    /** Cancel the hit. Sticky. */
    public void cancel() {
        cancelled = true;
    }

    public float damageMultiplier() {
        return damageMultiplier;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
