// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the player model: the biped plus its outer layer (sleeves, pants, jacket).
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

/**
 * Arms here are always four wide, and there is no cape or ear; the game's PlayerModel has both,
 * and three-wide arms for slim skins.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve = part(48, 48, -1, -2, -2, 4, 12, 4, 0.25F, false, PartPose.offset(5, 2, 0));
    public final ModelPart rightSleeve = part(40, 32, -3, -2, -2, 4, 12, 4, 0.25F, false, PartPose.offset(-5, 2, 0));
    public final ModelPart leftPants = part(0, 48, -2, 0, -2, 4, 12, 4, 0.25F, false, PartPose.offset(1.9F, 12, 0));
    public final ModelPart rightPants = part(0, 32, -2, 0, -2, 4, 12, 4, 0.25F, false, PartPose.offset(-1.9F, 12, 0));
    public final ModelPart jacket = part(16, 32, -4, 0, -2, 8, 12, 4, 0.25F, false, PartPose.ZERO);

    @Override
    protected List<ModelPart> parts() {
        return List.of(head, hat, body, jacket, rightArm, rightSleeve, leftArm, leftSleeve, rightLeg, rightPants, leftLeg, leftPants);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        copy(leftArm, leftSleeve);
        copy(rightArm, rightSleeve);
        copy(leftLeg, leftPants);
        copy(rightLeg, rightPants);
        copy(body, jacket);
    }
}
