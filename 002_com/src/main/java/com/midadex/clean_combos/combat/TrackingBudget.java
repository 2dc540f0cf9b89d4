package com.midadex.clean_combos.combat;

/** The per-swing tracking budget: how far the aiming may drift, and how fast. */
public record TrackingBudget(float yawEnvelopeDeg, float yawRatePerTick, float escapeFactor) {
}
