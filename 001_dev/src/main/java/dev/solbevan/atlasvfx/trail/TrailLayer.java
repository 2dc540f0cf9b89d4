package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxGradient;

/**
 * One band of a stacked trail.
 *
 * @param bandStart   where the band begins across the surface (0 = inner edge, 1 = outer edge)
 * @param bandEnd     where it ends; kept above {@code bandStart}
 * @param columns     grid columns across the band when the layer has no edging
 * @param packing     {@code >= 1} exponent on the across coordinate: at 1 the columns are evenly spaced, above 1
 *                    they gather toward the band's outer edge
 * @param alongAlpha  alpha along the trail's length
 * @param acrossAlpha alpha across the band
 * @param colour      colour along the trail's length
 * @param opacity     the layer's overall opacity
 * @param depth       fraction of the style's thickness this layer is offset by
 * @param edging      the band's edge shape, see {@link TrailEdging}
 */
public record TrailLayer(float bandStart, float bandEnd, int columns, float packing,
    FxCurve alongAlpha, FxCurve acrossAlpha, FxGradient colour, float opacity, float depth, TrailEdging edging) {
  public TrailLayer {
    bandStart = Math.max(0F, Math.min(1F, bandStart));
    bandEnd = Math.max(bandStart + 0.001F, Math.min(1F, bandEnd));
    columns = Math.max(1, columns);
    packing = Math.max(1F, packing);
  }

  /** Copy with a different colour. */
  public TrailLayer withColour(FxGradient newColour) {
    return new TrailLayer(bandStart, bandEnd, columns, packing, alongAlpha, acrossAlpha, newColour, opacity, depth, edging);
  }

  /** Copy with a different opacity. */
  public TrailLayer withOpacity(float newOpacity) {
    return new TrailLayer(bandStart, bandEnd, columns, packing, alongAlpha, acrossAlpha, colour, newOpacity, depth, edging);
  }
}
