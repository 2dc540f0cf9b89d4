package com.midadex.clean_combos.api;

import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.WeaponType;

import java.util.Locale;

/**
 * How a swing strikes, collapsed to three classes. Derived from the weapon
 * type plus moveset.
 */
public enum DamageKind {
    SLASHING,
    PIERCING,
    BLUDGEONING;

    /** Lower-case name of the constant. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The class of a real swing given its weapon type and moveset. */
    public static DamageKind of(WeaponType type, Moveset moveset) {
        if (moveset == Moveset.FIST) {
            return type == WeaponType.CLAW ? SLASHING : BLUDGEONING;
        }
        if (!isEdged(type)) return BLUDGEONING;
        return moveset == Moveset.THRUST ? PIERCING : SLASHING;
    }

    /** Whether weapons of this type count as edged (blade-like). */
    public static boolean isEdged(WeaponType type) {
        return switch (type) {
            case SWORD, GREATSWORD, KATANA, RAPIER, DAGGER, AXE,
                 SCYTHE, HALBERD, SPEAR, TRIDENT, CLAW -> true;
            case MACE, HAMMER, STAFF, FIST, TOOL, OTHER -> false;
        };
    }
}
