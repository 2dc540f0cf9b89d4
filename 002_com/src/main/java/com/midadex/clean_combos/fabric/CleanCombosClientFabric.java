/*
 * Fabric client entry point that starts the shared client code and hooks its world rendering into
 * every frame.
 */
package com.midadex.clean_combos.fabric;

import com.midadex.clean_combos.CleanCombosClient;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

@Environment(EnvType.CLIENT)
public class CleanCombosClientFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CleanCombosClient.init();
        // Runs after translucent geometry each frame, passing the pose stack, camera and partial
        // tick to the shared renderer.
        WorldRenderEvents.AFTER_TRANSLUCENT.register((context) -> {
            CleanCombosClient.renderWorld(context.matrixStack(),context.camera(),context.tickCounter().getGameTimeDeltaPartialTick(false));

        });
    }


}
