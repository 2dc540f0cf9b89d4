/*
 * Lets ClientCombat hold a living entity's body yaw fixed on the client by overriding the per-tick
 * head-turn step.
 */
package com.midadex.clean_combos.mixin.client;

import com.midadex.clean_combos.client.ClientCombat;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class LivingEntityClientMixin {
    @Inject(method = "tickHeadTurn(FF)F", at = @At("HEAD"), cancellable = true)
    private void clean_combos$turnHead(float bodyRotation, float headRotation, CallbackInfoReturnable<Float> cir) {
        LivingEntity mob = (LivingEntity) (Object) this;
        // Null means no lock, and the game's own turning logic runs.
        Float lockedBodyYaw = ClientCombat.bodyFacing(mob);
        if (lockedBodyYaw != null) {
            mob.yBodyRot = lockedBodyYaw;
            // Returns the second argument as-is in place of the game's computed value.
            cir.setReturnValue(headRotation);
        }
    }
}
