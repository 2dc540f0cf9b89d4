/*
 * Reads a RenderType into one record of its name, vertex format, draw mode and, for multi-phase
 * layers, its texture id, transparency, texturing and target phase names and its lightmap and
 * overlay toggles. The fields are reached by casting the game objects to accessor interfaces.
 * Layers without phases still get a record, with those fields left blank or false.
 */
package dev.solbevan.atlasvfx.parity;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.solbevan.atlasvfx.mixin.MultiPhaseAccessor;
import dev.solbevan.atlasvfx.mixin.MultiPhaseParametersAccessor;
import dev.solbevan.atlasvfx.mixin.RenderPhaseAccessor;
import dev.solbevan.atlasvfx.mixin.TextureBaseInvoker;
import dev.solbevan.atlasvfx.mixin.ToggleableAccessor;

import java.util.Locale;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * What a render type asks for, read from its name, format, mode and phases.
 *
 * <p>These are what {@link LayerClassifier} reads, and what a report records.
 */
public record LayerTraits(
        String name,
        String format,
        String mode,
        boolean phased,
        boolean outline,
        @Nullable ResourceLocation texture,
        String transparency,
        String texturing,
        String target,
        boolean lightmap,
        boolean overlay,
        boolean translucent) {
    /**
     * Only formats the stock pipelines use. Anything else is recorded as the raw toString.
     */
    private static final Map<VertexFormat, String> FORMATS = Map.ofEntries(
            Map.entry(DefaultVertexFormat.BLOCK, "block"),
            Map.entry(DefaultVertexFormat.NEW_ENTITY, "entity"),
            Map.entry(DefaultVertexFormat.PARTICLE, "particle"),
            Map.entry(DefaultVertexFormat.POSITION, "position"),
            Map.entry(DefaultVertexFormat.POSITION_COLOR, "position_color"),
            Map.entry(DefaultVertexFormat.POSITION_COLOR_NORMAL, "lines"),
            Map.entry(DefaultVertexFormat.POSITION_COLOR_LIGHTMAP, "position_color_light"),
            Map.entry(DefaultVertexFormat.POSITION_TEX, "position_tex"),
            Map.entry(DefaultVertexFormat.POSITION_TEX_COLOR, "position_tex_color"),
            Map.entry(DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP, "text"),
            Map.entry(DefaultVertexFormat.POSITION_TEX_LIGHTMAP_COLOR, "position_tex_light_color"),
            Map.entry(DefaultVertexFormat.POSITION_TEX_COLOR_NORMAL, "position_tex_color_normal"));

    /** The format name that means text. */
    public static final String TEXT_FORMAT = "text";

    /**
     * For a layer that is not a MultiPhaseAccessor, phased is false, texture is null, the three
     * phase names are empty strings, and lightmap and overlay are false. In both branches, outline
     * comes from isOutline and translucent from sortOnUpload.
     */
    public static LayerTraits of(RenderType layer) {
        var name = ((RenderPhaseAccessor) layer).atlasvfx$name();
        var format = formatName(layer.format());
        // Lowercasing with Locale.ROOT turns an enum name such as QUADS into "quads" whatever the
        // default locale is.
        var mode = layer.mode().name().toLowerCase(Locale.ROOT);
        if (layer instanceof MultiPhaseAccessor multiPhase) {
            // The phases value is cast through Object because Java rejects a direct cast between
            // these unrelated static types. The cast only succeeds at runtime if the object
            // implements the accessor.
            var phases = (MultiPhaseParametersAccessor) (Object) multiPhase.atlasvfx$phases();
            RenderStateShard.EmptyTextureStateShard texture = phases.atlasvfx$texture();
            // The texture phase's optional id is read through the invoker.
            ResourceLocation id = ((TextureBaseInvoker) texture).atlasvfx$id().orElse(null);
            // Here translucent is taken from sortOnUpload, not from the transparency phase name
            // recorded beside it.
            return new LayerTraits(
                    name,
                    format,
                    mode,
                    true,
                    layer.isOutline(),
                    id,
                    phaseName(phases.atlasvfx$transparency()),
                    phaseName(phases.atlasvfx$texturing()),
                    phaseName(phases.atlasvfx$target()),
                    ((ToggleableAccessor) phases.atlasvfx$lightmap()).atlasvfx$enabled(),
                    ((ToggleableAccessor) phases.atlasvfx$overlay()).atlasvfx$enabled(),
                    layer.sortOnUpload());
        }
        // A custom layer class: there are no phases to read.
        return new LayerTraits(
                name, format, mode, false, layer.isOutline(), null, "", "", "", false, false, layer.sortOnUpload());
    }

    /**
     * A lookup hit gives the short stock name, such as "block". A miss falls back to the format's
     * own toString, so an unknown format is still recorded as something.
     */
    static String formatName(VertexFormat format) {
        var known = FORMATS.get(format);
        return known != null ? known : format.toString();
    }

    /**
     * Phase names are read through the same accessor used for the layer's own name.
     */
    private static String phaseName(RenderStateShard phase) {
        return ((RenderPhaseAccessor) phase).atlasvfx$name();
    }

    @Nullable
    public ResourceLocation texture() {
        return texture;
    }
}
