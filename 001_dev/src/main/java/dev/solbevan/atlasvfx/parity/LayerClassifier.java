package dev.solbevan.atlasvfx.parity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.ApiStatus;

/**
 * What kind of pixels a layer draws, read from its vanilla phases: outlines, glints, scrolling
 * textures, additive blends and crumbling are effect overlays; translucent and opaque textured
 * layers are surfaces; text, layers with no single texture and custom layer classes with no phases
 * to read are unknown. An override by layer name wins over all of these.
 */
@ApiStatus.Internal
public final class LayerClassifier {
    /**
     * The classification and why it came out that way, because both are debugging material: a
     * custom layer class must classify as {@code UNKNOWN} rather than crash, and that fact is
     * exactly the kind of thing a parity run exists to show.
     */
    public record Verdict(LayerClass layerClass, String reason) {}

    /** Operator overrides, keyed by layer name. Read-mostly, so a copy-on-write map suffices. */
    private static volatile Map<String, LayerClass> overrides = Map.of();

    private LayerClassifier() {}

    public static synchronized void override(String layerName, LayerClass layerClass) {
        var next = new HashMap<>(overrides);
        next.put(layerName, layerClass);
        overrides = Map.copyOf(next);
        LayerVerdicts.clearLater();
    }

    public static Verdict classify(RenderType layer) {
        return classify(LayerTraits.of(layer));
    }

    public static Verdict classify(LayerTraits traits) {
        var override = overrides.get(traits.name());
        if (override != null) return new Verdict(override, "override");
        if (!traits.phased()) return new Verdict(LayerClass.UNKNOWN, "custom layer class, no phases to read");
        if (traits.outline()
                || traits.target().equals("outline_target"))
            return new Verdict(LayerClass.EFFECT_OVERLAY, "outline");
        if (traits.texturing().equals("glint_texturing")
                || traits.texturing().equals("entity_glint_texturing")
                || traits.transparency().equals("glint_transparency"))
            return new Verdict(LayerClass.EFFECT_OVERLAY, "glint");
        if (traits.texturing().equals("offset_texturing"))
            return new Verdict(LayerClass.EFFECT_OVERLAY, "scrolling texture (energy swirl)");
        if (traits.transparency().equals("additive_transparency")
                || traits.transparency().equals("lightning_transparency"))
            return new Verdict(LayerClass.EFFECT_OVERLAY, "additive (eyes, emissive)");
        if (traits.transparency().equals("crumbling_transparency"))
            return new Verdict(LayerClass.EFFECT_OVERLAY, "crumbling");
        if (traits.format().equals(LayerTraits.TEXT_FORMAT))
            return new Verdict(LayerClass.UNKNOWN, "text");
        if (traits.texture() == null) return new Verdict(LayerClass.UNKNOWN, "no single texture");
        if (traits.transparency().equals("translucent_transparency"))
            return new Verdict(LayerClass.TRANSLUCENT_SURFACE, "translucent");
        if (traits.transparency().equals("no_transparency"))
            return new Verdict(LayerClass.SURFACE, "solid or cut-out");
        return new Verdict(LayerClass.UNKNOWN, "unrecognised transparency " + traits.transparency());
    }
}
