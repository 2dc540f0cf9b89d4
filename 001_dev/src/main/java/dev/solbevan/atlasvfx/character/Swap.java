package dev.solbevan.atlasvfx.character;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

/**
 * What a {@link Substitution} draws a part with: a render type, optionally a uniform tint.
 */
public record Swap(RenderType layer, int argbTint) {
	/** No tint. */
	public static final int NO_TINT = 0xffffffff;

	public static Swap of(RenderType layer) {
		return new Swap(layer, NO_TINT);
	}

	public boolean tinted() {
		return argbTint != NO_TINT;
	}

	/** Wraps {@code buffer} to apply the tint, or returns it unchanged. */
	public VertexConsumer apply(VertexConsumer buffer) {
		return tinted() ? new TintingConsumer(buffer, argbTint) : buffer;
	}
}
