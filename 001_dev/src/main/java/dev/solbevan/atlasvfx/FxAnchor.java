package dev.solbevan.atlasvfx;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Something an effect can follow.
 */
public interface FxAnchor
{
    /** True while the thing is still attached. */
    boolean held();

    /** Whether the thing is currently in view. */
    boolean inView();

    /**
     * Where the thing is drawn this frame, or {@code null} when it isn't resolvable.
     */
    @Nullable
    Vec3 position(float partialTick);
}
