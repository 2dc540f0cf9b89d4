package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.mixin.LivingEntityAccessor;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads per-hand stats (attack speed) and swaps in the off-hand so vanilla attack code
 * attributes off-hand swings to the off-hand weapon.
 */
public final class HandStats {
    /** Vanilla's base player attack speed, used when the attribute is unavailable. */
    private static final double DEFAULT_ATTACK_SPEED = 1.6;
    private static final ResourceLocation GRIP_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("clean_combos", "grip_damage");
    /** True while {@link #attackWith} is firing its per-target {@code Player.attack} calls. */
    public static boolean strikeInProgress = false;
    private HandStats() {
    }

    /**
     * Reads the given hand's item.
     */
    public static ItemStack stackFor(LivingEntity entity, SwingHand hand) {
        return hand == SwingHand.OFF ? entity.getOffhandItem() : entity.getMainHandItem();
    }

    /**
     * Effective attack speed for the given hand. Main hand is the entity's live attribute.
     * Off hand derives from the live value minus the main-hand weapon's added speed plus the
     * off-hand weapon's added speed.
     */
    public static double attackSpeed(LivingEntity entity, SwingHand hand) {
        if (!entity.getAttributes().hasAttribute(Attributes.ATTACK_SPEED)) {
            return DEFAULT_ATTACK_SPEED;
        }
        double current = entity.getAttributeValue(Attributes.ATTACK_SPEED);
        if (hand != SwingHand.OFF) {
            return Math.max(0.05, current);
        }
        double mainStat = addedSpeed(entity.getMainHandItem());
        double offStat = addedSpeed(entity.getOffhandItem());
        return Math.max(0.05, current - mainStat + offStat);
    }

    /**
     * Sums a stack's ADD_VALUE attack-speed modifiers.
     */
    private static double addedSpeed(ItemStack stack) {
        double[] sum = {0.0};
        stack.forEachModifier(EquipmentSlot.MAINHAND, (attribute, modifier) -> {
            if (attribute.equals(Attributes.ATTACK_SPEED)
                    && modifier.operation() == AttributeModifier.Operation.ADD_VALUE) {
                sum[0] += modifier.amount();
            }
        });
        return sum[0];
    }

    /**
     * Runs the swing's strikes. For {@link SwingHand#MAIN} it attacks directly. For {@link SwingHand#OFF}
     * the two hands are swapped for the attack only -- the off-hand stack moves into the main-hand slot
     * and the old main becomes the off-hand -- then restored, so {@code Player.attack}'s main-hand reads
     * consult the off-hand weapon.
     *
     * <p>{@code strikes} are attacked in order, with {@link #strikeInProgress} set for the duration.
     */
    public static void attackWith(Player player, SwingHand hand, float facingYaw, List<Strike> strikes, float gripMultiplier) {
        // Attack along the committed direction for the duration of the strikes.
        float savedYaw = player.getYRot();
        player.setYRot(facingYaw);
        Runnable strike = () -> {
            strikeInProgress = true;
            AttributeInstance damage = player.getAttribute(Attributes.ATTACK_DAMAGE);
            try {
                for (Strike hit : strikes) {
                    LivingEntity target = hit.target();
                    float multiplier = gripMultiplier * hit.damageMultiplier();
                    // Grip and per-hit scaling as one temporary multiplier on the ATTACK_DAMAGE attribute.
                    boolean scaled = damage != null && Math.abs(multiplier - 1.0F) > 0.0001F;
                    if (scaled) {
                        double factor = multiplier - 1.0;
                        damage.addTransientModifier(new AttributeModifier(GRIP_DAMAGE_ID, factor,
                                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                    }
                    CleanCombosApi.setCurrentStrike(hit.info());
                    try {
                        ((LivingEntityAccessor) player).clean_combos$setLastAttackedTicks(10000);
                        target.invulnerableTime = 0;
                        player.attack(target);
                    } finally {
                        CleanCombosApi.setCurrentStrike(null);
                        if (scaled) {
                            damage.removeModifier(GRIP_DAMAGE_ID);
                        }
                    }
                }
            } finally {
                strikeInProgress = false;
            }
        };
        try {
            if (hand == SwingHand.OFF) {
                runWithHandsSwapped(player, strike);
            } else {
                strike.run();
            }
        } finally {
            player.setYRot(savedYaw);
        }
    }

    /**
     * Mirrors vanilla's conditions for a melee critical hit.
     */
    public static boolean wouldCrit(Player player) {
        return player.fallDistance > 0.0F
                && !player.onGround()
                && !player.onClimbable()
                && !player.isInWater()
                && !player.hasEffect(MobEffects.BLINDNESS)
                && !player.isPassenger()
                && !player.isSprinting();
    }

    /**
     * Swaps the main-hand and off-hand stacks (both storage slots and their attribute modifiers), runs the
     * action, and swaps back.
     */
    private static void runWithHandsSwapped(Player player, Runnable action) {
        Inventory inventory = player.getInventory();
        int slot = inventory.selected;
        ItemStack main = inventory.items.get(slot);
        ItemStack off = inventory.offhand.get(0);
        Multimap<Holder<Attribute>, AttributeModifier> mainMods = modifiers(main);
        Multimap<Holder<Attribute>, AttributeModifier> offMods = modifiers(off);

        // Swap the attribute modifiers directly, without going through equipment changes.
        player.getAttributes().removeAttributeModifiers(mainMods);
        player.getAttributes().addTransientAttributeModifiers(offMods);
        inventory.items.set(slot, off);
        inventory.offhand.set(0, main);
        try {
            action.run();
        } finally {
            inventory.items.set(slot, main);
            inventory.offhand.set(0, off);
            player.getAttributes().removeAttributeModifiers(offMods);
            player.getAttributes().addTransientAttributeModifiers(mainMods);
        }
    }

    /**
     * Snapshot of a stack's main-hand attribute modifiers.
     */
    private static Multimap<Holder<Attribute>, AttributeModifier> modifiers(ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = HashMultimap.create();
        stack.forEachModifier(EquipmentSlot.MAINHAND, map::put);
        return map;
    }
}
