package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerTraits;

import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/** Common substitutions. */
public final class Substitutions {
	private Substitutions() {}

	/** Draw {@code parts} with the stars of the end portal instead. */
	public static Substitution endSky(Set<BodyPart> parts) {
		Set<BodyPart> chosen = Set.copyOf(parts);
		return new Substitution() {
			@Nullable
			@Override
			public Swap swap(BodyPart part, LayerTraits requested) {
				// Ignores the part's own texture.
				return chosen.contains(part) ? Swap.of(RenderType.endPortal()) : null;
			}

			@Override
			public boolean safeUnderShaders() {
				return false;
			}

			// Under a shader pack the swap is skipped (see safeUnderShaders), so the sky is drawn
			// over the body instead.
			@Override
			public List<OverlayPass> overdraw() {
				return List.of(new OverlayPass.EndSky());
			}
		};
	}

	/** Make {@code parts} translucent at a fixed opacity. */
	public static Substitution ghost(float alpha, Set<BodyPart> parts) {
		Set<BodyPart> chosen = Set.copyOf(parts);
		int tint = argb(alpha, 0x00ffffff);
		return (part, requested) -> chosen.contains(part) && requested.texture() != null
				? new Swap(RenderType.entityTranslucent(requested.texture()), tint)
				: null;
	}

	/** Draw {@code parts} emissive and translucent, tinted {@code rgb} at 90% opacity. */
	public static Substitution glow(int rgb, Set<BodyPart> parts) {
		Set<BodyPart> chosen = Set.copyOf(parts);
		int tint = argb(0.9f, rgb);
		return (part, requested) -> {
			ResourceLocation texture = requested.texture();
			return chosen.contains(part) && texture != null
					? new Swap(RenderType.entityTranslucentEmissive(texture), tint)
					: null;
		};
	}

	/**
	 * Wear a single texture in place of {@code parts}' own. The UV mapping is whatever the model
	 * already has.
	 */
	public static Substitution retexture(ResourceLocation texture, Set<BodyPart> parts) {
		Set<BodyPart> chosen = Set.copyOf(parts);
		return (part, requested) -> {
			if (!chosen.contains(part)) return null;
			// Stay translucent where the original was.
			return Swap.of(requested.transparency().equals("translucent_transparency")
					? RenderType.entityTranslucent(texture)
					: RenderType.entityCutoutNoCull(texture));
		};
	}

	/** 0x00rrggbb at {@code alpha}, as ARGB. */
	static int argb(float alpha, int rgb) {
		int a = Math.round(Mth.clamp(alpha, 0f, 1f) * 255f);
		return (a << 24) | (rgb & 0x00ffffff);
	}
}
