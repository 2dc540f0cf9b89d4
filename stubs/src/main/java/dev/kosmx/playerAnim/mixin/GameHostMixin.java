// Stand-in for playerAnimator 2.0 (library, working replacement): in first person, while a layer asks for the
// third-person model, the player is drawn as a model from the camera and the game's first-person hand is not.
package dev.kosmx.playerAnim.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameHost.class)
abstract class GameHostMixin {
    @ModifyExpressionValue(method = "frame", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;isDetached()Z"))
    private boolean playerAnimator$drawModel(boolean detached) {
        return detached || IAnimatedPlayer.firstPersonModel(Minecraft.getInstance().player) != null;
    }

    @Inject(method = "hand", at = @At("HEAD"), cancellable = true)
    private void playerAnimator$skipHand(LocalPlayer player, PlayerRenderer renderer, MultiBufferSource.BufferSource buffers, CallbackInfo ci) {
        if (IAnimatedPlayer.firstPersonModel(player) != null) ci.cancel();
    }
}
