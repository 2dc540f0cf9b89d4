package com.midadex.clean_combos.combat;

import java.util.Locale;

/**
 * The movement style a weapon's swings are built around, each mapped to a pose family.
 */
public enum Moveset {
    /** A horizontal slash. */
    SWING(PoseFamily.HORIZONTAL),
    /** An overhead downward cleave. */
    CHOP(PoseFamily.OVERHEAD),
    /** A forward thrust. */
    THRUST(PoseFamily.THRUST),
    /** Unarmed punches. */
    FIST(PoseFamily.PUNCH),
    /** An overhead aerial strike. */
    AERIAL(PoseFamily.OVERHEAD);

    /** The animation pose family this moveset uses. */
    public final PoseFamily poseFamily;

    Moveset(PoseFamily poseFamily) {
        this.poseFamily = poseFamily;
    }

    /** True for the empty-hand moveset. */
    public boolean isFist() {
        return this == FIST;
    }

    /** Whether this moveset uses both hands when the off-hand is free. */
    public boolean twoHandsWhenFree() {
        return this == SWING || this == THRUST;
    }

    /** Parses a moveset from its (case-insensitive) name. */
    public static Moveset parse(String name) {
        return Moveset.valueOf(name.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * The animation pose family shared by movesets.
     */
    public enum PoseFamily {
        HORIZONTAL,
        OVERHEAD,
        THRUST,
        PUNCH
    }
}
