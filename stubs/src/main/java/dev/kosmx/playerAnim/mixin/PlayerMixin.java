// Stand-in for playerAnimator 2.0 (library, working replacement): gives each client player its animation stack, fires the
// register event when the player is created, and ticks the stack with the player.
package dev.kosmx.playerAnim.mixin;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
abstract class PlayerMixin implements IAnimatedPlayer {
    @Unique
    private final AnimationStack playerAnimator$stack = new AnimationStack();

    @Inject(method = "<init>", at = @At("RETURN"))
    private void playerAnimator$register(CallbackInfo ci) {
        if ((Object) this instanceof AbstractClientPlayer player) {
            PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.invoker().registerAnimation(player, playerAnimator$stack);
        }
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void playerAnimator$tick(CallbackInfo ci) {
        if ((Object) this instanceof AbstractClientPlayer) playerAnimator$stack.tick();
    }

    @Override
    public AnimationStack playerAnimator$getAnimation() {
        return playerAnimator$stack;
    }
}
