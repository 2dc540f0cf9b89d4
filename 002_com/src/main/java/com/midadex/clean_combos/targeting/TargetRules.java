package com.midadex.clean_combos.targeting;

import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared rules that decide what <em>may</em> be struck and where it stands.
 */
public final class TargetRules {
    private TargetRules() {}

    /**
     * Whether {@code attacker} could attack {@code entity} at all. Excluded are non-living
     * entities, the attacker itself, dead or unattackable entities, spectators, the
     * attacker's mount or rider, allies, marker armour stands and the attacker's own pets.
     */
    public static boolean isStrikeable(LivingEntity attacker, Entity entity) {
        if (!(entity instanceof LivingEntity living) || living == attacker || !living.isAlive() || !living.isAttackable()) {
            return false;
        }
        if (living.isSpectator()
                || living.getVehicle() == attacker
                || attacker.getVehicle() == living
                || attacker.isAlliedTo(living)) {
            return false;
        }
        // Marker armour stands are the level's scenery, not things to swing at.
        if (living instanceof ArmorStand stand && stand.isMarker()) {
            return false;
        }
        if (living instanceof OwnableEntity tameable) {
            UUID owner = tameable.getOwnerUUID();
            // Untamed ownables report no owner, so null is checked before comparing.
            if (owner != null && owner.equals(attacker.getUUID())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether {@code living} is a strikeable <em>hostile</em> mob. A mob that is invisible
     * to a player attacker is excluded.
     */
    public static boolean isHostileCandidate(LivingEntity attacker, LivingEntity living) {
        return isStrikeable(attacker, living)
                && living instanceof Enemy
                && !(attacker instanceof Player player && living.isInvisibleTo(player));
    }

    /** Distance from a point out to a box's surface; zero for points inside it. */
    public static double distanceToBox(Vec3 point, AABB box) {
        double dx = Mth.clamp(point.x, box.minX, box.maxX) - point.x;
        double dy = Mth.clamp(point.y, box.minY, box.maxY) - point.y;
        double dz = Mth.clamp(point.z, box.minZ, box.maxZ) - point.z;
        // Each clamp snaps to the nearest face, so a point inside leaves all deltas zero. Point
        // (0,0,0) against x 2..3 gives 2 when y and z span 0.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Eye to body distance — the yardstick the reach limit is measured on. */
    public static double reachDistance(LivingEntity attacker, LivingEntity target) {
        // Measured to the box surface rather than the centre, so a wide mob is reachable at its
        // edge.
        return distanceToBox(attacker.getEyePosition(), target.getBoundingBox());
    }

    /** An unobstructed ray from the attacker's eye to the target's centre. */
    public static boolean hasLineOfSight(LivingEntity attacker, LivingEntity target) {
        Vec3 eye = attacker.getEyePosition();
        Vec3 centre = target.getBoundingBox().getCenter();
        // Fluids don't block the ray; only block colliders do.
        var clip = attacker.level().clip(new ClipContext(eye, centre,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, attacker));
        // Any block collider hit means blocked; entities in the way are not tested.
        return clip.getType() == HitResult.Type.MISS;
    }

    /** The yaw that faces a horizontal offset. */
    public static float yawOf(double offsetX, double offsetZ) {
        // atan2(z, x) measures from the +X axis, while the world's yaw 0 faces +Z, hence the -90.
        // Offset (0, 1) gives 90 - 90 = 0; offset (-1, 0) gives 180 - 90 = 90.
        return (float) (Mth.atan2(offsetZ, offsetX) * Mth.RAD_TO_DEG) - 90F;
    }

    /** The pitch {@link #pitchOf(Vec3)} carries from {@code from}'s eye to {@code victim}'s centre. */
    public static float pitchToward(LivingEntity from, Entity victim) {
        return pitchOf(victim.getBoundingBox().getCenter().subtract(from.getEyePosition()));
    }

    /** The pitch that faces an offset, in the world's degrees-down-positive convention. */
    public static float pitchOf(Vec3 offset) {
        double horizontal = Math.sqrt(offset.x * offset.x + offset.z * offset.z);
        // Negated so a target above gives a negative pitch (looking up). Offset y = 1 with
        // horizontal 1 gives -45.
        return (float) -(Mth.atan2(offset.y, horizontal) * Mth.RAD_TO_DEG);
    }

    /** The yaw that faces {@code victim}'s centre from {@code from}'s position. */
    public static float yawToward(Entity from, Entity victim) {
        Vec3 centre = victim.getBoundingBox().getCenter();
        // Only the horizontal offset counts, so height differences never change the yaw.
        return yawOf(centre.x - from.getX(), centre.z - from.getZ());
    }
}
