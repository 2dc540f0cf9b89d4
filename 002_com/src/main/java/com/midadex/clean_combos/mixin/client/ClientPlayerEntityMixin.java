/*
 * Stops the local player from starting a sprint while ClientCombat reports sprinting as blocked;
 * otherwise the game's own sprint check runs unchanged.
 */
package com.midadex.clean_combos.mixin.client;

import com.midadex.clean_combos.client.ClientCombat;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocalPlayer.class)
public abstract class ClientPlayerEntityMixin {

	@Inject(method = "canStartSprinting()Z",at= @At("HEAD"),cancellable = true)
	private void clean_combos$holdSprintOff(CallbackInfoReturnable<Boolean> cir){
		// Setting a return value cancels the original method at its head.
		if( ClientCombat.blocksSprint()){
			cir.setReturnValue(false);
		}
	}
}
