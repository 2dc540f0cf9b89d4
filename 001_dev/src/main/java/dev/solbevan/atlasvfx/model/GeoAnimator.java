package dev.solbevan.atlasvfx.model;

import net.minecraft.world.entity.LivingEntity;

/** Poses a model's parts from the entity and its animation state. */
@FunctionalInterface
public interface GeoAnimator {
    void tick(LivingEntity entity, GeoAnimationState animation);
}
