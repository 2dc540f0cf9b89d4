/*
 * Colour filter for a vertex stream that changes only colour values. Every other attribute reaches
 * the delegate as given. Both ways of supplying a colour, the setColor step and the packed colour
 * of a bulk vertex, are scaled by the same ARGB tint.
 */
package dev.solbevan.atlasvfx.character;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Forwards every call to its delegate, multiplying each vertex colour by a tint, channel by
 * channel including alpha.
 */
final class TintingConsumer implements VertexConsumer {
	private final VertexConsumer delegate;
	private final int argbTint;

	TintingConsumer(VertexConsumer delegate, int argbTint) {
		this.delegate = delegate;
		this.argbTint = argbTint;
	}

	/** {@code channel * tint / 255} for the tint's channel at {@code shift}. */
	private int tint(int channel, int shift) {
		// Integer division truncates: red 200 under a tint byte of 128 gives 25600 / 255 = 100, a
		// byte of 255 keeps the channel, and 0 clears it.
		return channel * (argbTint >>> shift & 0xFF) / 255;
	}

	@Override
	public VertexConsumer addVertex(float x, float y, float z) {
		delegate.addVertex(x, y, z);
		// Returning this, not the delegate's result, keeps chained setters going through the tint.
		return this;
	}

	@Override
	public VertexConsumer setColor(int red, int green, int blue, int alpha) {
		delegate.setColor(tint(red, 16), tint(green, 8), tint(blue, 0), tint(alpha, 24));
		return this;
	}

	@Override
	public VertexConsumer setUv(float u, float v) {
		delegate.setUv(u, v);
		return this;
	}

	@Override
	public VertexConsumer setUv1(int u, int v) {
		delegate.setUv1(u, v);
		return this;
	}

	@Override
	public VertexConsumer setUv2(int u, int v) {
		delegate.setUv2(u, v);
		return this;
	}

	@Override
	public VertexConsumer setNormal(float x, float y, float z) {
		delegate.setNormal(x, y, z);
		return this;
	}

	@Override
	public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
			float normalX, float normalY, float normalZ) {
		int tinted = tint(color >>> 24, 24) << 24 | tint(color >>> 16 & 0xFF, 16) << 16
				| tint(color >>> 8 & 0xFF, 8) << 8 | tint(color & 0xFF, 0);
		delegate.addVertex(x, y, z, tinted, u, v, overlay, light, normalX, normalY, normalZ);
	}
}
