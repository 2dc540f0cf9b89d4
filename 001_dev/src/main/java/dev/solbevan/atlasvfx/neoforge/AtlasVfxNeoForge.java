package dev.solbevan.atlasvfx.neoforge;

import dev.architectury.event.Event;
import dev.solbevan.atlasvfx.AtlasVfx;
import dev.solbevan.atlasvfx.AtlasVfxCommon;
import dev.solbevan.atlasvfx.WorldRenderHook;
import dev.solbevan.atlasvfx.character.OverlayFeatureRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Mod entrypoint for the NeoForge loader. The common init runs on both sides, while the
 * client-only registrations are wired only on the client dist.
 */
@Mod("atlasvfx")
public final class AtlasVfxNeoForge {
    public AtlasVfxNeoForge(IEventBus modBus) {
        AtlasVfxCommon.init();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Client.init(modBus);
        }
    }

    /** Client-only setup, kept in its own class so a dedicated server never touches client classes. */
    private static final class Client {
        static void init(IEventBus modBus) {
            modBus.addListener((EntityRenderersEvent.AddLayers event) -> {
                // Every entity renderer and every player skin renderer gets the overlay layer.
                for (EntityType<?> type : event.getEntityTypes()) {
                    addOverlays(event.getRenderer(type));
                }
                for (PlayerSkin.Model skin : event.getSkins()) {
                    addOverlays(event.getSkin(skin));
                }
            });

            // Forward NeoForge's level render stages to the loader-neutral world render hook.
            NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
                RenderLevelStageEvent.Stage stage = event.getStage();
                // Only the after-translucent-blocks and after-weather stages are forwarded.
                Event<WorldRenderHook> hook = stage == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                        ? WorldRenderHook.AFTER_TRANSLUCENT
                        : stage == RenderLevelStageEvent.Stage.AFTER_WEATHER
                        ? WorldRenderHook.AFTER_WEATHER : null;
                if (hook == null) {
                    return;
                }
                hook.invoker().render(new WorldRenderHook.Context(event.getPoseStack(),
                        Minecraft.getInstance().renderBuffers().bufferSource(), event.getCamera(),
                        event.getPartialTick().getGameTimeDeltaPartialTick(false)));
            });

            AtlasVfx.initClient();
        }

        /** Adds the body-overlay layer to living entity renderers; others have no layers. */
        private static void addOverlays(EntityRenderer<?> renderer) {
            if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                // Raw types: the renderer's type arguments are unknown here.
                @SuppressWarnings({"unchecked", "rawtypes"})
                var feature = new OverlayFeatureRenderer(
                        (RenderLayerParent) living);
                living.addLayer(feature);
            }
        }
    }
}
