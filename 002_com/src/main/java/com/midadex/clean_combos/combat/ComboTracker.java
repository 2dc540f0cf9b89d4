package com.midadex.clean_combos.combat;

/**
 * Tracks the alternating combo cadence and decides which slot the next swing uses. A FIRST swing
 * can be followed by SECOND while the chain window is open; otherwise the next swing is FIRST.
 *
 * The chain deadline is the last swing's recovery end time plus a grace window.
 *
 * State starts in SECOND so the first swing resolves to FIRST.
 */
public final class ComboTracker {
    private ComboSlot lastSlot = ComboSlot.SECOND;
    private long chainDeadline = Long.MIN_VALUE;

    public ComboTracker() {
    }

    /**
     * The next slot for this input, evaluated against the current game time: SECOND if the last
     * swing was FIRST and the chain window is still open, otherwise FIRST.
     */
    public ComboSlot nextSlot(long gameTime) {
        if (lastSlot == ComboSlot.FIRST && gameTime <= chainDeadline) {
            return ComboSlot.SECOND; //Chain
        }
        return ComboSlot.FIRST; //slot swap.
    }

    /**
     * Whether the next input would chain off the last swing. {@code toleranceTicks} forgives an input
     * that landed a few ticks after the window edge.
     */
    public boolean canChain(long gameTime, int toleranceTicks) {
        return lastSlot == ComboSlot.FIRST && gameTime <= chainDeadline + toleranceTicks;
    }

    /**
     * Records that a swing started on the given slot. The chain deadline is the swing's recovery end
     * time plus {@code chainGraceTicks}.
     */
    public void onSwingStarted(ComboSlot slot, long recoveryEndTime, int chainGraceTicks) {
        lastSlot = slot;
        chainDeadline = recoveryEndTime + chainGraceTicks;
    }

    /**
     * Pushes the chain deadline out by additional ticks, if a deadline has been set.
     */
    public void extendChain(int ticks) {
        if (chainDeadline != Long.MIN_VALUE) {
            chainDeadline += ticks;
        }
    }

    /** Clears combo state. */
    public void reset() {
        lastSlot = ComboSlot.SECOND;
        chainDeadline = Long.MIN_VALUE;
    }
}
