package dev.solbevan.atlasvfx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;

/**
 * A host's own render budget — one scalar, nominally in {@code [0,1]}.
 */
@FunctionalInterface
public interface FxDensity
{
    /** The unscaled budget. */
    FxDensity FULL = () -> 1.0f;

    /**
     * @return the budget {@code [0,1]}
     */
    float share();

    /**
     * {@link #share} (negative counts as zero) multiplied by {@link #vanilla()}.
     *
     * @return the effective budget
     */
    default float effective()
    {
        return vanilla() * Math.max(0.0f, share());
    }

    /**
     * The multiplier of vanilla's {@linkplain ParticleStatus particle setting}:
     * {@link ParticleStatus#ALL} 1.0, {@link ParticleStatus#DECREASED} 0.5,
     * {@link ParticleStatus#MINIMAL} 0.2.
     *
     * @return the vanilla multiplier {@code (0,1]}
     */
    static float vanilla()
    {
        return switch (Minecraft.getInstance().options.particles().get())
        {
            case ALL -> 1.0f;
            case DECREASED -> 0.5f;
            case MINIMAL -> 0.2f;
        };
    }
}
