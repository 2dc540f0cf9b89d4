package dev.solbevan.atlasvfx;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * One draw pass: a {@link Kind}, plus the {@link AtlasRef} page it samples
 * (for atlas-textured passes). The set of passes is fixed and enumerable via
 * {@link #ordered()}.
 */
public final class FxPass {

    /** The kind of draw pass. */
    public enum Kind { LIT, RIFT, EMISSIVE, GLOW }

    public static final FxPass RIFT = new FxPass(Kind.RIFT, null);
    public static final FxPass GLOW = new FxPass(Kind.GLOW, null);

    private static final FxPass[] LIT = new FxPass[AtlasRef.values().size()];
    private static final FxPass[] EMISSIVE = new FxPass[AtlasRef.values().size()];
    private static final List<FxPass> ORDERED;

    private final Kind kind;
    @Nullable private final AtlasRef atlas;

    static {
        final List<FxPass> ordered = new ArrayList<>();
        for (AtlasRef atlas : AtlasRef.values()) {
            LIT[atlas.index()] = new FxPass(Kind.LIT, atlas);
            ordered.add(LIT[atlas.index()]);
        }
        ordered.add(RIFT);
        for (AtlasRef atlas : AtlasRef.values()) {
            EMISSIVE[atlas.index()] = new FxPass(Kind.EMISSIVE, atlas);
            ordered.add(EMISSIVE[atlas.index()]);
        }
        ordered.add(GLOW);
        ORDERED = List.copyOf(ordered);
    }

    private FxPass(final Kind kind, @Nullable final AtlasRef atlas) {
        this.kind = kind;
        this.atlas = atlas;
    }

    /** Every pass in canonical draw order: the atlas-lit passes first, the
     * rift pass, then the emissive passes, then the glow pass. */
    public static List<FxPass> ordered() { return ORDERED; }

    /** The {@link Kind#LIT} pass for the given atlas. */
    public static FxPass lit(final AtlasRef atlas) { return LIT[atlas.index()]; }

    /** The {@link Kind#EMISSIVE} pass for the given atlas. */
    public static FxPass emissive(final AtlasRef atlas) { return EMISSIVE[atlas.index()]; }

    /** The pass for the given blend mode and atlas. */
    public static FxPass of(final FxBlend blend, final AtlasRef atlas) {
        return switch (blend) {
            case LIT -> lit(atlas);
            case EMISSIVE -> emissive(atlas);
            case GLOW -> GLOW;
        };
    }

    /** The kind of pass this is. */
    public Kind kind() { return kind; }

    /** The atlas page this pass samples, or {@code null} for the rift and glow passes. */
    @Nullable public AtlasRef atlas() { return atlas; }

    @Override public String toString() {
        return atlas == null ? "FxPass[" + kind + "]" : "FxPass[" + kind + ", " + atlas.name() + "]";
    }
}
