package com.midadex.clean_combos.targeting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The resolved target for a swing, if any, and the facing to use when there is none.
 */
public record SwingIntent(@Nullable LivingEntity target, Vec3 fallbackFacing) {
    @Nullable
    public LivingEntity target() {
        return target;
    }
}
