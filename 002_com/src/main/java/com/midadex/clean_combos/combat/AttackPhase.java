package com.midadex.clean_combos.combat;

/** Live animation phase of a swing. */
public enum AttackPhase {
    IDLE,
    APPROACH,
    WINDUP,
    STRIKE,
    RECOVERY
}
