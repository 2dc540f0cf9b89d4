package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.config.CleanCombosConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Planning of one swing: which hand swings, which weapon profile applies, and how many ticks of windup, lock and
 * total the swing takes.
 * <p>
 * Timing comes from {@link MovesetTiming} scaled by attack speed, the grip and the config. A lunge toward a distant
 * target extends the windup.
 */
public final class SwingPlanner {
    /** Ticks per attack cycle at an attack speed of 1.0. */
    private static final float TICKS_PER_ATTACK_AT_SPEED_ONE = 20.0f;

    private SwingPlanner() {
    }

    /**
     * off is null for ONE_HANDED and TWO_HANDED grips. Under DUAL_WIELD it can still be null when
     * the offhand item has no detected moveset, so callers fall back to main.
     */
    public record Hands(Grip grip, Moveset main, @Nullable Moveset off) {
        @Nullable
        public Moveset off() {
            return off;
        }
    }

    /**
     * Returns null when the main-hand item has no moveset. With an empty offhand, bare fists get a
     * FIST off hand and other movesets may go two-handed. Two armed hands dual-wield, and any
     * other offhand item forces a one-handed grip.
     */
    @Nullable
    public static Hands hands(LivingEntity attacker) {
        Moveset main = Movesets.detect(attacker.getMainHandItem());
        if (main == null)
            return null;
        ItemStack off = attacker.getOffhandItem();
        if (off.isEmpty()) {
            if (main.isFist())
                return new Hands(Grip.DUAL_WIELD, main, Moveset.FIST);
            return new Hands(main.twoHandsWhenFree() ? Grip.TWO_HANDED : Grip.ONE_HANDED, main, null);
        }
        if (Movesets.isArmed(attacker.getMainHandItem()) && Movesets.isArmed(off))
            return new Hands(Grip.DUAL_WIELD, main, Movesets.detect(off));
        return new Hands(Grip.ONE_HANDED, main, null);
    }

    public static SwingHand handFor(ComboSlot slot, Grip grip) {
        return switch (grip) {
            case TWO_HANDED -> SwingHand.BOTH;
            // Dual wielding alternates hands: the first combo slot swings the main hand, the
            // second the off hand.
            case DUAL_WIELD -> slot == ComboSlot.FIRST ? SwingHand.MAIN : SwingHand.OFF;
            case ONE_HANDED -> SwingHand.MAIN;
        };
    }

    @Nullable
    public static WeaponProfile profileFor(LivingEntity attacker, ComboSlot slot) {
        return profileFor(attacker, slot, false);
    }

    /**
     * Picks the moveset the same way plan does, but applies only the sprint thrust, never the
     * airborne AERIAL override.
     */
    @Nullable
    public static WeaponProfile profileFor(LivingEntity attacker, ComboSlot slot, boolean sprinting) {
        Hands hands = hands(attacker);
        if (hands == null)
            return null;
        boolean offSwing = handFor(slot, hands.grip()) == SwingHand.OFF;
        Moveset weaponMoveset = offSwing && hands.off() != null ? hands.off() : hands.main();
        Moveset moveset = sprinting && weaponMoveset == Moveset.SWING ? Moveset.THRUST : weaponMoveset;
        return Movesets.profile(moveset, attacker, weaponMoveset)
                .withSweeping(HandStats.stackFor(attacker, offSwing ? SwingHand.OFF : SwingHand.MAIN));
    }

    /**
     * Airborne: no ground contact, not mounted, not climbing, swimming, gliding, or in creative flight.
     */
    public static boolean isAirborne(LivingEntity attacker) {
        return !attacker.onGround()
                && !attacker.isPassenger()
                && !attacker.onClimbable()
                && !attacker.isInWater()
                && !attacker.isFallFlying()
                && !(attacker instanceof Player player && player.getAbilities().flying);
    }

    /** Global attack-speed multiplier from the configured bonus percentage. */
    public static float speedBonus() {
        // Example: a bonus of 25 percent gives 1.25. Zero gives 1.0, which also turns off the
        // combo pause.
        return 1.0f + CleanCombosConfig.get().attackSpeedBonusPercent / 100.0f;
    }

    /**
     * Soft cap on the attack-speed stat: past the cap only the configured fraction of the excess counts.
     * A cap of zero or less disables it.
     */
    public static double softCapped(double attackSpeed) {
        CleanCombosConfig config = CleanCombosConfig.get();
        double cap = config.attackSpeedSoftCap;
        // Example: cap 4.0, over-cap fraction 0.5 and speed 6.0 give 4.0 + 2.0 * 0.5 = 5.0.
        if (cap <= 0.0 || attackSpeed <= cap)
            return attackSpeed;
        return cap + (attackSpeed - cap) * config.attackSpeedOverCap;
    }

    public static float gripSpeed(Grip grip) {
        CleanCombosConfig config = CleanCombosConfig.get();
        return switch (grip) {
            case TWO_HANDED -> config.twoHandedSpeed;
            case DUAL_WIELD -> config.dualWieldSpeed;
            case ONE_HANDED -> 1.0f;
        };
    }

    public static float gripDamage(Grip grip) {
        CleanCombosConfig config = CleanCombosConfig.get();
        return switch (grip) {
            case TWO_HANDED -> config.twoHandedDamage;
            case DUAL_WIELD -> config.dualWieldDamage;
            case ONE_HANDED -> 1.0f;
        };
    }

    @Nullable
    public static PlannedSwing plan(LivingEntity attacker, ComboSlot slot, float snapDistance, boolean airborne,
                                    boolean sprinting) {
        Hands hands = hands(attacker);
        if (hands == null)
            return null;
        SwingHand hand = handFor(slot, hands.grip());
        Moveset weaponMoveset = hand == SwingHand.OFF && hands.off() != null ? hands.off() : hands.main();
        Moveset swingMoveset = weaponMoveset;
        boolean lunging = false;
        // Airborne wins over sprinting, and a thrust weapon keeps its thrust in the air. Only the
        // sprint conversion marks the swing as lunging.
        if (airborne && swingMoveset != Moveset.THRUST) {
            swingMoveset = Moveset.AERIAL;
        } else if (sprinting && swingMoveset == Moveset.SWING) {
            // Sprinting turns a grounded swing into a running thrust.
            swingMoveset = Moveset.THRUST;
            lunging = true;
        }
        // The profile uses the swing's moveset, with the held weapon's moveset as the base.
        WeaponProfile profile = Movesets.profile(swingMoveset, attacker, weaponMoveset)
                .withSweeping(HandStats.stackFor(attacker, hand == SwingHand.OFF ? SwingHand.OFF : SwingHand.MAIN));
        SwingStep step = profile.step(slot);

        double baseAttackSpeed = HandStats.attackSpeed(attacker, hand) * gripSpeed(hands.grip());
        // The bonus is applied before the soft cap, so the cap also limits it. baseAttackSpeed
        // stays without the bonus for the combo pause.
        double attackSpeed = softCapped(baseAttackSpeed * speedBonus());
        // Airborne swings use the average cycle and the shorter of the two windup shares.
        float total = airborne ? averageCycleTicks(profile.timing(), attackSpeed)
                : swingCycleTicks(profile.timing(), slot, attackSpeed);
        float windupShare = airborne
                ? Math.min(profile.timing().firstWindupShare(), profile.timing().secondWindupShare())
                : (slot == ComboSlot.FIRST
                ? profile.timing().firstWindupShare() : profile.timing().secondWindupShare());

        // A lunge toward a distant target lengthens the windup.
        int lungeTicks = SwingGeometry.lungeTicks(snapDistance);
        float penaltyTicks = lungeTicks > 0
                ? profile.approachPenaltyTicks() * SwingGeometry.snapPenaltyShare(snapDistance) : 0;
        // The approach penalty is added before rounding, and the windup never drops below two
        // ticks. A lunge also needs at least three ticks beyond its travel.
        int windup = Math.max(2, Math.round(total * windupShare + penaltyTicks));
        if (lungeTicks > 0)
            windup = Math.max(windup, lungeTicks + 3);
        // The lock is the rest of the cycle; the total adds a recovery of at least two ticks.
        int lock = Math.max(1, Math.round(total * (1.0f - windupShare)));
        // Example: total 10 and windup share 0.4 give windup 4, lock 6 and recovery 12. A lock of
        // 1 still gets a recovery of 3.
        int recovery = lock + Math.max(2, lock);
        if (slot == ComboSlot.SECOND && !airborne) {
            // Grounded second swings add the combo pause to the lock.
            lock += comboPauseTicks(profile.timing(), baseAttackSpeed);
            // The pause lengthens the lock, so the recovery is raised to at least the new lock.
            recovery = Math.max(recovery, lock);
        }
        // The weapon stack is copied so the planned swing keeps the item as it was when planned.
        return new PlannedSwing(slot, hands.grip(), hand, HandStats.stackFor(attacker, hand).copy(),
                profile, step, lungeTicks > 0 ? snapDistance : 0.0f, lungeTicks, windup, lock, recovery,
                airborne, lunging);
    }

    /**
     * Cycle ticks for one combo beat: the first hit is longer and the second shorter by the moveset's beat,
     * scaled by the configured rhythm.
     */
    public static float swingCycleTicks(MovesetTiming timing, ComboSlot slot, double attackSpeed) {
        float beat = timing.beat() * Mth.clamp(CleanCombosConfig.get().comboRhythm, 0.0f, 1.0f);
        // Example: an average cycle of 10 and a beat of 0.2 at full rhythm give 12 ticks for the
        // first swing and 8 for the second, so a pair still takes 20.
        return averageCycleTicks(timing, attackSpeed) * (slot == ComboSlot.FIRST ? 1.0f + beat : 1.0f - beat);
    }

    /**
     * Pause added to the second swing's lock: twice the cycle ticks saved by the speed bonus, rounded.
     * Zero when the pause is disabled or the bonus does not speed anything up.
     *
     * @param baseAttackSpeed the attack speed with the grip applied but before the bonus
     */
    public static int comboPauseTicks(MovesetTiming timing, double baseAttackSpeed) {
        CleanCombosConfig config = CleanCombosConfig.get();
        if (!config.comboPause || speedBonus() <= 1.0f)
            return 0;
        // Both cycles are soft-capped so the pause matches the speed the bonus actually adds after
        // the cap. Example: base speed 1.6, bonus 1.25 and pace 1 give cycles of 12.5 and 10, so a
        // pause of 5 ticks when both are above the minimum cycle.
        float base = averageCycleTicks(timing, softCapped(baseAttackSpeed));
        float fast = averageCycleTicks(timing, softCapped(baseAttackSpeed * speedBonus()));
        return Math.max(0, Math.round(2.0f * (base - fast)));
    }

    /**
     * Average swing cycle: 20 ticks divided by attack speed, scaled by the pace config and never below the
     * moveset's minimum cycle.
     */
    public static float averageCycleTicks(MovesetTiming timing, double attackSpeed) {
        // The 0.05 floor keeps zero or negative speeds from dividing by zero or going negative,
        // and caps the unpaced cycle at 400 ticks.
        return Math.max(timing.minCycleTicks(),
                (float) (TICKS_PER_ATTACK_AT_SPEED_ONE / Math.max(0.05, attackSpeed)) * CleanCombosConfig.get().attackPace);
    }

    /** Plans the swing, then replaces its windup, lock and total with the given tick counts. */
    @Nullable
    public static PlannedSwing planWithTicks(LivingEntity attacker, ComboSlot slot, float snapDistance,
                                             boolean airborne, boolean sprinting, int windup, int lock, int recovery) {
        PlannedSwing planned = plan(attacker, slot, snapDistance, airborne, sprinting);
        if (planned == null)
            return null;
        // Only the three tick counts change. The lunge ticks stay, and the windup minimums from
        // plan are not reapplied.
        return new PlannedSwing(slot, planned.grip(), planned.hand(), planned.weapon(), planned.profile(), planned.step(),
                planned.snapDistance(), planned.lungeTicks(), windup, lock, recovery, planned.airborne(),
                planned.running());
    }
}
