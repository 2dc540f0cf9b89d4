package dev.solbevan.atlasvfx.cue;

import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxColor;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyle;
import dev.solbevan.atlasvfx.telegraph.TelegraphStyles;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/// Particle and telegraph styles registered under cue tags, plus the colour-built fallbacks.
/// The bundled [FxCues#DANGER], [FxCues#WARNING] and [FxCues#HELPFUL] tags are registered here;
/// consumers add their own tags on top.
public final class FxCueStyles {
    private static final FxSprite GLITTER = FxSprite.particleRun("glitter", 8);
    private static final FxSprite SPARK = FxSprite.particleRun("spark", 8);

    /// The fallback for tags with no registered style.
    public static final FxStyle DEFAULT = style(0xB8C4D0);

    private static volatile Map<ResourceLocation, FxStyle> styles = Map.of();
    private static volatile Map<ResourceLocation, TelegraphStyle> telegraphs = Map.of();

    /// Memoised telegraph styles for ad-hoc RGB — one instance per distinct colour.
    private static final Map<Integer, TelegraphStyle> BY_COLOUR = new ConcurrentHashMap<>();

    static {
        register(FxCues.DANGER, style(0xFF3A28), TelegraphStyles.DANGER);
        register(FxCues.WARNING, style(0xFFAA30), TelegraphStyles.WARNING);
        register(FxCues.HELPFUL, style(0x66FF66), TelegraphStyles.of(0x66FF66));
    }

    private FxCueStyles() {
    }

    /// Register a style under a cue tag. Later registrations replace earlier ones.
    public static synchronized void register(ResourceLocation tag, FxStyle style) {
        var next = new HashMap<>(styles);
        next.put(tag, style);
        styles = Map.copyOf(next);
    }

    /// Register a telegraph style under a tag. Later registrations replace earlier ones.
    public static synchronized void register(ResourceLocation tag, TelegraphStyle style) {
        var next = new HashMap<>(telegraphs);
        next.put(tag, style);
        telegraphs = Map.copyOf(next);
    }

    /// Register both a particle style and a telegraph style under the same tag.
    public static synchronized void register(ResourceLocation tag, FxStyle style, TelegraphStyle telegraph) {
        register(tag, style);
        register(tag, telegraph);
    }

    /// Resolve a tag, falling back to [#DEFAULT].
    public static FxStyle style(ResourceLocation tag) {
        return styles.getOrDefault(tag, DEFAULT);
    }

    /// The telegraph style for a tag; unknown tags fall back to [TelegraphStyles#DANGER].
    public static TelegraphStyle telegraph(ResourceLocation tag) {
        return telegraphs.getOrDefault(tag, TelegraphStyles.DANGER);
    }

    /// The telegraph style for a server-chosen colour ([TelegraphPayload#colour]).
    public static TelegraphStyle telegraph(int colour) {
        return BY_COLOUR.computeIfAbsent(colour, TelegraphStyles::of);
    }

    /// A uniform style for any colour: emissive spark debris, glitter accents and a drifting
    /// wisp, all in `rgb`, with a whitened hot core.
    public static FxStyle style(int rgb) {
        var debris = new MoteRecipe(SPARK, FxBlend.EMISSIVE, Motion.BURST, rgb,
                0.18f, 14, 1.0f, 0.05f, 0.1f, 0.0f, 0.2f, true, false);
        var accent = new MoteRecipe(GLITTER, FxBlend.EMISSIVE, Motion.BURST, rgb,
                0.14f, 18, 1.0f, 0.05f, 0.08f, 0.0f, 0.1f, true, false);
        var wisp = accent.drifting(-0.004f).lasting(1.5f);
        var hot = FxColor.mix(rgb, 0xFFFFFF, 0.6f);
        return new FxStyle(rgb, hot, debris, accent, wisp, null, null, rgb, false);
    }
}
