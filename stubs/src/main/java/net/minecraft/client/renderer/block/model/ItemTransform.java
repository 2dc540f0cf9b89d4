// Stand-in for Minecraft 1.21.1 (host, not rebuilt): an item model's display transform (rotation in degrees, translation in blocks, scale).
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));
    public final Vector3f rotation;
    public final Vector3f translation;
    public final Vector3f scale;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this.rotation = rotation;
        this.translation = translation;
        this.scale = scale;
    }

    public void apply(boolean leftHand, PoseStack poseStack) {
        if (this == NO_TRANSFORM) return;
        float y = leftHand ? -rotation.y : rotation.y;
        float z = leftHand ? -rotation.z : rotation.z;
        poseStack.translate((leftHand ? -1 : 1) * translation.x, translation.y, translation.z);
        poseStack.mulPose(new Quaternionf().rotationXYZ(rotation.x * Mth.DEG_TO_RAD, y * Mth.DEG_TO_RAD, z * Mth.DEG_TO_RAD));
        poseStack.scale(scale.x, scale.y, scale.z);
    }
}
