package dev.solbevan.atlasvfx.aura;

import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.SurfaceGrid;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One frame of aura drawing, handed to every layer: where the entity is, how
 * big it is, how bright the aura currently burns, and whether the render is
 * from the entity's own first-person view ({@link #firstPerson}), in which
 * case layers that fill the view are skipped.
 */
public record AuraFrame(
        FxPainter painter,
        @Nullable ClientLevel world,
        FxStyle style,
        Vec3 feet,
        float height,
        float width,
        float scale,
        float time,
        float strength,
        boolean firstPerson,
        long seed,
        SurfaceGrid grid
) {
    /** World-space body centre. */
    public Vec3 centre() {
        return feet.add(0.0, height * 0.5, 0.0);
    }

    @Override
    @Nullable
    public ClientLevel world() {
        return world;
    }
}
