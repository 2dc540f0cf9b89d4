package com.midadex.clean_combos.combat;

/** One attack step: the side it comes from and its {@link SwingArc}. */
public record SwingStep(SwingSide side, SwingArc arc) {
}
