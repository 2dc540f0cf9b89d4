// Stand-in for Minecraft 1.21.1 (host, not rebuilt): draws a living entity: turns and scales it, poses its model, draws the body, then each layer.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRenderDispatcher dispatcher, M model) {
        super(dispatcher);
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // Only attackTime is set on the model, while vanilla also sets the riding and young flags
        // before posing.
        poseStack.pushPose();
        model.attackTime = entity.getAttackAnim(partialTick);
        float bodyRot = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        float headRot = Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot);
        float headPitch = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        float bob = entity.tickCount + partialTick;
        setupRotations(entity, poseStack, bob, bodyRot, partialTick, 1.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        scale(entity, poseStack, partialTick);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        float walkSpeed = entity.walkAnimation.speed(partialTick);
        float walkPos = entity.walkAnimation.position(partialTick);
        model.setupAnim(entity, walkPos, walkSpeed, bob, headRot - bodyRot, headPitch);
        boolean visible = !entity.isInvisible();
        // A glowing entity gets no outline render type here, unlike vanilla.
        boolean translucent = !visible && !entity.isInvisibleTo(Minecraft.getInstance().player);
        RenderType type = visible ? RenderType.entityCutoutNoCull(getTextureLocation(entity))
                : translucent ? RenderType.entityTranslucent(getTextureLocation(entity)) : null;
        if (type != null) {
            int overlay = getOverlayCoords(entity, getWhiteOverlayProgress(entity, partialTick));
            model.renderToBuffer(poseStack, buffers.getBuffer(type), packedLight, overlay, translucent ? 0x26FFFFFF : -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, buffers, packedLight, entity, walkPos, walkSpeed, partialTick, bob, headRot - bodyRot, headPitch);
            }
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Only the body yaw and the death tip-over are applied; vanilla also handles sleeping, spin
     * attacks, the freezing shake and upside-down names.
     */
    protected void setupRotations(T entity, PoseStack poseStack, float bob, float yBodyRot, float partialTick, float scale) {
        poseStack.mulPose(new Quaternionf().rotationY((180.0F - yBodyRot) * Mth.DEG_TO_RAD));
        if (entity.deathTime > 0) {
            float fall = Math.min(1.0F, Mth.sqrt((entity.deathTime + partialTick - 1.0F) / 20.0F * 1.6F));
            poseStack.mulPose(new Quaternionf().rotationZ(fall * 90.0F * Mth.DEG_TO_RAD));
        }
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {
    }

    /** How white the body flashes (the creeper's swell); 0 for most mobs. */
    protected float getWhiteOverlayProgress(T entity, float partialTick) {
        return 0.0F;
    }

    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
    }
}
