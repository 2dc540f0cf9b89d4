package com.midadex.clean_combos.combat;

/**
 * Timing parameters for a moveset: the beat length, two windup shares, and the minimum cycle length in ticks.
 */
public record MovesetTiming(float beat, float firstWindupShare, float secondWindupShare, float minCycleTicks) {
}
