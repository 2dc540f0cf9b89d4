// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the biped model with the game's part layout, walk cycle, look and attack swing.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel() {
        head = part(0, 0, -4, -8, -4, 8, 8, 8, 0, false, PartPose.ZERO);
        hat = part(32, 0, -4, -8, -4, 8, 8, 8, 0.5F, false, PartPose.ZERO);
        body = part(16, 16, -4, 0, -2, 8, 12, 4, 0, false, PartPose.ZERO);
        rightArm = part(40, 16, -3, -2, -2, 4, 12, 4, 0, false, PartPose.offset(-5, 2, 0));
        leftArm = part(32, 48, -1, -2, -2, 4, 12, 4, 0, false, PartPose.offset(5, 2, 0));
        rightLeg = part(0, 16, -2, 0, -2, 4, 12, 4, 0, false, PartPose.offset(-1.9F, 12, 0));
        leftLeg = part(16, 48, -2, 0, -2, 4, 12, 4, 0, false, PartPose.offset(1.9F, 12, 0));
    }

    /** One part of one cube, on a 64x64 texture, at its rest pose. */
    protected static ModelPart part(int u, int v, float x, float y, float z, float w, float h, float d, float grow,
            boolean mirror, PartPose pose) {
        ModelPart part = new ModelPart(List.of(new ModelPart.Cube(u, v, x, y, z, w, h, d, grow, grow, grow, mirror, 64, 64,
                EnumSet.allOf(Direction.class))), Map.of());
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // ageInTicks goes unused, so the arms never idle-bob; unlike the game, crouching, riding
        // and held-item arm poses are not applied either.
        for (ModelPart part : parts()) part.resetPose();
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        rightArm.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 2.0F * limbSwingAmount * 0.5F;
        leftArm.xRot = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbSwingAmount * 0.5F;
        rightLeg.xRot = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(limbSwing * 0.6662F + Mth.PI) * 1.4F * limbSwingAmount;
        if (attackTime > 0.0F) {
            // The game's swing: the body turns and the attacking arm chops down.
            ModelPart arm = entity.getMainArm() == HumanoidArm.LEFT ? leftArm : rightArm;
            body.yRot = Mth.sin(Mth.sqrt(attackTime) * Mth.TWO_PI) * 0.2F;
            float f = 1.0F - attackTime;
            f = 1.0F - f * f * f * f;
            arm.xRot -= Mth.sin(f * Mth.PI) * 1.2F + Mth.sin(attackTime * Mth.PI) * -(head.xRot - 0.7F) * 0.75F;
            // The game also moves both arms' pivots with the body's turn; here only the attacking
            // arm turns.
            arm.yRot += body.yRot * 2.0F;
        }
        copy(head, hat);
    }

    protected static void copy(ModelPart from, ModelPart to) {
        to.x = from.x;
        to.y = from.y;
        to.z = from.z;
        to.xRot = from.xRot;
        to.yRot = from.yRot;
        to.zRot = from.zRot;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        for (ModelPart part : parts()) part.render(poseStack, buffer, light, overlay, color);
    }

    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        (side == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack);
    }
}
