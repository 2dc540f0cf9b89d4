/*
 * Sends the client's level rendering to the shared combo renderer. init adds a NeoForge event-bus
 * listener, and each level-render event at the after-particles stage calls
 * CleanCombosClient.renderWorld.
 */
package com.midadex.clean_combos.neoforge;

import com.midadex.clean_combos.CleanCombosClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

@OnlyIn(Dist.CLIENT)
final class CleanCombosClientNeoForge {

    private CleanCombosClientNeoForge() {
    }

    static void init() {
        NeoForge.EVENT_BUS.addListener(CleanCombosClientNeoForge::onRenderLevelStage);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per render stage, so this check keeps renderWorld to one call per
        // frame.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            CleanCombosClient.renderWorld(event.getPoseStack(), event.getCamera(), event.getPartialTick().getGameTimeDeltaPartialTick(false));
        }
    }
}
