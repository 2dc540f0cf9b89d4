package dev.solbevan.atlasvfx.trail;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Supplies the sweep frame for a render frame. */
@FunctionalInterface
public interface SweepFrameSource {
    /** Current frame for the given partial tick, or null when its source no longer exists. */
    @Nullable SweepFrame frame(float tickDelta);

    /** Whether this source is the camera entity viewed in first person. */
    default boolean viewer() { return false; }

    /** A static frame for callers without a live source. */
    static SweepFrameSource fixed(SweepFrame frame) {
        return tickDelta -> frame;
    }

    /**
     * Tracks an entity's eye position and view rotation.
     *
     * @param drop fraction of entity height to subtract from the eye position
     */
    static SweepFrameSource eyes(Entity entity, float drop) {
        return new SweepFrameSource() {
            @Override public @Nullable SweepFrame frame(float tickDelta) {
                if (entity.isRemoved()) return null;
                Vec3 origin = entity.getEyePosition(tickDelta).subtract(0, entity.getBbHeight() * drop, 0);
                return SweepFrame.of(origin, entity.getViewYRot(tickDelta), entity.getViewXRot(tickDelta));
            }

            @Override public boolean viewer() {
                Minecraft client = Minecraft.getInstance();
                return entity == client.getCameraEntity() && client.options.getCameraType().isFirstPerson();
            }
        };
    }
}
