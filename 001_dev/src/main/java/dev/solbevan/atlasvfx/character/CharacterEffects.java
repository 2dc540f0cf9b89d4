package dev.solbevan.atlasvfx.character;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.solbevan.atlasvfx.compat.IrisCompat;
import dev.solbevan.atlasvfx.model.ModelReplacement;
import dev.solbevan.atlasvfx.model.Replacements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * What is currently drawn on or in place of a character, per entity id, plus registered sources.
 *
 * <p>Effects from every source stack, so a mod can add its own without knowing about the others:
 *
 * <pre>{@code
 * CharacterEffects.register(e -> hasGrant(e) ? CharacterEffect.overlays(new OverlayPass.Glint()) : null);
 * }</pre>
 */
public final class CharacterEffects {
	/** A character effect this entity is wearing. */
	@FunctionalInterface
	public interface Source {
		@Nullable
		CharacterEffect effectOf(Entity entity);
	}

	// Replaced wholesale, never mutated, so readers need no lock.
	private static volatile List<Source> sources = List.of();
	private static volatile CharacterEffect.@Nullable Mode forced;
	private static final Map<Integer, CharacterEffect> BY_ENTITY = new HashMap<>();

	private CharacterEffects() {}

	/** Add a source. Effects from all of them stack. */
	public static synchronized void register(Source source) {
		// Copy on write. The lock serialises writers so no registration is lost, and readers keep
		// iterating their old list.
		List<Source> next = new ArrayList<>(sources);
		next.add(source);
		sources = List.copyOf(next);
	}

	public static void set(int entityId, @Nullable CharacterEffect effect) {
		// Null or empty effects are removed rather than stored, so the map stays empty when
		// nothing is worn and any() can stay false.
		if (effect == null || effect.isEmpty()) BY_ENTITY.remove(entityId);
		else BY_ENTITY.put(entityId, effect);
	}

	public static CharacterEffect get(int entityId) {
		return BY_ENTITY.getOrDefault(entityId, CharacterEffect.NONE);
	}

	public static void clear(int entityId) {
		BY_ENTITY.remove(entityId);
	}

	public static void clearAll() {
		BY_ENTITY.clear();
	}

	/** Preview override; null to use each effect's own mode. */
	public static void forceMode(CharacterEffect.@Nullable Mode mode) {
		forced = mode;
	}

	public static CharacterEffect.@Nullable Mode forcedMode() {
		return forced;
	}

	/** Whether anything at all is in play. Guards the render path. */
	public static boolean any() {
		// An active preview counts, so an entity previewed with no stored effect still gets past
		// this guard.
		return !BY_ENTITY.isEmpty() || !sources.isEmpty() || previewing != null;
	}

	@Nullable
	private static Entity previewing;
	private static CharacterEffect previewed = CharacterEffect.NONE;

	/** Draw {@code entity} with {@code effect} in place of its own while {@code draw} runs. */
	public static void preview(Entity entity, CharacterEffect effect, Runnable draw) {
		// Save the outer preview so nested previews restore it; the finally block restores it even
		// when draw throws.
		Entity before = previewing;
		CharacterEffect beforeEffect = previewed;
		previewing = entity;
		previewed = effect;
		try {
			draw.run();
		} finally {
			previewing = before;
			previewed = beforeEffect;
		}
	}

	public static CharacterEffect of(Entity entity) {
		// This is an identity match. A previewed entity shows only the previewed effect, and
		// neither its stored effect nor any source is consulted.
		if (entity == previewing) return previewed;
		CharacterEffect effect = BY_ENTITY.getOrDefault(entity.getId(), CharacterEffect.NONE);
		for (Source source : sources) {
			CharacterEffect more = source.effectOf(entity);
			if (more != null) effect = effect.and(more);
		}
		return effect;
	}

	/** The substitution that should be drawn, or null. Honours {@link #forceMode} for the preview. */
	@Nullable
	public static Substitution substituting(Entity entity) {
		// Fast path: nearly every entity has no effect and no source; decide that before running the chain.
		if (!any()) return null;
		CharacterEffect effect = of(entity);
		// A substitution that is not swapped is not returned here; its overdraw reaches the body
		// through overlaysOf.
		if (effect.substitution() != null && swaps(effect)) {
			// Never under a shadow pass.
			if (!IrisCompat.renderingShadowPass()) return effect.substitution();
		}
		return null;
	}

	/** The replacement model this entity currently wears, or null. */
	@Nullable
	public static ModelReplacement replacing(Entity entity) {
		Replacements.Active active = Replacements.active(entity);
		return active == null ? null : active.replacement();
	}

	/** The passes to draw over the body, whatever the mode. */
	public static List<OverlayPass> overlaysOf(Entity entity) {
		CharacterEffect effect = of(entity);
		Substitution look = effect.substitution();
		// Overdraw is added only when a substitution exists but is not swapped in, which covers
		// overlay mode and the shader-pack fallback.
		if (look == null || swaps(effect) || look.overdraw().isEmpty()) return effect.overlays();
		List<OverlayPass> passes = new ArrayList<>(effect.overlays());
		passes.addAll(look.overdraw());
		return passes;
	}

	/** Whether we swap the body's render type rather than draw over it. */
	static boolean swaps(CharacterEffect effect) {
		// A forced mode applies to every entity, not just the previewed one.
		CharacterEffect.Mode mode = forced != null ? forced : effect.mode();
		Substitution look = effect.substitution();
		return mode == CharacterEffect.Mode.SUBSTITUTE
				&& look != null
				&& (look.safeUnderShaders() || !IrisCompat.shaderPackInUse());
	}

	/** Whether this entity should draw anything at all right now. */
	static boolean drawable(Entity entity) {
		// Nothing on the shadow pass.
		if (IrisCompat.renderingShadowPass()) return false;
		Player viewer = Minecraft.getInstance().player;
		// With no local player, everything is drawn.
		return viewer == null || !entity.isInvisibleTo(viewer);
	}

	/** Draw each pass over one model part. */
	static void drawPart(List<OverlayPass> passes, ModelPart part, ResourceLocation skin,
			PoseStack matrices, MultiBufferSource consumers, int light, float time) {
		for (OverlayPass pass : passes) {
			part.render(matrices, consumers.getBuffer(pass.layer(skin, time)),
					pass.emissive() ? net.minecraft.client.renderer.LightTexture.FULL_BRIGHT : light,
					OverlayTexture.NO_OVERLAY, pass.color(time));
		}
	}

	/** Draw each pass over a whole model. */
	static void drawModel(List<OverlayPass> passes, EntityModel<?> model,
			ResourceLocation skin, PoseStack matrices, MultiBufferSource consumers,
			int light, float time) {
		for (OverlayPass pass : passes) {
			model.renderToBuffer(matrices, consumers.getBuffer(pass.layer(skin, time)),
					pass.emissive() ? net.minecraft.client.renderer.LightTexture.FULL_BRIGHT : light,
					OverlayTexture.NO_OVERLAY, pass.color(time));
		}
	}

	/** Draw the overlay passes over a first-person arm and its sleeve. */
	public static void drawArm(Player player, ModelPart arm, @Nullable ModelPart sleeve,
			ResourceLocation skin, PoseStack matrices, MultiBufferSource consumers, int light) {
		if (!any()) return;
		if (!drawable(player)) return;

		List<OverlayPass> passes = overlaysOf(player);
		if (passes.isEmpty()) return;

		// Ticks plus partial tick keep animation smooth between ticks; for example, tickCount 40
		// and partial 0.25 give 40.25.
		float time = player.tickCount + Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(false);
		for (OverlayPass pass : passes) {
			int passLight = pass.emissive() ? net.minecraft.client.renderer.LightTexture.FULL_BRIGHT : light;
			// One buffer per pass, shared by the arm and the sleeve.
			VertexConsumer buffer = consumers.getBuffer(pass.layer(skin, time));
			arm.render(matrices, buffer, passLight, OverlayTexture.NO_OVERLAY, pass.color(time));
			if (sleeve != null) {
				sleeve.render(matrices, buffer, passLight, OverlayTexture.NO_OVERLAY, pass.color(time));
			}
		}
	}
}
