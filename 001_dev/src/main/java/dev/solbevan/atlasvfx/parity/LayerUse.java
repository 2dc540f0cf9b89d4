package dev.solbevan.atlasvfx.parity;

import org.jetbrains.annotations.Nullable;

/**
 * One single-buffer request's worth of record, in the order it was made.
 */
public record LayerUse(
        int order,
        String layerName,
        String format,
        String mode,
        @Nullable String texture,
        String source,
        LayerClass layerClass,
        String reason,
        int vertices,
        @Nullable String drawnAs) {
    /**
     * What identifies a use when diffing two captures: the source, the layer and the texture.
     */
    public String key() {
        return source + " | " + layerName + " | " + (texture == null ? "-" : texture);
    }

    @Nullable
    public String texture() {
        return texture;
    }

    /** The layer this request was drawn as instead, if any. */
    @Nullable
    public String drawnAs() {
        return drawnAs;
    }
}
