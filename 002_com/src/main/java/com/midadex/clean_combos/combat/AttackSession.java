package com.midadex.clean_combos.combat;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * An in-progress swing: a planned swing plus an elapsed-time clock.
 *
 * Phase decisions are derived from {@link #elapsed} via swing-relative accessors
 * ({@link PlannedSwing#effectiveWindupTicks()}, {@link PlannedSwing#effectiveRecoveryTotalTicks()})
 * rather than being compared against game time.
 *
 * {@link #elapsed} is an integer tick; the client renderer may interpolate it with a partial tick
 * for smooth playback (see {@link #elapsed(float)}).
 */
public final class AttackSession {
    private final PlannedSwing swing;
    @Nullable
    private final LivingEntity target;

    private final SwingTracker tracker;
    /** Ticks elapsed since the swing started. */
    private int elapsed;
    /**
     * Remaining hit-stop pause. While positive the swing's clock is frozen and the facing is held.
     */
    private int hitstop;
    /** Whether the most recent {@link #tick} consumed a frame on hit-stop. */
    private boolean pausedLastTick;

    public AttackSession(
            PlannedSwing swing,
            @Nullable LivingEntity target,
            float startYaw,
            float startPitch,
            float lookYaw,
            float lookPitch
    ) {
        this.swing = swing;
        this.target = target;
        // A swing that followed an approach tracks within the acquire range, otherwise within the plain range.
        this.tracker = new SwingTracker(
                startYaw, startPitch, lookYaw, lookPitch, swing.profile().tracking(),
                swing.effectiveWindupTicks(),
                swing.approached() ? swing.profile().acquireRange() : swing.profile().range()
        );
    }

    /**
     * Advances one logical tick: advances or holds the facing, and advances the clock.
     * Returns true exactly on the frame the clock reaches the strike tick ({@code windupTicks}).
     *
     * <p>While hit-stop is active the frame is consumed by the freeze instead — no clock advance,
     * no tracking — and returns false.
     */
    public boolean tick(LivingEntity attacker) {
        // A frozen frame returns before the clock advances, so hit-stop only delays the strike and
        // the end of the swing.
        if (hitstop > 0) {
            hitstop--;
            pausedLastTick = true;
            // Keep holding the committed direction so the freeze doesn't pop or spin.
            tracker.hold(attacker);
            return false;
        }
        // Cleared on every unpaused frame so wasPausedLastTick reflects only the most recent call.
        pausedLastTick = false;

        // The clock advances before any phase check, so the first call leaves elapsed at 1. With a
        // windup of 3 the strike fires on the third unpaused call.
        elapsed++;
        final int windupTicks = swing.effectiveWindupTicks();
        if (elapsed <= windupTicks) {
            // Windup (and the first frame of the strike): keep seeking the target.
            tracker.tick(attacker, target);
        } else {
            // Recovery: facing is committed.
            tracker.hold(attacker);
        }
        return elapsed == windupTicks; //true if swing strike
    }

    /** The current phase: windup before the strike tick, strike on it, recovery after. */
    public AttackPhase phase() {
        int windup = swing.effectiveWindupTicks();
        // Before the first tick, elapsed is 0 and the phase reads as windup.
        if (elapsed < windup) {
            return AttackPhase.WINDUP;
        }
        return elapsed == windup ? AttackPhase.STRIKE : AttackPhase.RECOVERY;
    }

    public int elapsed() {
        return elapsed;
    }

    /** Freezes the swing clock for the given number of ticks. Never shortens a pause already running. */
    public void applyHitstop(int ticks) {
        // Taking the max means a shorter or non-positive request leaves a longer running pause
        // intact. For example, with 3 ticks left, applying 2 keeps 3.
        hitstop = Math.max(hitstop, ticks);
    }

    public boolean isInHitstop() {
        return hitstop > 0;
    }

    /** Whether the last {@link #tick} was consumed by the hit-stop freeze. */
    public boolean wasPausedLastTick() {
        return pausedLastTick;
    }

    // --- Swing-relative phase queries ---

    /** The full swing budget in ticks: windup + recovery total. */
    public int totalTicks() {
        return swing.effectiveWindupTicks() + swing.effectiveRecoveryTotalTicks();
    }

    /** The strike fires at the end of the windup; {@code elapsed >= this} means the hit has landed. */
    public boolean hasStruck() {
        // This becomes true on the strike frame itself, the same frame where phase() reports
        // STRIKE.
        return elapsed >= swing.effectiveWindupTicks();
    }

    /** Cancelable once the windup and the recovery lock have elapsed. */
    public boolean canBeCancelled() {
        return canBeCancelled(0);
    }

    /**
     * Same, but with {@code toleranceTicks} of grace, allowing a cancel slightly before the lock ends.
     */
    public boolean canBeCancelled(int toleranceTicks) {
        // Example: a windup of 4, a recovery lock of 6 and a tolerance of 2 allow a cancel once
        // elapsed reaches 8.
        return elapsed >= swing.effectiveWindupTicks() + swing.effectiveRecoveryLockTicks() - toleranceTicks;
    }

    public boolean isFinished() {
        return elapsed >= totalTicks();
    }

    public PlannedSwing swing() {
        return swing;
    }

    @Nullable
    public LivingEntity target() {
        return target;
    }

    // --- Client smoothing hooks ---

    /**
     * Ticks elapsed, extended with a partial-tick fraction for smooth rendering. A frozen frame
     * (hit-stop) does not extend the clock so the pose holds still.
     */
    public float elapsed(float partialTick) {
        // During hit-stop the fraction is dropped so the rendered pose stays on the frozen tick.
        float extended = hitstop > 0 ? elapsed : elapsed + partialTick;
        // The clamp keeps interpolation from running past the swing's total length on the last
        // frame.
        return Math.min(extended, totalTicks());
    }

    /** Interpolated facing, for rendering. */
    public float facingYaw(LivingEntity attacker, float tickDelta) {
        return tracker.facing(attacker, tickDelta);
    }

    public float facingPitch(LivingEntity attacker, float tickDelta) {
        return tracker.pitch(attacker, tickDelta);
    }

    public float facingYaw() {
        return tracker.facing();
    }

    public float facingPitch() {
        return tracker.pitch();
    }
}
