package com.midadex.clean_combos.combat;

/** Which alternating slot a swing occupies in a combo. */
public enum ComboSlot {
    FIRST,
    SECOND
}
