package dev.solbevan.atlasvfx.character;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * One pass drawn over a model.
 *
 * <p>{@code time} is {@code tickCount + partialTick}, so {@link Energy} scrolls and {@link Glow}
 * pulses smoothly at every frame rate.
 */
public sealed interface OverlayPass permits OverlayPass.Glint, OverlayPass.Glow, OverlayPass.Energy, OverlayPass.EndSky {
	/** Enchantment glint. */
	record Glint() implements OverlayPass {
		@Override
		public RenderType layer(ResourceLocation skin, float time) {
			return RenderType.entityGlint();
		}

		@Override
		public int color(float time) {
			return 0xffffffff;
		}

		@Override
		public boolean emissive() {
			return false;
		}
	}

	/** A pulsing glow drawn from the skin as eyes. */
	record Glow(int rgb, float strength, float pulse) implements OverlayPass {
		@Override
		public RenderType layer(ResourceLocation skin, float time) {
			return RenderType.eyes(skin);
		}

		@Override
		public int color(float time) {
			// Breathe between (1 - pulse) of the strength and the full strength.
			float beat = 0.5f + 0.5f * Mth.sin(time * 0.15f);
			float level = Mth.clamp(strength * (1f - pulse + pulse * beat), 0f, 1f);
			return 0xff000000 | scaled(rgb, level);
		}

		@Override
		public boolean emissive() {
			return true;
		}
	}

	/** A scrolling energy pattern over the body. */
	record Energy(ResourceLocation texture, int rgb, float speed) implements OverlayPass {
		/** The charged creeper's pattern, and the wither's. */
		public static final ResourceLocation CREEPER =
				ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper_armor.png");
		public static final ResourceLocation WITHER =
				ResourceLocation.withDefaultNamespace("textures/entity/wither/wither_armor.png");

		@Override
		public RenderType layer(ResourceLocation skin, float time) {
			// Scroll diagonally with time.
			float scroll = (time * 0.01f) * speed;
			return RenderType.energySwirl(texture, scroll % 1f, scroll % 1f);
		}

		@Override
		public int color(float time) {
			return 0xff000000 | rgb;
		}

		@Override
		public boolean emissive() {
			return true;
		}
	}

	/** The end-portal starfield over the body. */
	record EndSky() implements OverlayPass {
		@Override
		public RenderType layer(ResourceLocation skin, float time) {
			return RenderType.endPortal();
		}

		@Override
		public int color(float time) {
			return 0xffffffff;
		}

		@Override
		public boolean emissive() {
			return true;
		}
	}

	RenderType layer(ResourceLocation skin, float time);

	int color(float time);

	/** Whether the pass is drawn at full brightness instead of the entity's light. */
	boolean emissive();

	/** Scale each channel of an RGB color by {@code level}. */
	private static int scaled(int rgb, float level) {
		int r = Math.round(((rgb >> 16) & 0xff) * level);
		int g = Math.round(((rgb >> 8) & 0xff) * level);
		int b = Math.round((rgb & 0xff) * level);
		return (r << 16) | (g << 8) | b;
	}
}
