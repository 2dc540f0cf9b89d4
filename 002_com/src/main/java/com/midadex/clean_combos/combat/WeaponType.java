package com.midadex.clean_combos.combat;

import java.util.Locale;

/**
 * The kind of weapon held, as read from its item: it picks the death message, the weapon-type
 * tag and how the swing strikes.
 */
public enum WeaponType {
    SWORD,
    GREATSWORD,
    KATANA,
    RAPIER,
    DAGGER,
    AXE,
    SCYTHE,
    HALBERD,
    SPEAR,
    TRIDENT,
    CLAW,
    MACE,
    HAMMER,
    STAFF,
    FIST,
    TOOL,
    OTHER;

    /** Lower-case name of the constant. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The lang key of this type's display name. */
    public String translationKey() {
        return "clean_combos.weapon_type." + id();
    }
}
