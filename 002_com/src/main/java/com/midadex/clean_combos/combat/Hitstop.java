package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.config.CleanCombosConfig;

/**
 * The hit-impact pause on the attacker's swing clock. Heavy movesets (chop, aerial) get one tick
 * more than the configured base. {@link AttackSession#applyHitstop} does the holding.
 */
public final class Hitstop {
    private Hitstop() {
    }

    /** The freeze length, in ticks, for the given planned swing. */
    public static int ticksFor(PlannedSwing swing) {
        int base = CleanCombosConfig.get().hitstopTicks;
        if (base <= 0) {
            return 0;
        }
        Moveset moveset = swing.profile().moveset();
        boolean heavy = moveset == Moveset.CHOP || moveset == Moveset.AERIAL;
        return base + (heavy ? 1 : 0);
    }
}
