package com.midadex.clean_combos.client.targeting;

/**
 * Everything {@link TargetAcquirer#tick} needs from its caller.
 *
 * @param stickiness multiplies the hovered entity's own score, so the current
 *                   target is favoured over its neighbours
 */
public record AcquisitionParams(double acquireRange, double trueReach, double maxScreenOffset, float stickiness) {
}
