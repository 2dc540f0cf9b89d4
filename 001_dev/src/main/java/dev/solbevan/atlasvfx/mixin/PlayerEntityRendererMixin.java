/*
 * Wraps the player renderer's first-person arm methods so arm drawing goes through a provider
 * chosen by ProviderSeam.wrapArm. Both sides share one helper that runs the original draw and then
 * the character-effect overlays into that same provider. Afterwards the provider is finished,
 * unless wrapArm returned the caller's own provider. Overlays use the replaced arm bone and
 * texture when Replacements supplies them, and otherwise the vanilla arm, sleeve and skin texture.
 */
package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.model.Replacements;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(PlayerRenderer.class)
abstract class PlayerEntityRendererMixin {
    @WrapMethod(method = { "renderRightArm", "renderRightHand" })
    private void atlasvfx$seamRightArm(
        PoseStack matrices, MultiBufferSource provider, int light, AbstractClientPlayer player,
        Operation<Void> original
    ) {
        arm(HumanoidArm.RIGHT, matrices, provider, light, player, original);
    }

    @WrapMethod(method = { "renderLeftArm", "renderLeftHand" })
    private void atlasvfx$seamLeftArm(
        PoseStack matrices, MultiBufferSource provider, int light, AbstractClientPlayer player,
        Operation<Void> original
    ) {
        arm(HumanoidArm.LEFT, matrices, provider, light, player, original);
    }

    private void arm(
        HumanoidArm side, PoseStack matrices, MultiBufferSource provider, int light,
        AbstractClientPlayer player, Operation<Void> original
    ) {
        // Unlike the entity seam, the original is always called with whatever wrapArm returns,
        // including the unchanged provider.
        var wrapped = ProviderSeam.wrapArm(player, side, provider);

        try {
            original.call(matrices, wrapped, light, player);
            // Overlays are drawn into the wrapped provider before finish runs, so they pass
            // through the same seam as the arm itself.
            overlays(side, matrices, wrapped, light, player);
        } finally {
            // Only a provider that wrapArm created is finished; the caller's own provider is left
            // alone.
            if (wrapped != provider) ProviderSeam.finish(wrapped);
        }
    }

    private void overlays(HumanoidArm side, PoseStack matrices, MultiBufferSource consumers, int light, AbstractClientPlayer player) {
        // Cheap early exit when no character effects are active, which skips the model lookup and
        // the replacement query.
        if (!CharacterEffects.any()) return;

        // Casting through Object is the usual mixin way to reach the target class from inside the
        // mixin.
        PlayerModel<AbstractClientPlayer> model = (PlayerModel<AbstractClientPlayer>) ((PlayerRenderer) (Object) this).getModel();
        Replacements.PosedArm replaced = Replacements.drawArm(player, side, model, matrices, consumers, light);
        // A non-null result means a replacement arm was drawn, so effects follow its bone and
        // texture with no sleeve part; otherwise they use the vanilla arm and sleeve for the
        // requested side.
        if (replaced != null) {
            CharacterEffects.drawArm(player, replaced.bone(), null, replaced.texture(), matrices, consumers, light);
            return;
        }
        CharacterEffects.drawArm(
            player,
            side == HumanoidArm.RIGHT ? model.rightArm : model.leftArm,
            side == HumanoidArm.RIGHT ? model.rightSleeve : model.leftSleeve,
            player.getSkin().texture(),
            matrices, consumers, light
        );
    }
}
