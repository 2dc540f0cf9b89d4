package com.midadex.clean_combos.client.targeting;

/**
 * The screen-space footprint of one entity's bounding box: the axis-aligned
 * pixel rectangle its eight corners project onto.
 */
public record ScreenRect(float minX, float minY, float maxX, float maxY) {
}
