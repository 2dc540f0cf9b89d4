package com.midadex.clean_combos.api;

import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.combat.Grip;
import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingHand;
import com.midadex.clean_combos.combat.WeaponType;
import com.midadex.clean_combos.combat.WeaponTypes;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * <b>Everything</b> an attack carries, snapshotted into one immutable view.
 *
 * @param attacker    the swinging entity
 * @param weapon      the swing's weapon stack
 * @param weaponType  the deduced {@link WeaponType}
 * @param moveset     the animation family
 * @param kind        the damage classification
 * @param grip        the swing's grip
 * @param hand        the hand driving the strike
 * @param slot        position in the combo chain
 * @param jumpAttack  the swing was started airborne
 * @param running     the swing was started running
 */
public record AttackInfo(
        LivingEntity attacker,
        ItemStack weapon,
        WeaponType weaponType,
        Moveset moveset,
        DamageKind kind,
        Grip grip,
        SwingHand hand,
        ComboSlot slot,
        boolean jumpAttack,
        boolean running
) {

    /** Snapshots a planned swing. */
    public static AttackInfo of(LivingEntity attacker, PlannedSwing swing) {
        WeaponType type = WeaponTypes.of(swing.weapon());
        Moveset moveset = swing.profile().moveset();
        return new AttackInfo(attacker, swing.weapon(), type, moveset,
                DamageKind.of(type, moveset), swing.grip(), swing.hand(),
                swing.slot(), swing.airborne(), swing.running());
    }
}
