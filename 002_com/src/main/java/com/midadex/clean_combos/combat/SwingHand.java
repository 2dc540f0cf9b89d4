package com.midadex.clean_combos.combat;

/** Which hand carries a combo attack. */
public enum SwingHand {
    /**
     * BOTH is for attacks carried by both hands at once.
     */
    MAIN,
    OFF,
    BOTH
}
