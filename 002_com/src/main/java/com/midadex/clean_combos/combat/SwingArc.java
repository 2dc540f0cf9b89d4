package com.midadex.clean_combos.combat;

/** Degrees: 0 = straight ahead. {@code planeTiltDeg} tilts the sweep plane off its base axis. */
public record SwingArc(float startDeg, float endDeg, float planeTiltDeg) {
}
