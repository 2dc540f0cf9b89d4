package com.midadex.clean_combos.api;

import net.minecraft.world.entity.LivingEntity;

/**
 * What {@link CleanCombosApi#onStrike} hands each listener: the attack's facts
 * plus the struck entity.
 */
public record StrikeInfo(AttackInfo attack, LivingEntity target, boolean critical) {}
