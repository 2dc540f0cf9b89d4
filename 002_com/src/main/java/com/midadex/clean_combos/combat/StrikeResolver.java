package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.targeting.TargetRules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Sector target resolution with {@link com.midadex.clean_combos.targeting.TargetRules}
 * validation: candidates come from a bounding-box query, their surface must be within range of
 * the eye position, they must lie inside the swing cone and have a clear line of sight.
 * Ordered primary focus first, then by off-angle, distance and entity id.
 */
public final class StrikeResolver {
    /** Minimum vertical tolerance of the cone (degrees). */
    private static final double VERTICAL_TOLERANCE_DEG = 35.0;

    private record Hit(LivingEntity target, double offAngle, double distance) {
    }
    private StrikeResolver() {
    }

    public static List<LivingEntity> resolve(LivingEntity attacker, @Nullable LivingEntity primary,
                                                              PlannedSwing swing, float facingYaw, float facingPitch) {
        WeaponProfile profile = swing.profile();
        Vec3 eye = attacker.getEyePosition();
        AABB search = attacker.getBoundingBox().inflate(profile.range() + 2.0);

        List<LivingEntity> candidates = attacker.level().getEntitiesOfClass(LivingEntity.class, search,
                target -> TargetRules.isStrikeable(attacker, target));

        List<Hit> hits = new ArrayList<>();
        for (LivingEntity target : candidates) {
            AABB box = target.getBoundingBox();
            double distance = TargetRules.distanceToBox(eye, box);
            if (distance > profile.range()) {
                continue;
            }
            Vec3 center = box.getCenter();
            double horizontal = Math.sqrt((center.x - attacker.getX()) * (center.x - attacker.getX())
                    + (center.z - attacker.getZ()) * (center.z - attacker.getZ()));
            // Angular half-width the box subtends from the attacker: a wide target is
            // in-cone even when its center sits a few degrees outside.
            double halfWidth = Math.toDegrees(Math.atan2(box.getXsize() * 0.5, Math.max(horizontal, 0.001)));
            double offAngle;
            if (horizontal < 0.001) {
                offAngle = 0.0;
            } else {
                double dx = center.x - attacker.getX();
                double dz = center.z - attacker.getZ();
                offAngle = Math.abs(Mth.wrapDegrees(TargetRules.yawOf(dx, dz) - facingYaw)) - halfWidth;
            }
            if (offAngle > profile.coneHalfAngleDeg()) {
                continue;
            }
            // Vertical: the box's own height span widens how far up/down it can be hit.
            double halfHeight = Math.toDegrees(Math.atan2(box.getYsize() * 0.5, Math.max(horizontal, 0.001)));
            double pitchOff = Math.abs(TargetRules.pitchOf(center.subtract(eye)) - facingPitch) - halfHeight;
            if (pitchOff > Math.max(profile.coneHalfAngleDeg(), VERTICAL_TOLERANCE_DEG)) {
                continue;
            }
            if (!TargetRules.hasLineOfSight(attacker, target)) {
                continue;
            }
            hits.add(new Hit(target, Math.max(0, offAngle), distance));
        }
        hits.sort(Comparator.comparing((Hit h) -> h.target != primary)
                .thenComparingDouble(Hit::offAngle)
                .thenComparingDouble(Hit::distance)
                .thenComparingInt(h -> h.target.getId()));

        List<LivingEntity> result = new ArrayList<>();
        for (int i = 0; i < hits.size() && i < profile.maxTargets(); i++) {
            result.add(hits.get(i).target);
        }
        return result;
    }
}
