package com.midadex.clean_combos.client.trail;

import com.midadex.clean_combos.combat.AttackSession;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Where a swing's blade meets the victim's bounding box, re-derived from the
 * blade path.
 *
 * @param point    contact point on the box surface
 * @param travel   unit direction the blade cuts in at the contact
 * @param blade    unit direction along the blade toward its tip
 * @param surface  outward unit normal of the box face nearest the contact
 * @param touched  whether the blade actually crossed the box, rather than the
 *                 nearest-point fallback
 */
public record BladeContact(Vec3 point, Vec3 travel, Vec3 blade, Vec3 surface, boolean touched) {

    /** Sweep samples across the attack. */
    private static final int SAMPLES = 32;
    /** Bisections after a crossing is bracketed. */
    private static final int REFINE_STEPS = 8;
    /** Fractions along the edge tried when nothing truly touches. */
    private static final int NEAREST_FRACTIONS = 8;
    /** Edge fraction where the inner blade line starts. */
    private static final float INNER = 0.15f;

    /** Growth of the victim's box before testing. */
    private static final double MARGIN = 0.05;

    /** Progress step used to sample the cut direction. */
    private static final float TRAVEL_STEP = 0.02f;

    /**
     * Re-derive the surface contact of {@code session}'s blade against
     * {@code victim}'s box. {@code attacker} drives the blade path.
     */
    public static BladeContact find(LivingEntity attacker, AttackSession session, LivingEntity victim) {
        double reach = session.swing().profile().range();
        // Fixed leading edge of 0.5 and partial tick of 1. Contact is derived from the whole
        // swing, not from one rendered frame.
        BladePath path = BladePath.of(attacker, session, 0.5f, 1f, reach);
        AABB box = victim.getBoundingBox().inflate(MARGIN);

        // Coarse sweep for the first progress at which the blade line crosses the box.
        float lastMiss = 0f;
        float hitProgress = -1f;
        double[] hit = null;
        for (int i = 0; i <= SAMPLES; i++) {
            // This takes 33 samples, from 0 to 1 inclusive, in steps of 1/32.
            float progress = i / (float) SAMPLES;
            double[] crossing = chord(box, path, progress, reach);
            if (crossing == null) {
                lastMiss = progress;
                continue;
            }
            hitProgress = progress;
            hit = crossing;
            break;
        }

        if (hit == null) {
            // No sample crossed the box, so the result is the nearest-point fallback with touched
            // set to false.
            return nearest(path, box, reach);
        }

        // Bisect between the last miss and the first crossing.
        if (hitProgress > 0f) {
            float knownOut = lastMiss;
            float knownIn = hitProgress;
            // Eight halvings shrink a 1/32 bracket to 1/8192 of progress. hit is only replaced by
            // a crossing probe, so it always belongs to knownIn.
            for (int i = 0; i < REFINE_STEPS; i++) {
                float mid = (knownOut + knownIn) * 0.5f;
                double[] probe = chord(box, path, mid, reach);
                if (probe != null) {
                    knownIn = mid;
                    hit = probe;
                } else {
                    knownOut = mid;
                }
            }
            hitProgress = knownIn;
        }

        Vec3 bladeStart = path.point(hitProgress, INNER, reach);
        Vec3 bladeEnd = path.point(hitProgress, 1f, reach);
        // The chord parameters run along the inner-to-tip segment, so they are mapped back onto
        // the full edge. Example: midT 0.5 gives 0.15 + 0.5 × 0.85 = 0.575.
        double midT = (hit[0] + hit[1]) * 0.5;
        float midFraction = INNER + (float) midT * (1f - INNER);
        Vec3 blade = bladeEnd.subtract(bladeStart).normalize();
        Vec3 travel = travel(path, hitProgress, midFraction, reach, blade);

        // The middle of the chord lies inside the box; back it out against the
        // cut to the box surface.
        Vec3 entry = bladeStart.lerp(bladeEnd, midT);
        Vec3 surfacePoint = backOut(box, entry, travel);
        return new BladeContact(surfacePoint, travel, blade, faceNormal(box, surfacePoint), true);
    }

    /** The blade line's parameter interval inside the box at {@code progress}, or null. */
    private static double @Nullable [] chord(AABB box, BladePath path, float progress, double reach) {
        Vec3 start = path.point(progress, INNER, reach);
        Vec3 end = path.point(progress, 1f, reach);
        return slab(box, start, end);
    }

    /** Fallback when nothing truly crosses: the blade sample nearest the box. */
    private static BladeContact nearest(BladePath path, AABB box, double reach) {
        // A sample inside the box clamps to itself with distance 0 and cannot be beaten.
        double best = Double.MAX_VALUE;
        float bestProgress = 0.5f;
        float bestFraction = 1f;
        Vec3 bestPoint = box.getCenter();
        for (int i = 0; i <= SAMPLES; i++) {
            float progress = i / (float) SAMPLES;
            for (int k = 0; k <= NEAREST_FRACTIONS; k++) {
                // Nine fractions from 0.15 to 1 across 33 progress steps make 297 samples in all.
                float fraction = INNER + (1f - INNER) * k / (float) NEAREST_FRACTIONS;
                Vec3 sample = path.point(progress, fraction, reach);
                Vec3 clamped = clamp(box, sample);
                double distanceSq = clamped.distanceToSqr(sample);
                // A strict comparison keeps the earliest sample when distances tie.
                if (distanceSq < best) {
                    best = distanceSq;
                    bestProgress = progress;
                    bestFraction = fraction;
                    bestPoint = clamped;
                }
            }
        }
        Vec3 startPoint = path.point(bestProgress, INNER, reach);
        Vec3 endPoint = path.point(bestProgress, 1f, reach);
        Vec3 blade = endPoint.subtract(startPoint).normalize();
        Vec3 travel = travel(path, bestProgress, bestFraction, reach, blade);
        return new BladeContact(bestPoint, travel, blade, faceNormal(box, bestPoint), false);
    }

    /** Cut direction at {@code fraction} along the edge; the blade axis when the point does not move. */
    private static Vec3 travel(BladePath path, float progress, float fraction, double reach, Vec3 blade) {
        // Central difference over ±0.02, clamped to [0,1]. At the swing's ends it becomes
        // one-sided over a window half as long.
        float a = Math.max(0f, progress - TRAVEL_STEP);
        float b = Math.min(1f, progress + TRAVEL_STEP);
        Vec3 delta = path.point(b, fraction, reach).subtract(path.point(a, fraction, reach));
        return delta.lengthSqr() > 1e-8 ? delta.normalize() : blade;
    }

    /**
     * Follow the line from a point inside the box back against the cut to
     * where it leaves the box.
     */
    private static Vec3 backOut(AABB box, Vec3 entry, Vec3 travel) {
        // The sum of the sides is at least the box diagonal, and travel is a unit vector. So the
        // segment from an inside point always reaches past the box.
        double extent = box.getXsize() + box.getYsize() + box.getZsize();
        Vec3 onward = entry.subtract(travel.scale(extent));
        // With entry inside the box the interval starts at 0, and exit[1] is where the line
        // leaves. Null only occurs when entry lies outside, which the clamp covers.
        double[] exit = slab(box, entry, onward);
        return exit != null ? entry.lerp(onward, exit[1]) : clamp(box, entry);
    }

    /** Liang-Barsky clip of segment {@code a→b} against {@code box}: the parameter interval inside it, or null. */
    private static double @Nullable [] slab(AABB box, Vec3 a, Vec3 b) {
        double t0 = 0, t1 = 1;
        double[] origin = {a.x, a.y, a.z};
        double[] delta = {b.x - a.x, b.y - a.y, b.z - a.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        for (int axis = 0; axis < 3; axis++) {
            // A segment parallel to this slab is rejected if it lies outside it; otherwise this
            // axis places no limit.
            if (Math.abs(delta[axis]) < 1e-12) {
                if (origin[axis] < lo[axis] || origin[axis] > hi[axis]) return null;
            } else {
                double enter = (lo[axis] - origin[axis]) / delta[axis];
                double leave = (hi[axis] - origin[axis]) / delta[axis];
                // A negative delta crosses the high face first, so the two parameters are swapped.
                if (enter > leave) { double tmp = enter; enter = leave; leave = tmp; }
                t0 = Math.max(t0, enter);
                t1 = Math.min(t1, leave);
                if (t0 > t1) return null;
            }
        }
        return new double[]{t0, t1};
    }

    /** The point of {@code box} nearest {@code point}. */
    private static Vec3 clamp(AABB box, Vec3 point) {
        return new Vec3(
                Mth.clamp(point.x, box.minX, box.maxX),
                Mth.clamp(point.y, box.minY, box.maxY),
                Mth.clamp(point.z, box.minZ, box.maxZ));
    }

    /** Outward normal of the box face nearest {@code point}. */
    private static Vec3 faceNormal(AABB box, Vec3 point) {
        double[] faceDistance = {
                point.x - box.minX, box.maxX - point.x,
                point.y - box.minY, box.maxY - point.y,
                point.z - box.minZ, box.maxZ - point.z
        };
        int face = 0;
        for (int i = 1; i < faceDistance.length; i++) {
            // Strict comparison: on ties the lower index wins, so min before max and X before Y
            // before Z.
            if (faceDistance[i] < faceDistance[face]) face = i;
        }
        // Even indexes are the min faces, whose outward normal points negative.
        double sign = (face % 2 == 0) ? -1 : 1;
        return switch (face / 2) {
            case 0 -> new Vec3(sign, 0, 0);
            case 1 -> new Vec3(0, sign, 0);
            default -> new Vec3(0, 0, sign);
        };
    }
}
