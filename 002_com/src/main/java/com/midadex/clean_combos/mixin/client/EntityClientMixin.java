package com.midadex.clean_combos.mixin.client;

import com.midadex.clean_combos.client.fx.ComboCue;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The combo outline cue: lets {@link ComboCue#outlineColor} override an
 * entity's team colour. Null falls through to vanilla team logic untouched.
 */
@Mixin(Entity.class)
public abstract class EntityClientMixin {

    @Inject(method = "getTeamColor()I", at = @At("HEAD"), cancellable = true)
    private void clean_combos$comboCue(CallbackInfoReturnable<Integer> cir) {
        Integer tint = ComboCue.outlineColor((Entity) (Object) this);
        if (tint != null) {
            cir.setReturnValue(tint);
        }
    }
}
