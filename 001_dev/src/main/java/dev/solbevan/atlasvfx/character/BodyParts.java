package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.Deadmau5EarsLayer;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.client.renderer.entity.layers.HorseArmorLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.LlamaDecorLayer;
import net.minecraft.client.renderer.entity.layers.ParrotOnShoulderLayer;
import net.minecraft.client.renderer.entity.layers.SaddleLayer;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.minecraft.client.renderer.entity.layers.StuckInBodyLayer;
import net.minecraft.client.renderer.entity.layers.WolfArmorLayer;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies feature renderers into body parts, so a substitution can tell a cape from a sword
 * from armor. Other mods can register their own renderers.
 */
public final class BodyParts {
	// Written copy-on-write, so a reader never sees a half-built table.
	private static volatile Map<Class<?>, BodyPart> registered = defaults();
	private static final Map<Class<?>, BodyPart> RESOLVED = new ConcurrentHashMap<>();

	private BodyParts() {}

	private static Map<Class<?>, BodyPart> defaults() {
		Map<Class<?>, BodyPart> map = new HashMap<>();
		map.put(HumanoidArmorLayer.class, BodyPart.ARMOR);
		// Mobs can wear these too.
		map.put(HorseArmorLayer.class, BodyPart.ARMOR);
		map.put(WolfArmorLayer.class, BodyPart.ARMOR);
		map.put(LlamaDecorLayer.class, BodyPart.ARMOR);
		map.put(SaddleLayer.class, BodyPart.ARMOR);
		map.put(CapeLayer.class, BodyPart.CAPE);
		map.put(ElytraLayer.class, BodyPart.ELYTRA);
		map.put(CustomHeadLayer.class, BodyPart.HEAD);
		map.put(ItemInHandLayer.class, BodyPart.HELD);
		map.put(StuckInBodyLayer.class, BodyPart.ATTACHMENT);
		map.put(ParrotOnShoulderLayer.class, BodyPart.ATTACHMENT);
		map.put(SpinAttackEffectLayer.class, BodyPart.ATTACHMENT);
		// The ears are drawn from the skin texture.
		map.put(Deadmau5EarsLayer.class, BodyPart.SKIN);
		// Our own overlay layer.
		map.put(OverlayFeatureRenderer.class, BodyPart.ATTACHMENT);
		return Map.copyOf(map);
	}

	/**
	 * Claim a feature renderer for a body group. Matches by superclass too, so one call covers a
	 * mod's whole hierarchy.
	 */
	public static synchronized void register(Class<?> featureRenderer, BodyPart part) {
		Map<Class<?>, BodyPart> next = new HashMap<>(registered);
		next.put(featureRenderer, part);
		registered = Map.copyOf(next);
		RESOLVED.clear();
	}

	/**
	 * The body part a layer draws, or null for an unknown source. An unknown feature layer is
	 * {@code OTHER}, not null.
	 */
	@Nullable
	public static BodyPart of(@Nullable LayerSource source) {
		if (source instanceof LayerSource.Model) return BodyPart.SKIN;
		// Its own group rather than SKIN.
		if (source instanceof LayerSource.FirstPersonArm) return BodyPart.ARM;
		if (source instanceof LayerSource.Feature feature) return of(feature.renderer());
		return null;
	}

	/** Resolved by class, walking up the superclasses, and cached. */
	public static BodyPart of(Class<?> featureRenderer) {
		return RESOLVED.computeIfAbsent(featureRenderer, BodyParts::resolve);
	}

	private static BodyPart resolve(Class<?> type) {
		Map<Class<?>, BodyPart> map = registered;
		for (Class<?> at = type; at != null; at = at.getSuperclass()) {
			BodyPart part = map.get(at);
			if (part != null) return part;
		}
		return BodyPart.OTHER;
	}
}
