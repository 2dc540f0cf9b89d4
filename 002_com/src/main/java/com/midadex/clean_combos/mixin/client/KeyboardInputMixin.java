package com.midadex.clean_combos.mixin.client;

import com.midadex.clean_combos.client.ClientCombat;

import net.minecraft.client.player.Input;
import net.minecraft.client.player.KeyboardInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Movement discipline: the input just read is handed to the combo system to freeze or damp. */
@Mixin(KeyboardInput.class)
public abstract class KeyboardInputMixin {

    @Inject(method = "tick(ZF)V", at = @At("TAIL"))
    private void clean_combos$discipline(boolean moveSlowly, float sneakingSpeedMultiplier, CallbackInfo ci) {
        ClientCombat.modifyInput((Input) (Object) this);
    }
}
