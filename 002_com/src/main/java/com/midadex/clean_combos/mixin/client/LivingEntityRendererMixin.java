/*
 * Three hooks into one LivingEntityRenderer.render call, in render order. The shake is applied
 * before the body's rotations, and the flash is folded into the overlay value the body is drawn
 * with. At the end, the renderer's already posed model is drawn again once per afterimage, each in
 * its own pushed pose.
 */
package com.midadex.clean_combos.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.midadex.clean_combos.client.fx.Afterimages;
import com.midadex.clean_combos.client.fx.HitFlash;
import com.midadex.clean_combos.client.fx.HitShake;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hit feedback on the drawn body: the victim's shake at the render transform,
 * its flash as the white of the body's overlay, and a lunging attacker's
 * ghosts drawn again behind it.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin<T extends LivingEntity, M extends EntityModel<T>> {

    @Shadow
    protected M model;

    /**
     * Injected just before setupRotations, inside the pose vanilla pushes for the entity, so the
     * shake carries into every later transform of this render and is discarded by vanilla's
     * closing pop.
     */
    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;setupRotations(Lnet/minecraft/world/entity/LivingEntity;Lcom/mojang/blaze3d/vertex/PoseStack;FFFF)V"))
    private void clean_combos$shake(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                                    MultiBufferSource buffers, int light, CallbackInfo ci) {
        HitShake.apply(entity, poseStack, partialTick);
    }

    @WrapOperation(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;getOverlayCoords(Lnet/minecraft/world/entity/LivingEntity;F)I"))
    private int clean_combos$flash(LivingEntity entity, float whiteOverlayProgress, Operation<Integer> original) {
        // Never less white than vanilla would make it.
        return original.call(entity, Math.max(whiteOverlayProgress, HitFlash.amount(entity)));
    }

    @Inject(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("TAIL"))
    private void clean_combos$afterimages(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                                          MultiBufferSource buffers, int light, CallbackInfo ci) {
        // With no ghosts, return before any buffer is requested.
        List<Afterimages.Ghost> ghosts = Afterimages.of(entity);
        if (ghosts.isEmpty()) {
            return;
        }
        @SuppressWarnings("unchecked")
        LivingEntityRenderer<T, M> self = (LivingEntityRenderer<T, M>) (Object) this;
        // The invoker mixin on the same class exposes the renderer's own transform steps, so
        // ghosts are placed exactly like the body.
        LivingEntityRendererInvoker transforms = (LivingEntityRendererInvoker) this;
        // One translucent buffer with the entity's texture serves every ghost, which lets the
        // alpha in each ghost's colour fade it.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(self.getTextureLocation(entity)));
        // At TAIL the pose stack is back at the entity's render origin, so each ghost is offset by
        // its world distance from the interpolated position: a ghost at x 10.0 with the entity at
        // 10.6 translates by -0.6.
        Vec3 at = entity.getPosition(partialTick);
        for (Afterimages.Ghost ghost : ghosts) {
            float alpha = Afterimages.alpha(entity, ghost, partialTick);
            if (alpha <= 0f) {
                continue;
            }
            // The model again, at the ghost's place and body yaw, posed as this frame.
            poseStack.pushPose();
            poseStack.translate(ghost.pos().x - at.x, ghost.pos().y - at.y, ghost.pos().z - at.z);
            transforms.clean_combos$setupTransforms(entity, poseStack, entity.tickCount + partialTick,
                    ghost.bodyYaw(), partialTick, 1.0f);
            // The flip and the -1.501 drop repeat vanilla's model-space setup around scale, so the
            // ghost's model lines up as the body's does.
            poseStack.scale(-1.0f, -1.0f, 1.0f);
            transforms.clean_combos$scale(entity, poseStack, partialTick);
            poseStack.translate(0.0f, -1.501f, 0.0f);
            // Alpha becomes the top byte and TINT is ORed below it: alpha 0.5 gives (int) 127.5 =
            // 127, so 0x7F000000 | TINT.
            model.renderToBuffer(poseStack, buffer, light, OverlayTexture.NO_OVERLAY,
                    (int) (alpha * 255) << 24 | Afterimages.TINT);
            poseStack.popPose();
        }
    }
}
