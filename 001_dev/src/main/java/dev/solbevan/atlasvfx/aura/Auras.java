package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxStyle;

/** Ready-made aura styles, each built from layers so they compose. */
public final class Auras {
    private Auras() {
    }

    /** Protective sigil dome: rippling shell, spinning glyphs, grounded ring. */
    public static Aura ward(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(1.4f, 0.02f, 12),
                new AuraLayer.Shell(ShellShape.DOME, 1.0f, 0.55f, 0.03f, 0.25f));
    }

    /** Lifting embers: drifting debris motes rising over a plain ground ring. */
    public static Aura embers(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(0.9f, 0f, 0),
                new AuraLayer.Rise(style.debris().drifting(-0.004f).lasting(1.5f), 0.8f, 1.2f, 0.03f));
    }

    /** The entity at the center of three whirling orbs. */
    public static Aura orbit(FxStyle style) {
        return new Aura(style,
                new AuraLayer.Orbit(3, 0.45f, 0.6f, 0.12f, 0.16f),
                new AuraLayer.Rise(null, 0.25f, 1.0f, 0.02f));
    }

    /** Spiral pillars: DNA strands climbing beside the body. */
    public static Aura helix(FxStyle style) {
        return new Aura(style,
                new AuraLayer.GroundSigil(0.8f, 0f, 0),
                new AuraLayer.Helix(2, 0.3f, 1.5f, 0.07f, 0.12f));
    }

    /** Floating sigil: spinning ground ring with glyphs, no dome. */
    public static Aura sigil(FxStyle style) {
        return new Aura(style, new AuraLayer.GroundSigil(1.2f, -0.025f, 10));
    }

    /** Personal shield: fresnel sphere layered over a tight cylinder hug. */
    public static Aura sphere(FxStyle style) {
        return new Aura(style,
                new AuraLayer.Shell(ShellShape.SPHERE, 1.0f, 0.5f, 0.02f, 0.0f),
                new AuraLayer.Shell(ShellShape.CYLINDER, 0.9f, 0.35f, 0.08f, 0.4f));
    }
}
