// Stand-in for playerAnimator 2.0 (library, working replacement): the easing curves of Emotecraft keyframes.
package dev.kosmx.playerAnim.core.util;

import java.util.function.UnaryOperator;

public enum Ease {
    LINEAR(t -> t),
    EASEINOUTSINE(t -> -((float) Math.cos(Math.PI * t) - 1) / 2),
    EASEINOUTQUAD(t -> t < 0.5f ? 2 * t * t : 1 - (-2 * t + 2) * (-2 * t + 2) / 2),
    /** Read by the sampler from the neighbouring keyframes; alone it is linear. */
    CATMULLROM(t -> t);

    private final UnaryOperator<Float> curve;

    Ease(UnaryOperator<Float> curve) {
        this.curve = curve;
    }

    public float invoke(float t, Float argument) {
        return curve.apply(t);
    }

    /** The ease named in a file; unknown names are linear. */
    public static Ease named(String name) {
        try {
            return valueOf(name.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return LINEAR;
        }
    }
}
