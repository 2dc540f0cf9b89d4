package dev.solbevan.atlasvfx.parity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.ApiStatus;

/**
 * The traits and classification of each render type, worked out once per type.
 *
 * <p>Weak keys, so a render type someone else discards is not kept alive by this cache.
 */
@ApiStatus.Internal
public final class LayerVerdicts {
    public record Entry(LayerTraits traits, LayerClassifier.Verdict verdict) {}

    private static final Map<RenderType, Entry> CACHE = new WeakHashMap<>();
    /** Raised when an override changes, so every cached verdict is worked out again. */
    private static volatile boolean stale;

    private LayerVerdicts() {}

    public static Entry of(RenderType layer) {
        if (stale) {
            stale = false;
            CACHE.clear();
        }
        return CACHE.computeIfAbsent(layer, key -> {
            var traits = LayerTraits.of(key);
            return new Entry(traits, LayerClassifier.classify(traits));
        });
    }

    /** Called when an override changes: honoured at the next lookup. */
    static void clearLater() {
        stale = true;
    }
}
