/*
 * Swaps the death message for a weapon-keyed translation when the death belongs to the strike
 * CleanCombosApi reports as current. In every other case it returns without setting a value, so
 * the game builds its usual message.
 */
package com.midadex.clean_combos.mixin;

import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.api.StrikeInfo;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Weapon-specific death messages for kills made by the current strike.
 * Key: death.clean_combos.<weaponType> with the victim and killer as
 * arguments, or death.clean_combos.<weaponType>.item with the weapon's name
 * as a third argument when the weapon carries a custom name.
 */
@Mixin(DamageSource.class)
public abstract class DamageSourceMixin {

    @Inject(method = "getLocalizedDeathMessage(Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraft/network/chat/Component;",
            at = @At("HEAD"), cancellable = true)
    private void clean_combos$weaponDeathMessage(LivingEntity killed, CallbackInfoReturnable<Component> cir) {
        StrikeInfo strike = CleanCombosApi.currentStrike();
        // The cast goes through Object because the mixin class is not a DamageSource subtype at
        // compile time.
        DamageSource self = (DamageSource) (Object) this;
        // These are reference comparisons: the killed entity must be the strike's target and this
        // source's entity must be the strike's attacker, so other damage that kills the same
        // target keeps its normal message.
        if (strike == null || strike.target() != killed || self.getEntity() != strike.attack().attacker()) {
            return;
        }
        String key = "death.clean_combos." + strike.attack().weaponType().id();
        ItemStack weapon = strike.attack().weapon();
        Component killer = strike.attack().attacker().getDisplayName();
        // The empty check comes first, so an empty weapon stack always falls to the plain
        // two-argument key.
        if (!weapon.isEmpty() && weapon.has(DataComponents.CUSTOM_NAME)) {
            cir.setReturnValue(Component.translatable(key + ".item",
                    killed.getDisplayName(), killer, weapon.getDisplayName()));
        } else {
            cir.setReturnValue(Component.translatable(key, killed.getDisplayName(), killer));
        }
    }
}
