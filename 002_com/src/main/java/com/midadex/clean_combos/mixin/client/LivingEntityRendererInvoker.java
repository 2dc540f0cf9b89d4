/*
 * Mixin generates the bodies of these abstract methods, each forwarding to the renderer method
 * named in its annotation; callers cast a renderer to this interface to reach them.
 */
package com.midadex.clean_combos.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes two transform helpers of the living-entity renderer for reuse. */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererInvoker {

    /**
     * Forwards to setupRotations with the same argument order.
     */
    @Invoker("setupRotations")
    void clean_combos$setupTransforms(LivingEntity entity, PoseStack poseStack, float ageInTicks,
                                      float bodyRotationYaw, float partialTicks, float scale);

    @Invoker("scale")
    void clean_combos$scale(LivingEntity entity, PoseStack poseStack, float partialTickTime);
}
