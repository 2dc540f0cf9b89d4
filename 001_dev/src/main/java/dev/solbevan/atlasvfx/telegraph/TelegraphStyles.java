package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxCurve;

/// Telegraph palette seeds: both are [#of] applied to a colour — a
/// [TelegraphStyle.FillMode#GROW growing] fill, with the edge and hot colours mixed toward
/// white.
public final class TelegraphStyles {

	private TelegraphStyles() {}

	/**
	 * Both presets are built once at class load through of, so changes to it reach them.
	 */
	public static final TelegraphStyle DANGER = of(0xFF3A28);
	public static final TelegraphStyle WARNING = of(0xFFAA30);

	/// The growing-fill look for any colour.
	public static TelegraphStyle of(int rgb) {
		// The two colour mixes use weights 0.2 and 0.6 toward white.
		return new TelegraphStyle(
			FxColor.mix(rgb, 0xFFFFFF, 0.2F),
			rgb,
			FxColor.mix(rgb, 0xFFFFFF, 0.6F),
			TelegraphStyle.FillMode.GROW,
			FxCurve.easeIn(2),
			0.14F,
			0.10F,
			0.30F,
			0.85F
		);
	}
}
