package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.UvWindow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * How a trail looks, independent of its {@link TrailWindow}; {@link Trail} combines the two.
 *
 * @param layers        the stacked bands, drawn in order
 * @param grain         the sprite tiled over the trail, or null for a plain glow
 * @param window        the sprite's sub-rectangle; {@link UvWindow#FULL} uses the whole sprite
 * @param blend         how the trail is blended; {@link FxBlend#LIT} samples light at the head
 * @param minBlockLight floor on the block light for lit trails, 0 to 15
 * @param thickness     half-thickness in blocks; 0 draws flat planes
 * @param inner         the across fraction left empty at the inner side, 0 to 0.99
 * @param tailWidth     the width at the tail relative to the head on open surfaces; 1 keeps a constant width
 * @param alongSegments grid rows along the trail's length, at least 2
 * @param flashColour   the colour blended in while the flash is active
 * @param flashTicks    how long the flash lasts, in ticks
 * @param clearance     blocks kept empty in front of a viewer-anchored surface
 */
public record TrailStyle(List<TrailLayer> layers, @Nullable FxSprite grain, UvWindow window,
    FxBlend blend, int minBlockLight, float thickness, float inner, float tailWidth, int alongSegments,
    int flashColour, float flashTicks, float clearance) {
  public TrailStyle {
    layers = List.copyOf(layers);
    minBlockLight = Math.max(0, Math.min(15, minBlockLight));
    thickness = Math.max(0F, thickness);
    inner = Math.max(0F, Math.min(0.99F, inner));
    tailWidth = Math.max(0F, Math.min(1F, tailWidth));
    alongSegments = Math.max(2, alongSegments);
    clearance = Math.max(0F, clearance);
  }

  public boolean textured() {
    return grain != null && blend != FxBlend.GLOW;
  }

  public TrailStyle withBlend(FxBlend newBlend) {
    return new TrailStyle(layers, grain, window, newBlend, minBlockLight, thickness, inner, tailWidth,
        alongSegments, flashColour, flashTicks, clearance);
  }

  public TrailStyle withThickness(float halfThickness) {
    return new TrailStyle(layers, grain, window, blend, minBlockLight, halfThickness, inner, tailWidth,
        alongSegments, flashColour, flashTicks, clearance);
  }

  public TrailStyle withLayers(List<TrailLayer> newLayers) {
    return new TrailStyle(newLayers, grain, window, blend, minBlockLight, thickness, inner, tailWidth,
        alongSegments, flashColour, flashTicks, clearance);
  }

  public TrailStyle withGrain(@Nullable FxSprite newGrain, UvWindow newWindow) {
    return new TrailStyle(layers, newGrain, newWindow, blend, minBlockLight, thickness, inner, tailWidth,
        alongSegments, flashColour, flashTicks, clearance);
  }

  @Nullable
  public FxSprite grain() {
    return grain;
  }
}
