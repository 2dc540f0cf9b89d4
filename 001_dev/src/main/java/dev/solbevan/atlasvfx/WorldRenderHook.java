/*
 * Callback interface for world drawing, with two events named for the points after translucent and
 * after weather rendering. Context carries the pose stack, buffers, camera and partial tick.
 */
package dev.solbevan.atlasvfx;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;

@FunctionalInterface
public interface WorldRenderHook {
    /**
     * createLoop events call each registered listener in turn.
     */
    Event<WorldRenderHook> AFTER_TRANSLUCENT = EventFactory.createLoop();
    Event<WorldRenderHook> AFTER_WEATHER = EventFactory.createLoop();

    void render(Context context);

    record Context(PoseStack matrices, MultiBufferSource consumers, Camera camera, float tickDelta) {
    }
}
