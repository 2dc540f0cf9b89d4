package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.api.StrikeInfo;

import net.minecraft.world.entity.LivingEntity;

/** A resolved hit, ready to dispatch. */
public record Strike(LivingEntity target, StrikeInfo info, float damageMultiplier) {
}
