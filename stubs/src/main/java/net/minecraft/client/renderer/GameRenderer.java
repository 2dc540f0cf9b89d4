// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the camera and what the crosshair is on.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

public class GameRenderer {
    /**
     * The game reads block reach from the player's block interaction range attribute; here it is
     * fixed.
     */
    private static final double BLOCK_RANGE = 4.5;
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Each shader getter returns null in this stub, unlike the game, which returns the shader it
     * loaded.
     */
    @Nullable
    public static ShaderInstance getPositionColorShader() {
        return null;
    }

    @Nullable
    public static ShaderInstance getParticleShader() {
        return null;
    }

    @Nullable
    public static ShaderInstance getPositionTexColorShader() {
        return null;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The perspective projection for {@code fov} degrees over the window, as the game builds it. */
    public Matrix4f getProjectionMatrix(double fov) {
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        // The game sets the far plane from the render distance; here it is fixed at 512.
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, 0.05F, 512.0F);
    }

    /** Sets the hit result and the picked entity from the camera entity's eyes and view, within reach. */
    public void pick(float partialTick) {
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null || minecraft.player == null) return;
        double entityRange = minecraft.player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        Vec3 eye = camera.getEyePosition(partialTick);
        Vec3 view = camera.getViewVector(partialTick);
        BlockHitResult block = minecraft.level.clip(new ClipContext(eye, eye.add(view.scale(BLOCK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double nearest = block.getType() == HitResult.Type.MISS ? entityRange : Math.min(entityRange, block.getLocation().distanceTo(eye));
        Entity picked = null;
        Vec3 at = null;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == camera || !(entity instanceof LivingEntity) || !entity.isAlive()) continue;
            Vec3 hit = entity.getBoundingBox().clip(eye, eye.add(view.scale(entityRange)));
            if (hit != null && hit.distanceTo(eye) <= nearest) {
                nearest = hit.distanceTo(eye);
                picked = entity;
                at = hit;
            }
        }
        minecraft.crosshairPickEntity = picked;
        minecraft.hitResult = picked != null ? new EntityHitResult(picked, at) : block;
    }
}
