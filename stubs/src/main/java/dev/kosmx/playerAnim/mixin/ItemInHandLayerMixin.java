// Stand-in for playerAnimator 2.0 (library, working replacement): moves a held item by its "rightItem"/"leftItem" bone,
// and leaves out an item that the layers hide in first person.
package dev.kosmx.playerAnim.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
abstract class ItemInHandLayerMixin {
    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void playerAnimator$hideItem(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffers, int light, CallbackInfo ci) {
        FirstPersonConfiguration firstPerson = IAnimatedPlayer.firstPersonModel(entity);
        if (firstPerson != null && !(arm == HumanoidArm.RIGHT ? firstPerson.showRightItem() : firstPerson.showLeftItem())) ci.cancel();
    }

    @Inject(method = "renderArmWithItem", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/HumanoidModel;translateToHand(Lnet/minecraft/world/entity/HumanoidArm;Lcom/mojang/blaze3d/vertex/PoseStack;)V",
            shift = At.Shift.AFTER))
    private void playerAnimator$itemBone(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
            PoseStack poseStack, MultiBufferSource buffers, int light, CallbackInfo ci) {
        if (!(entity instanceof IAnimatedPlayer animated)) return;
        AnimationStack layers = animated.playerAnimator$getAnimation();
        if (!layers.isActive()) return;
        float tickDelta = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        String bone = arm == HumanoidArm.LEFT ? "leftItem" : "rightItem";
        Vec3f position = layers.get3DTransform(bone, TransformType.POSITION, tickDelta, Vec3f.ZERO);
        Vec3f rotation = layers.get3DTransform(bone, TransformType.ROTATION, tickDelta, Vec3f.ZERO);
        poseStack.translate(position.getX() / 16.0F, position.getY() / 16.0F, position.getZ() / 16.0F);
        poseStack.mulPose(new Quaternionf().rotationZYX(rotation.getZ(), rotation.getY(), rotation.getX()));
    }
}
