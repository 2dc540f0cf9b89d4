// Stand-in for playerAnimator 2.0 (library, working replacement): once the player model is posed for a frame, the active
// layers' transforms are applied to its bones, highest priority last. In first person, while the layers ask for the
// third-person model, only the arms that they show are drawn.
package dev.kosmx.playerAnim.mixin;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.core.util.Vec3f;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
abstract class PlayerModelMixin<T extends LivingEntity> extends HumanoidModel<T> {
    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/model/HumanoidModel;setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V",
            shift = At.Shift.AFTER))
    private void playerAnimator$pose(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, CallbackInfo ci) {
        if (!(entity instanceof IAnimatedPlayer animated)) return;
        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        FirstPersonConfiguration firstPerson = IAnimatedPlayer.firstPersonModel(entity);
        for (ModelPart part : List.of(head, hat, body, model.jacket, rightLeg, model.rightPants, leftLeg, model.leftPants)) {
            part.visible = firstPerson == null;
        }
        rightArm.visible = model.rightSleeve.visible = firstPerson == null || firstPerson.showRightArm();
        leftArm.visible = model.leftSleeve.visible = firstPerson == null || firstPerson.showLeftArm();
        AnimationStack stack = animated.playerAnimator$getAnimation();
        if (!stack.isActive()) return;
        float tickDelta = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
        stack.setupAnim(tickDelta);
        for (Map.Entry<String, ModelPart> bone : Map.of("head", head, "body", body, "rightArm", rightArm, "leftArm", leftArm,
                "rightLeg", rightLeg, "leftLeg", leftLeg).entrySet()) {
            ModelPart part = bone.getValue();
            Vec3f position = stack.get3DTransform(bone.getKey(), TransformType.POSITION, tickDelta, new Vec3f(part.x, part.y, part.z));
            Vec3f rotation = stack.get3DTransform(bone.getKey(), TransformType.ROTATION, tickDelta, new Vec3f(part.xRot, part.yRot, part.zRot));
            part.x = position.getX();
            part.y = position.getY();
            part.z = position.getZ();
            part.xRot = rotation.getX();
            part.yRot = rotation.getY();
            part.zRot = rotation.getZ();
        }
        copy(head, hat);
    }
}
