package com.midadex.clean_combos.client.targeting;

import com.midadex.clean_combos.targeting.SwingIntent;
import com.midadex.clean_combos.targeting.TargetRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The client's lock-on, per frame.
 *
 * <p>Each frame it takes every strikeable entity in range, projects its
 * bounding box onto the screen, scores that box against the cursor, and arms
 * the best visible one.
 *
 * <p>Scoring blends the screen offset with the range, with a bonus for
 * candidates within true reach.
 */
public final class TargetAcquirer {
    /** Relative weight of screen offset against range; both are in [0,1]. */
    private static final double OFFSET_WEIGHT = 3.0;
    private static final double DISTANCE_WEIGHT = 1.0;
    /** Bias toward anything within true reach. */
    private static final double IN_REACH_BONUS = 0.5;
    /** How many of the best-scored candidates get a line-of-sight check. */
    private static final int LOS_CHECK_LIMIT = 3;
    /** Largest gap between the cursor ray and a box that still counts toward its offset. */
    private static final double RAY_TOLERANCE = 1.0;

    @Nullable
    private static LivingEntity hovered;

    private TargetAcquirer() {}

    /** The entity the crosshair is on this frame, if any. */
    public static @Nullable LivingEntity hovered() {
        return hovered;
    }

    /** Drop the lock. */
    public static void clear() {
        hovered = null;
    }

    /** Score every candidate against the cursor and keep the best visible one. */
    public static void tick(LocalPlayer player, AcquisitionParams p) {
        // With no frame, a dead player or a spectator, the lock drops at once rather than keeping
        // last frame's target.
        if (!ScreenProjector.hasFrame() || !player.isAlive() || player.isSpectator()) {
            clear();
            return;
        }

        // The cursor ray and the vanilla pick are only used while the cursor is free.
        boolean cursorFree = ScreenProjector.cursorFree();

        // Take vanilla's crosshair pick when it qualifies.
        if (cursorFree
                && Minecraft.getInstance().crosshairPickEntity instanceof LivingEntity crosshair
                && TargetRules.isStrikeable(player, crosshair)
                && TargetRules.reachDistance(player, crosshair) <= p.acquireRange()) {
            // The vanilla pick returns before any scoring, so stickiness, the hostility filter and
            // the line-of-sight check do not apply to it.
            hovered = crosshair;
            return;
        }

        ScreenProjector.Ray ray = cursorFree ? ScreenProjector.cursorRay() : null;

        List<Candidate> candidates = new ArrayList<>();
        AABB search = player.getBoundingBox().inflate(p.acquireRange() + 1.0);

        for (LivingEntity candidate : player.level().getEntitiesOfClass(LivingEntity.class, search,
                e -> TargetRules.isStrikeable(player, e))) {
            double distance = TargetRules.reachDistance(player, candidate);
            if (distance > p.acquireRange()) continue;

            // Offset of the projected box; a box that does not project has none.
            Optional<ScreenRect> onScreen = ScreenProjector.project(candidate.getBoundingBox());
            // An infinite offset is not final yet: the cursor ray below can still give an
            // off-screen box a finite offset.
            double offset = onScreen.map(ScreenProjector::offset).orElse(Double.POSITIVE_INFINITY);

            // A box close to the cursor ray gets an offset scaled from its gap.
            if (ray != null) {
                double rayOffset = rayGap(ray, candidate.getBoundingBox());
                if (rayOffset <= RAY_TOLERANCE) {
                    offset = Math.min(offset, rayOffset / RAY_TOLERANCE * p.maxScreenOffset());
                }
            }

            if (offset == Double.POSITIVE_INFINITY || offset > p.maxScreenOffset()) continue;

            // Off the cursor, only hostile candidates rank.
            boolean underCursor = offset <= 0;
            if (!underCursor && !TargetRules.isHostileCandidate(player, candidate)) continue;

            // The 1e-4 floor avoids dividing by zero when maxScreenOffset is 0. Example with range
            // 8 and distance 2 inside true reach, offset 0: 3.0 + 0.75 + 0.5 = 4.25.
            double offsetScore = 1.0 - (offset / Math.max(1e-4, p.maxScreenOffset()));
            double distScore = 1.0 - Mth.clamp(distance / p.acquireRange(), 0.0, 1.0);
            double inReach = distance <= p.trueReach() ? 1.0 : 0.0;
            double score = offsetScore * OFFSET_WEIGHT + distScore * DISTANCE_WEIGHT + inReach * IN_REACH_BONUS;

            // Every score here is at least 0, so a stickiness above 1 raises the current target
            // and a stickiness below 1 would lower it.
            if (candidate == hovered) score *= p.stickiness();

            candidates.add(new Candidate(candidate, score));
        }

        // Best score first; entity id makes ties deterministic.
        candidates.sort(Comparator.comparingDouble(Candidate::score).reversed()
                .thenComparingInt(c -> c.entity().getId()));

        LivingEntity next = null;
        int checked = 0;
        for (Candidate c : candidates) {
            // Only the top three get a line-of-sight check. If all three are blocked, nothing is
            // armed, even when a lower-ranked candidate is visible.
            if (checked++ >= LOS_CHECK_LIMIT) break;
            if (TargetRules.hasLineOfSight(player, c.entity())) {
                next = c.entity();
                break;
            }
        }
        hovered = next;
    }

    /** How far a world ray passes from a box, measured at the point nearest the box centre. */
    private static double rayGap(ScreenProjector.Ray ray, AABB box) {
        var centre = box.getCenter();
        // Clamping at 0 means a box behind the ray origin is measured from the origin itself.
        double ahead = Math.max(0.0, centre.subtract(ray.origin()).dot(ray.direction()));
        var closest = ray.origin().add(ray.direction().scale(ahead));
        return TargetRules.distanceToBox(closest, box);
    }

    /**
     * Snapshot the intent at the moment of a click; a dead or removed target
     * is dropped.
     */
    public static SwingIntent snapshotOnClick(LocalPlayer player) {
        // The lock is copied into a local so the checks and the snapshot see the same entity.
        LivingEntity hover = hovered;
        if (hover != null && (!hover.isAlive() || hover.isRemoved())) {
            hover = null;
        }
        return new SwingIntent(hover, fallbackFacing(player));
    }

    /**
     * Where to swing when nothing is armed: toward where the cursor ray meets
     * the player's own level. Dead ahead when it does not.
     */
    private static Vec3 fallbackFacing(LocalPlayer player) {
        var look = player.getViewVector(1.0f);
        if (!ScreenProjector.cursorFree()) return look;

        ScreenProjector.Ray ray = ScreenProjector.cursorRay();
        // The ray must point down by more than 1e-3. Otherwise the divide on the next line blows
        // up, or the hit lands behind the origin.
        if (ray == null || ray.direction().y > -1e-3) return look;

        // Distance along the ray to the player's height. Example: an origin 10 above the player
        // with direction.y of -0.5 gives 20.
        double distance = (player.getY() - ray.origin().y) / ray.direction().y;
        var ground = ray.origin().add(ray.direction().scale(distance));
        var toGround = new Vec3(
                ground.x - player.getX(), 0, ground.z - player.getZ());
        // The vector is flattened and not normalised. A ground point right under the player gives
        // almost zero length, so the look vector is used instead.
        return toGround.lengthSqr() < 1e-4 ? look : toGround;
    }

    private record Candidate(LivingEntity entity, double score) {}
}
