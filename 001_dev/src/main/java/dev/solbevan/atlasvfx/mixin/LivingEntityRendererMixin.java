/*
 * Hooks the living-entity render in two places. At the model body, Replacements.drawBody draws
 * after the vanilla body with the same entity, pose, light, overlay, colour and partial tick. At
 * each feature layer, Replacements.hidesFeature can drop the layer, and while ProviderSeam is
 * scoped the layer runs with its class entered as the current layer source.
 */
package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.model.Replacements;
import dev.solbevan.atlasvfx.parity.LayerSource;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LivingEntityRenderer.class)
abstract class LivingEntityRendererMixin {
    /**
     * With argsOnly, ordinal 1 picks the second float parameter of render, which is the partial
     * tick; the first is the yaw.
     */
    @WrapOperation(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/model/EntityModel;renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;III)V"
        )
    )
    private void atlasvfx$replacementBody(
        EntityModel<?> model, PoseStack matrices, VertexConsumer buffer, int light, int overlay, int color,
        Operation<Void> original,
        @Local(argsOnly = true) LivingEntity entity, @Local(argsOnly = true) MultiBufferSource provider,
        @Local(argsOnly = true, ordinal = 1) float tickDelta
    ) {
        // Vanilla's body goes first, so the replacement is drawn over it under the same pose
        // state.
        original.call(model, matrices, buffer, light, overlay, color);
        // The buffer source is passed instead of the body's buffer, so the replacement can request
        // buffers of its own render types.
        Replacements.drawBody(entity, model, matrices, provider, light, overlay, color, tickDelta);
    }

    @WrapOperation(
        method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/layers/RenderLayer;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/Entity;FFFFFF)V"
        )
    )
    private void atlasvfx$attributeFeature(
        RenderLayer<?, ?> layer, PoseStack matrices, MultiBufferSource provider, int light, Entity entity,
        float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch,
        Operation<Void> original
    ) {
        // A hidden layer skips the original call as well, so nothing of it is drawn.
        if (Replacements.hidesFeature(entity, layer)) {
            return;
        }
        if (!ProviderSeam.scoped()) {
            original.call(layer, matrices, provider, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
            return;
        }

        ProviderSeam.enter(new LayerSource.Feature(layer.getClass()));
        try {
            original.call(layer, matrices, provider, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
        } finally {
            // Exiting in finally keeps enter and exit paired even when the layer throws, so a
            // later layer is not attributed to this one.
            ProviderSeam.exit();
        }
    }
}
