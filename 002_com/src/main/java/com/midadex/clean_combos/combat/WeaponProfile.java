package com.midadex.clean_combos.combat;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

/**
 * Everything that describes how one weapon attacks: its moveset, the two combo steps, timing, ranges, target
 * limits, tracking budget and arc scale.
 */
public record WeaponProfile(Moveset moveset, SwingStep first, SwingStep second, MovesetTiming timing,
                            double range, double acquireRange, float coneHalfAngleDeg, int maxTargets,
                            int approachPenaltyTicks, int chainGraceTicks, TrackingBudget tracking,
                            /** Scale applied to the swing arc. */
                            float arcScale) {
    /** Additional arc width per Sweeping Edge level. */
    public static final float SWEEPING_ARC_PER_LEVEL = 0.15f;

    public SwingStep step(ComboSlot slot) {
        return slot == ComboSlot.FIRST ? first : second;
    }

    /**
     * The profile with Sweeping Edge applied: for sweeping pose families the cone and arc widen by
     * {@code 1 + 0.15 x level} and the target limit grows by the level.
     */
    public WeaponProfile withSweeping(ItemStack weapon) {
        int level = WeaponEnchants.level(weapon, Enchantments.SWEEPING_EDGE);
        if (level <= 0 || !SwingGeometry.sweeps(this.moveset.poseFamily))
            return this;
        float scale = 1.0f + SWEEPING_ARC_PER_LEVEL * level;
        return new WeaponProfile(this.moveset, this.first, this.second, this.timing, this.range, this.acquireRange,
                this.coneHalfAngleDeg * scale, this.maxTargets + level, this.approachPenaltyTicks,
                this.chainGraceTicks, this.tracking, this.arcScale * scale);
    }
}
