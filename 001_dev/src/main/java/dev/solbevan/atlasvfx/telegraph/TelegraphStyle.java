package dev.solbevan.atlasvfx.telegraph;

import dev.solbevan.atlasvfx.FxCurve;

/// How a [Telegraph] reads: the colours, the fill [#mode], and the [#urgency] curve shaping
/// the wind-up. Start from a [TelegraphStyles] default and adjust:
///
/// ```java
/// style.withMode(SWEEP)
/// ```
public record TelegraphStyle(
	/// Outline colour during the wind-up.
	int edge,
	/// Fill colour during the wind-up.
	int fill,
	/// The colour of the front, and of fill and outline once the area fires.
	int hot,
	/// How the fill advances.
	FillMode mode,
	/// How the beat quickens across the wind-up.
	FxCurve urgency,
	float edgeWidth,
	/// Faint fill every point of the area holds for the whole wind-up.
	float baseAlpha,
	/// Extra brightness the covered fill adds on top, per the mode.
	float fillAlpha,
	float edgeAlpha
) {

	/// How the fill advances: [#GROW] from the heart to the rim, [#SWEEP] across the facing,
	/// [#PULSE] over the whole area at once.
	public enum FillMode {
		GROW,
		SWEEP,
		PULSE,
	}

	/// A copy with a different fill mode.
	public TelegraphStyle withMode(FillMode mode) {
		return new TelegraphStyle(edge, fill, hot, mode, urgency, edgeWidth, baseAlpha, fillAlpha, edgeAlpha);
	}
}
