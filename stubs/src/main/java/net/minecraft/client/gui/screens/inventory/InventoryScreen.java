// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the entity preview of the inventory screen.
package net.minecraft.client.gui.screens.inventory;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public class InventoryScreen {
    /** Draws {@code entity} in the box, turned toward the mouse, as the inventory does. */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
            float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        float turn = (float) Math.atan(((x1 + x2) / 2.0F - mouseX) / 40.0F);
        float tilt = (float) Math.atan(((y1 + y2) / 2.0F - mouseY) / 40.0F);
        float bodyRot = entity.yBodyRot, bodyRotO = entity.yBodyRotO, yRot = entity.getYRot(), xRot = entity.getXRot();
        float headRot = entity.yHeadRot, headRotO = entity.yHeadRotO, xRotO = entity.xRotO;
        entity.yBodyRot = entity.yBodyRotO = 180.0F + turn * 20.0F;
        entity.setYRot(180.0F + turn * 40.0F);
        entity.setXRot(-tilt * 20.0F);
        entity.xRotO = entity.getXRot();
        entity.yHeadRot = entity.yHeadRotO = entity.getYRot();
        PoseStack pose = graphics.pose();
        // Nothing clips the drawing to the box and the entity's own scale is ignored, whereas the
        // game scissors to the box and divides by that scale.
        pose.pushPose();
        pose.translate((x1 + x2) / 2.0F, (y1 + y2) / 2.0F + (entity.getBbHeight() / 2.0F + yOffset) * scale, 50.0F);
        pose.scale(scale, scale, -scale);
        pose.mulPose(new Quaternionf().rotationZ(Mth.PI).rotateX(tilt * 20.0F * Mth.DEG_TO_RAD));
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0.0F, 1.0F, pose, graphics.bufferSource(), LightTexture.FULL_BRIGHT);
        pose.popPose();
        entity.yBodyRot = bodyRot;
        entity.yBodyRotO = bodyRotO;
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        entity.xRotO = xRotO;
        entity.yHeadRot = headRot;
        entity.yHeadRotO = headRotO;
    }
}
