package com.midadex.clean_combos.combat;

import com.midadex.clean_combos.config.CleanCombosConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Thrust weapons get extra reach. The bonus rides the player's
 * {@link Attributes#ENTITY_INTERACTION_RANGE} as a transient modifier reconciled against
 * {@link Movesets#detect}.
 */
public final class SpearReach {
    private static final ResourceLocation MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("clean_combos", "spear_reach");

    private SpearReach() {
    }

    /** Reconciles the transient modifier with the wielded weapon's moveset. */
    public static void tick(Player player) {
        AttributeInstance range = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        if (range == null) {
            return;
        }
        double bonus = bonusFor(Movesets.detect(player.getMainHandItem()));
        AttributeModifier current = range.getModifier(MODIFIER_ID);
        if (bonus > 0) {
            if (current == null || current.amount() != bonus) {
                range.removeModifier(MODIFIER_ID);
                range.addTransientModifier(new AttributeModifier(MODIFIER_ID, bonus, AttributeModifier.Operation.ADD_VALUE));
            }
        } else if (current != null) {
            range.removeModifier(MODIFIER_ID);
        }
    }

    /** The extra interaction range a wielded weapon's moveset grants (0 for everything but thrust). */
    public static double bonusFor(Moveset moveset) {
        return moveset == Moveset.THRUST ? CleanCombosConfig.get().spearReachBonus : 0.0;
    }

    /** The bonus a living entity's mod-managed modifier currently contributes, 0 if absent. */
    public static double appliedBonus(LivingEntity entity) {
        AttributeInstance range = entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
        AttributeModifier current = range != null ? range.getModifier(MODIFIER_ID) : null;
        return current != null ? current.amount() : 0.0;
    }
}
