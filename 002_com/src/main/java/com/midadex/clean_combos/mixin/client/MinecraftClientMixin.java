package com.midadex.clean_combos.mixin.client;

import com.midadex.clean_combos.client.ClientCombat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The left-click hooks: a click goes to the combo system first, and a locked
 * swing keeps the held click from breaking blocks.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftClientMixin {

    @Inject(method = "startAttack()Z", at = @At("HEAD"), cancellable = true)
    private void clean_combos$attackClick(CallbackInfoReturnable<Boolean> cir) {
        if (ClientCombat.onAttackClick((Minecraft) (Object) this)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "continueAttack(Z)V", at = @At("HEAD"), cancellable = true)
    private void clean_combos$holdBlockBreaking(boolean leftClick, CallbackInfo ci) {
        if (ClientCombat.suppressesBlockBreaking()) {
            ci.cancel();
        }
    }
}
