// Stand-in for Fabric Loader/API (host, not rebuilt): world render callbacks; the host fires AFTER_TRANSLUCENT each frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

public interface WorldRenderEvents {
    /**
     * An Architectury event here, not Fabric's own Event type.
     */
    Event<AfterTranslucent> AFTER_TRANSLUCENT = EventFactory.createLoop();

    @FunctionalInterface
    interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }

    interface WorldRenderContext {
        PoseStack matrixStack();

        Camera camera();

        DeltaTracker tickCounter();
    }
}
