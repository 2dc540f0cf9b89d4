package dev.solbevan.atlasvfx.cue;

import net.minecraft.resources.ResourceLocation;

/// Well-known cue ids and style tags shipped by the library, all under the `atlasvfx` namespace.
/// The cue ids are played by the handlers in [FxCueHandlers]; the style tags are resolved by
/// [FxCueStyles].
public final class FxCues {
    /// Reads `at`, `size` and `tier`.
    public static final ResourceLocation PULSE = id("pulse");
    /// Reads `at`, `size`, `tier` and `seed`.
    public static final ResourceLocation NOVA = id("nova");
    /// Reads `at`, `size`, `tier` and `seed`.
    public static final ResourceLocation EXPLOSION = id("explosion");
    /// Reads `at`, `size`, `tier` and `seed`.
    public static final ResourceLocation BLAST = id("blast");
    /// [#BLAST] in its falling variant.
    public static final ResourceLocation BLAST_FALLING = id("blast_falling");
    /// From `at` to `to`; reads `size`.
    public static final ResourceLocation BEAM = id("beam");
    /// From `at` to `to`; reads `tier` and `seed`.
    public static final ResourceLocation ARC = id("arc");
    /// From `at` along the `to` axis, half-angle in `angle`, length in `size`.
    public static final ResourceLocation CONE = id("cone");
    /// Reads `at`, `size` and `seed`.
    public static final ResourceLocation BURST = id("burst");
    /// Reads `at` and `size`.
    public static final ResourceLocation WISP = id("wisp");
    /// Uncoloured; reads `at` and `size`.
    public static final ResourceLocation SMOKE = id("smoke");
    /// Reads `at` and `size`.
    public static final ResourceLocation RAIN = id("rain");
    /// A horizontal slash at `at` facing along `to` — `tier` 1 mirrors, `angle` is the swing,
    /// `size` is the reach.
    public static final ResourceLocation SLASH = id("slash");

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("atlasvfx", name);
    }

    // --- style tags -------------------------------------------------------------------------

    /// Red style and the danger telegraph.
    public static final ResourceLocation DANGER = id("danger");
    /// Amber style and the warning telegraph.
    public static final ResourceLocation WARNING = id("warning");
    /// Green style and matching telegraph.
    public static final ResourceLocation HELPFUL = id("helpful");

    private FxCues() {
    }
}
