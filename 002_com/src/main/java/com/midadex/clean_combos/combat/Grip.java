package com.midadex.clean_combos.combat;

/** How the player is holding the weapon this swing. */
public enum Grip {
    ONE_HANDED,
    DUAL_WIELD,
    TWO_HANDED
}
