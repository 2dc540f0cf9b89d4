package com.midadex.clean_combos.combat;

import net.minecraft.world.item.ItemStack;

/**
 * One committed attack: which grip and hand swings, the weapon and its profile, this attack's
 * swing step, and the planned lunge and timing numbers.
 */
public record PlannedSwing(ComboSlot slot, Grip grip, SwingHand hand, ItemStack weapon,
        WeaponProfile profile, SwingStep step, float snapDistance, int lungeTicks,
        int effectiveWindupTicks, int effectiveRecoveryLockTicks, int effectiveRecoveryTotalTicks, boolean airborne, boolean running) {
    public boolean approached() {
        return lungeTicks > 0;
    }
}
