package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.targeting.TargetRules;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Per-swing target tracking: each tick it follows the attacker's own turning and eases the facing toward the
 * target within the budget's envelope and rate. The swing breaks when the target dies, leaves the escape angle,
 * or moves out of reach.
 */
public final class SwingTracker {
    /** Reference windup duration for the rate scaling. */
    private static final float BASELINE_WINDUP_TICKS = 8.0f;
    /** Fraction of the remaining error corrected per tick, capped by the rate. Applied to both axes. */
    private static final float SMOOTHING_GAIN = 0.35f;
    /** Ticks over which the turn rate ramps up so the smoothing never snaps at the start. */
    private static final float RATE_RAMP_TICKS = 2.0f;
    /** Slack on the reach break so jitter at max reach does not cancel a swing. */
    private static final double ESCAPE_DISTANCE_SLACK = 1.5;
    /** Limit on the pitch tracking correction. */
    private static final float PITCH_ENVELOPE = 45.0f;
    /** Pitch limit for the swing facing. */
    public static final float MAX_PITCH = 70.0f;

    private final float startYaw;
    private final float startPitch; // clamped to +-MAX_PITCH
    private final float lookYaw;
    private final float lookPitch;
    private final float envelope;
    private final float escapeAngle;
    private final float ratePerTick;
    private final double breakDistance;
    /** How far the attacker has turned since the swing started. */
    private float turnYaw;
    private float turnPitch;
    /** Tracking correction steered toward the target each tick. */
    private float trackYaw;
    /** trackYaw one tick ago, for interpolation. */
    private float prevTrackYaw;
    private float trackPitch;
    private float prevTrackPitch;
    private int ticks;
    private boolean broken;

    public SwingTracker(float startYaw, float startPitch, float lookYaw, float lookPitch, TrackingBudget budget, int armedWindupTicks, double breakDistance) {
        this.startYaw = startYaw;
        this.startPitch = Mth.clamp(startPitch, -MAX_PITCH, MAX_PITCH);
        this.lookYaw = lookYaw;
        this.lookPitch = lookPitch;
        this.envelope = budget.yawEnvelopeDeg();
        // The escape angle is the yaw envelope widened by the escape factor, and the swing breaks
        // past it.
        this.escapeAngle = budget.yawEnvelopeDeg() * budget.escapeFactor();
        // Shorter windups track faster, longer ones slower, within limits.
        float rateScale = Mth.clamp(BASELINE_WINDUP_TICKS / Math.max(1, armedWindupTicks), 0.5f, 1.25f);
        this.ratePerTick = budget.yawRatePerTick() * rateScale;
        this.breakDistance = breakDistance + ESCAPE_DISTANCE_SLACK;
    }

    /** Advance the tracker one tick: steer yaw and pitch toward the target within their envelopes, and break
     *  the swing when the target is gone, leaves the escape angle or moves out of reach. */
    public void tick(LivingEntity attacker, @Nullable LivingEntity target) {
        // This runs before the broken and null checks, so the facing keeps following the
        // attacker's own turning after tracking stops.
        hold(attacker); // refresh the attacker's turn even when not tracking
        if (broken || target == null) {
            return;
        }
        if (!target.isAlive() || target.isRemoved()) {
            this.broken = true;
            return;
        }
        // Only ticks with a live target are counted, so the first tracked tick gets half the rate
        // and the second the full rate.
        this.ticks++;

        float arrivedYaw = startYaw + turnYaw;
        float idealYaw = TargetRules.yawToward(attacker, target);
        // The escape check is measured against the attacker's steered yaw, without the tracking correction.
        if (Math.abs(Mth.wrapDegrees(idealYaw - arrivedYaw)) > escapeAngle) {
            this.broken = true;
            return;
        }
        if (TargetRules.reachDistance(attacker, target) > this.breakDistance) {
            this.broken = true;
            return;
        }

        // Rate ramps up over the first few ticks so the smoothing doesn't snap at the start.
        float maxThisTick = this.ratePerTick * Math.min(1.0f, this.ticks / RATE_RAMP_TICKS);
        float fixYaw = Mth.wrapDegrees(idealYaw - (arrivedYaw + this.trackYaw));
        // Example: a 20 degree error asks for 7 degrees, and with a rate of 5 the step is 5. The
        // total correction always stays within ±envelope.
        this.trackYaw = Mth.clamp(this.trackYaw + Mth.clamp(fixYaw * SMOOTHING_GAIN, -maxThisTick, maxThisTick), -this.envelope, this.envelope);
        // Pitch eases toward the target the same way, within its envelope and the overall pitch limit.
        float steeredPitch = this.startPitch + this.turnPitch;
        // Pitch is not wrapped, since it does not cross a seam.
        float fixPitch = TargetRules.pitchToward(attacker, target) - (steeredPitch + this.trackPitch);
        // The outer clamp keeps steered pitch plus correction within ±MAX_PITCH. At a steered
        // pitch of 60 the correction can rise by at most 10.
        this.trackPitch = Mth.clamp(Mth.clamp(this.trackPitch + Mth.clamp(fixPitch * SMOOTHING_GAIN,
                        -maxThisTick, maxThisTick), -PITCH_ENVELOPE, PITCH_ENVELOPE),
                -MAX_PITCH - steeredPitch, MAX_PITCH - steeredPitch);
    }

    /** Record the attacker's turn since the swing started and keep the previous tracking values. */
    public void hold(LivingEntity attacker) {
        // Previous values are saved before anything changes this tick, so rendering interpolates
        // between the last two ticks.
        this.prevTrackYaw = this.trackYaw;
        this.prevTrackPitch = this.trackPitch;
        // The yaw turn is wrapped to -180..180 from the look yaw at swing start, while pitch is
        // taken as is.
        this.turnYaw = Mth.wrapDegrees(attacker.getYRot() - this.lookYaw);
        this.turnPitch = attacker.getXRot() - this.lookPitch;
    }

    /** The current swing facing in yaw. */
    public float facing() {
        return this.startYaw + this.turnYaw + this.trackYaw;
    }

    /** The swing facing in yaw, interpolated for rendering. */
    public float facing(LivingEntity attacker, float tickDelta) {
        // Uses the live view rotation instead of the stored turn, so the facing moves smoothly
        // between ticks.
        return this.startYaw + Mth.wrapDegrees(attacker.getViewYRot(tickDelta) - this.lookYaw)
                + Mth.lerp(tickDelta, this.prevTrackYaw, this.trackYaw);
    }

    /** The current swing pitch. */
    public float pitch() {
        // Turning can push the sum past the limit, so the result is clamped again.
        return clampPitch(this.startPitch + this.turnPitch + this.trackPitch);
    }

    /** The swing pitch, interpolated for rendering. */
    public float pitch(LivingEntity attacker, float tickDelta) {
        return clampPitch(this.startPitch + attacker.getViewXRot(tickDelta) - this.lookPitch
                + Mth.lerp(tickDelta, this.prevTrackPitch, this.trackPitch));
    }

    public boolean isBroken() {
        return this.broken;
    }

    private static float clampPitch(float pitch) {
        return Mth.clamp(pitch, -MAX_PITCH, MAX_PITCH);
    }
}
