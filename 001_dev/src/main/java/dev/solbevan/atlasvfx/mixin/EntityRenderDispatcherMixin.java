/*
 * Lets the mod swap the buffer provider used for each entity render and label the model draw
 * inside it. The whole render call is wrapped: ProviderSeam.wrap chooses a provider, and finish is
 * called on it after rendering when it differs from the original. Inside that call, the entity
 * renderer's own draw is bracketed by ProviderSeam.enter and exit, but only while
 * ProviderSeam.scoped() reports true. The Model source records the renderer's runtime class.
 */
package dev.solbevan.atlasvfx.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.parity.LayerSource;
import dev.solbevan.atlasvfx.parity.ProviderSeam;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EntityRenderDispatcher.class)
abstract class EntityRenderDispatcherMixin {
    @WrapMethod(method = "render")
    private void atlasvfx$seam(
        Entity entity, double x, double y, double z, float yaw, float tickDelta,
        PoseStack matrices, MultiBufferSource provider, int light,
        Operation<Void> original
    ) {
        var wrapped = ProviderSeam.wrap(entity, provider);
        // When wrap returns the same instance, the render runs unchanged and finish is skipped, so
        // finish only ever receives providers that wrap created.
        if (wrapped == provider) {
            original.call(entity, x, y, z, yaw, tickDelta, matrices, provider, light);
            return;
        }

        // Finishing in a finally block means the wrapped provider is finished even if the original
        // render throws.
        try {
            original.call(entity, x, y, z, yaw, tickDelta, matrices, wrapped, light);
        } finally {
            ProviderSeam.finish(wrapped);
        }
    }

    @WrapOperation(
        method = "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/entity/EntityRenderer;render(Lnet/minecraft/world/entity/Entity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V"
        )
    )
    private void atlasvfx$attributeModel(
        EntityRenderer<?> renderer, Entity entity,
        float yaw, float tickDelta, PoseStack matrices, MultiBufferSource provider, int light,
        Operation<Void> original
    ) {
        // Outside a scope no source is pushed, so enter and exit calls stay balanced only where
        // the seam expects them.
        if (!ProviderSeam.scoped()) {
            original.call(renderer, entity, yaw, tickDelta, matrices, provider, light);
            return;
        }

        // Exit in the finally below keeps the enter/exit pair balanced when the renderer throws.
        ProviderSeam.enter(new LayerSource.Model(renderer.getClass()));
        try {
            original.call(renderer, entity, yaw, tickDelta, matrices, provider, light);
        } finally {
            ProviderSeam.exit();
        }
    }
}
