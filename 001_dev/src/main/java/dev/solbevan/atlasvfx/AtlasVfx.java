/*
 * Sets up the client side of the mod once. It registers post-tick updates for the effect world and
 * attachments, and resets character effects, attachments and world state when the player joins or
 * quits. It also renders the world after translucent geometry, registers cue receivers and parity
 * capture, reloads geo assets and appearances with client resources, and initialises the
 * appearance client and commands.
 */
package dev.solbevan.atlasvfx;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.solbevan.atlasvfx.appearance.AppearanceClient;
import dev.solbevan.atlasvfx.appearance.Appearances;
import dev.solbevan.atlasvfx.character.CharacterEffects;
import dev.solbevan.atlasvfx.cue.FxCueHandlers;
import dev.solbevan.atlasvfx.model.GeoAssets;
import dev.solbevan.atlasvfx.parity.ParityCapture;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Loader-agnostic client bootstrap for AtlasVFX.
 *
 * <p>Idempotent so a repeated call can't double-register hooks.
 */
public final class AtlasVfx {

    public static final String MOD_ID = "atlasvfx";

    /**
     * Set on the first initClient call, so every later call returns before registering any hook a
     * second time.
     */
    private static boolean started;

    private AtlasVfx() {}

    /** Wire the client side. Idempotent. */
    public static void initClient() {
        if (started) return;
        started = true;

        FxWorld world = FxWorld.get();
        FxAttachments attachments = FxAttachments.get();

        ClientTickEvent.CLIENT_POST.register(world::tick);
        ClientTickEvent.CLIENT_POST.register(attachments::tick);

        // Join and quit reset the same three stores, so effects from one session don't carry into
        // the next.
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(e -> {
            CharacterEffects.clearAll();
            attachments.clear();
            world.clear();
        });
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(e -> {
            CharacterEffects.clearAll();
            attachments.clear();
            world.clear();
        });

        WorldRenderHook.AFTER_TRANSLUCENT.register(world::render);

        FxCueHandlers.registerReceivers();

        ParityCapture.install();

        // The cast selects the single-method reload form. On each client-resource reload it clears
        // geo assets, then rebuilds appearances from the new resource manager.
        ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES, (ResourceManagerReloadListener) rm -> {
            GeoAssets.clear();
            Appearances.reload(rm);
        });
        AppearanceClient.init();
        AtlasVfxCommands.register();
    }
}
