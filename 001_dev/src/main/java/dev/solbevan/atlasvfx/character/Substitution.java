package dev.solbevan.atlasvfx.character;

import dev.solbevan.atlasvfx.parity.LayerTraits;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Swaps the render type a body part is drawn with, per part. Return what to draw, or null to draw
 * it as usual. Parts that are not recognised arrive as {@link BodyPart#OTHER}.
 */
@FunctionalInterface
public interface Substitution {
	@Nullable Swap swap(BodyPart part, LayerTraits requested);

	/**
	 * Whether this holds up under a shader pack. Defaults to true. {@code endSky} overrides this to
	 * false, so under a pack it is not swapped and its {@link #overdraw} is drawn instead.
	 */
	default boolean safeUnderShaders() {
		return true;
	}

	/** Passes drawn over the body when it is not swapped. */
	default List<OverlayPass> overdraw() {
		return List.of();
	}
}
