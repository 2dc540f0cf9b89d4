package dev.solbevan.atlasvfx.character;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.solbevan.atlasvfx.model.Replacements;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Renders an entity's {@link CharacterEffects#overlaysOf overlays} over the body.
 *
 * <p>Reads {@link CharacterEffects} only. The owner attaches it, after its own layers.
 */
public final class OverlayFeatureRenderer<T extends LivingEntity, M extends EntityModel<T>>
		extends RenderLayer<T, M> {
	public OverlayFeatureRenderer(RenderLayerParent<T, M> context) {
		super(context);
	}

	@Override
	public void render(PoseStack matrices, MultiBufferSource consumers, int light, T entity,
			float limbAngle, float limbDistance, float tickDelta, float animationProgress,
			float headYaw, float headPitch) {
		if (!CharacterEffects.any()) return;
		if (!CharacterEffects.drawable(entity)) return;
		List<OverlayPass> passes = CharacterEffects.overlaysOf(entity);
		if (passes.isEmpty()) return;

		// A worn replacement model is drawn instead of the parent, so the passes follow its shape.
		Replacements.Active replaced = Replacements.active(entity);
		if (replaced != null) {
			CharacterEffects.drawPart(passes, replaced.model().root(),
					replaced.replacement().texture(), matrices, consumers, light, animationProgress);
			return;
		}

		// Otherwise over the parent model with the entity's own texture.
		CharacterEffects.drawModel(passes, this.getParentModel(), getTextureLocation(entity),
				matrices, consumers, light, animationProgress);
	}
}
