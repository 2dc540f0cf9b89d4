package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.config.CleanCombosConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared attack-animation geometry: the strike interval over the windup and the weapon's
 * sweep arc. Also owns the approach-lunge distance math.
 */
public final class SwingGeometry {
    /** Average lunge speed in blocks/tick, used to size the lunge duration. */
    private static final float SNAP_AVERAGE_SPEED = 0.9f;

    /** Upper bound on a lunge's duration in ticks. */
    private static final int MAX_LUNGE_TICKS = 9;

    private SwingGeometry() {
    }

    /** Half-width (ticks) of the strike interval straddling the end of the windup. */
    public static float strikeHalfWidth(int windupTicks) {
        // Worked example: windup 5 gives 1.5, so the strike runs from tick 3.5 to 6.5. Windups of
        // 3 or less hit the 1.0 floor, and windups of 9 or more hit the 2.5 cap.
        return Mth.clamp(windupTicks * 0.30f, 1.0f, 2.5f);
    }

    public static float strikeStart(int windupTicks) {
        // This is 0 for a windup of 1 and negative for a windup of 0, which is why sample() guards
        // the raise ramp.
        return windupTicks - strikeHalfWidth(windupTicks);
    }

    public static float strikeEnd(int windupTicks) {
        return windupTicks + strikeHalfWidth(windupTicks);
    }

    /** Distance held back from the target when lunging, scaled by the weapon's own reach. */
    public static double snapStopDistance(double weaponRange) {
        // Never under half a block, however short the weapon.
        return Math.max(0.5, weaponRange * CleanCombosConfig.get().lungeStopFraction);
    }

    /** Approach distance to close for a snap toward {@code reachDistance} with {@code weaponRange}. */
    public static float snapDistance(double reachDistance, double weaponRange) {
        // Clamped at 0, so a target already inside the stop distance gives no approach.
        return (float) Math.max(0.0, reachDistance - snapStopDistance(weaponRange));
    }

    /** Ticks a lunge over the given distance takes; 0 when there is nothing to close. */
    public static int lungeTicks(float snapDistance) {
        // Gaps of 0.02 block or less skip the lunge entirely.
        if (snapDistance <= 0.02f) {
            return 0;
        }
        // For example, 3 blocks / 0.9 = 3.33, which rounds up to 4 ticks. Past about 8.1 blocks
        // the 9-tick cap makes the lunge faster than the average speed.
        return Mth.clamp((int) Math.ceil(snapDistance / SNAP_AVERAGE_SPEED), 1, MAX_LUNGE_TICKS);
    }

    /** Share of the approach penalty a snap incurs, growing with distance up to the full penalty at 6 blocks. */
    public static float snapPenaltyShare(float snapDistance) {
        // For example, 3 blocks carries half the penalty.
        return Mth.clamp(snapDistance / 6.0f, 0.0f, 1.0f);
    }

    /** Ease-out fraction of the snap completed at a given lunge progress (1 = committed to the target). */
    public static float lungeEase(float progress) {
        float q = 1.0f - Mth.clamp(progress, 0.0f, 1.0f);
        // Quadratic ease-out: progress 0.5 already gives 0.75 of the snap.
        return 1.0f - q * q;
    }

    public enum Stage {
        /** Windup: the pose weight ramps in before the strike interval. */
        RAISE,
        /** The strike interval: the blade sweeps through its arc. */
        STRIKE,
        /** Follow-through: the finished pose fades out over the recovery. */
        RECOVER
    }

    /** One frame's attack phase, with its sweep progress and pose weight. */
    public record Sample(Stage stage, float progress, float weight) {
    }

    public static Sample sample(PlannedSwing planned, float ticks) {
        int windup = planned.effectiveWindupTicks();
        float strikeStart = strikeStart(windup);
        float strikeEnd = strikeEnd(windup);
        if (ticks < strikeStart) {
            // Treats a non-positive strike start as a fully raised pose rather than dividing by
            // zero or a negative.
            float ramp = easeOutCubic(strikeStart <= 0.0f ? 1.0f : ticks / strikeStart);
            return new Sample(Stage.RAISE, 0.0f, ramp);
        }
        if (ticks < strikeEnd) {
            // The divisor is twice the half-width, so it is at least 2 and never zero.
            return new Sample(Stage.STRIKE, smooth((ticks - strikeStart) / (strikeEnd - strikeStart)), 1.0f);
        }
        // The weight fades from the finished pose over the rest of the recovery.
        float recoverSpan = Math.max(1, windup + planned.effectiveRecoveryTotalTicks() - strikeEnd);
        float recover = smooth((ticks - strikeEnd) / recoverSpan);
        return new Sample(Stage.RECOVER, 1.0f, 1.0f - recover);
    }

    /** -1 for left-side swings, 1 for right-side swings. */
    public static float sideSign(SwingStep step) {
        return step.side() == SwingSide.LEFT ? -1.0f : 1.0f;
    }

    /**
     * Angular position of the blade in its sweep at {@code progress}: from the swing's start
     * angle through forward (0) to its end angle. Non-overhead sweeps are mirrored by side.
     */
    public static float sweepAngleDeg(Moveset.PoseFamily family, SwingStep step, float progress) {
        float t = Mth.clamp(progress, 0.0f, 1.0f);
        // The blade reaches straight ahead (0) exactly at the halfway point.
        float angle = t < 0.5f
                ? Mth.lerp(t * 2.0f, step.arc().startDeg(), 0.0f)
                : Mth.lerp((t - 0.5f) * 2.0f, 0.0f, step.arc().endDeg());
        // Overhead sweeps keep their angles on both sides.
        return family == Moveset.PoseFamily.OVERHEAD ? angle : angle * sideSign(step);
    }

    /** Reach multiplier for non-sweeping strikes: extends out, then retracts slightly. */
    public static float extension(float progress) {
        float t = Mth.clamp(progress, 0.0f, 1.0f);
        // Starts at 35% reach, is fully out at the midpoint, and settles back to 85% at the end.
        return t < 0.5f
                ? Mth.lerp(smooth(t * 2.0f), 0.35f, 1.0f)
                : 1.0f - 0.15f * ((t - 0.5f) * 2.0f);
    }

    /** Whether the family sweeps along an arc rather than extending. */
    public static boolean sweeps(Moveset.PoseFamily family) {
        return family == Moveset.PoseFamily.HORIZONTAL || family == Moveset.PoseFamily.OVERHEAD;
    }

    /**
     * Orientation frame for a swing: the origin sits slightly below the attacker's eyes, with
     * forward, up and right axes taken from the facing yaw and pitch.
     */
    public record Frame(Vec3 origin, Vec3 forward, Vec3 up, Vec3 right) {
        public static Frame of(LivingEntity attacker, float yawDeg, float pitchDeg, float tickDelta) {
            Vec3 pos = attacker.getPosition(tickDelta);
            // The hilt sits 15% of the bounding-box height below the eyes.
            double height = attacker.getEyeHeight() - attacker.getBbHeight() * 0.15;
            return of(pos.add(0.0, height, 0.0), yawDeg, pitchDeg);
        }

        public static Frame of(Vec3 hilt, float yawDeg, float pitchDeg) {
            Vec3 forward = Vec3.directionFromRotation(pitchDeg, yawDeg).normalize();
            // Pitching 90 degrees further up gives an axis perpendicular to forward.
            Vec3 up = Vec3.directionFromRotation(pitchDeg - 90f, yawDeg).normalize();
            Vec3 right = forward.cross(up).normalize();
            return new Frame(hilt, forward, up, right);
        }
    }

    /** The in-plane axis the blade swings toward, tilted by the arc's plane tilt. */
    public static Vec3 planeAxis(Moveset.PoseFamily family, SwingStep step, Frame frame) {
        // The tilt is mirrored by side, like the sweep angle.
        double tilt = Math.toRadians(step.arc().planeTiltDeg() * sideSign(step));
        return switch (family) {
            // Overhead swings tilt the up axis toward right; all other families tilt right toward
            // up.
            case OVERHEAD -> frame.up().scale(Math.cos(tilt)).add(frame.right().scale(Math.sin(tilt)));
            default -> frame.right().scale(Math.cos(tilt)).add(frame.up().scale(Math.sin(tilt)));
        };
    }

    /** The sweep plane's normal. */
    public static Vec3 planeNormal(Moveset.PoseFamily family, SwingStep step, Frame frame) {
        return frame.forward().cross(planeAxis(family, step, frame)).normalize();
    }

    /** Blade direction at a sweep sample, rotated from forward toward the plane axis. */
    public static Vec3 bladeDirection(Moveset.PoseFamily family, SwingStep step, Frame frame, float progress) {
        double angle = Math.toRadians(sweepAngleDeg(family, step, progress));
        // An angle of 0 gives forward, and 90 degrees gives the plane axis.
        return frame.forward().scale(Math.cos(angle)).add(planeAxis(family, step, frame).scale(Math.sin(angle)));
    }

    /** Motion direction of the blade; falls back to the plane axis for non-sweeping or stationary samples. */
    public static Vec3 edgeDirection(Moveset.PoseFamily family, SwingStep step, Frame frame, float progress) {
        if (sweeps(family)) {
            // Central difference, which becomes one-sided near progress 0 or 1.
            float eps = 0.01f;
            float a = Math.max(0.0f, progress - eps);
            float b = Math.min(1.0f, progress + eps);
            Vec3 motion = bladeDirection(family, step, frame, b).subtract(bladeDirection(family, step, frame, a));
            // Equal start and end angles leave no motion, so the plane axis is used instead.
            if (motion.lengthSqr() > 1.0e-10) {
                return motion.normalize();
            }
        }
        return planeAxis(family, step, frame);
    }

    /** World point on the blade at a fraction {@code t} of its reach, honoring the thrust extension curve. */
    public static Vec3 surfacePoint(Moveset.PoseFamily family, SwingStep step, Frame frame,
                                     float progress, float t, double reach) {
        double length = reach * Mth.clamp(t, 0.0f, 1.0f);
        if (!sweeps(family)) {
            length *= extension(progress);
        }
        Vec3 dir = bladeDirection(family, step, frame, progress);
        return frame.origin().add(dir.scale(length));
    }

    private static float easeOutCubic(float t) {
        float q = 1.0f - Mth.clamp(t, 0.0f, 1.0f);
        return 1.0f - q * q * q;
    }

    private static float smooth(float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }
}
