/*
 * Sets up the client side of the combat mod: it points the public API's live-state queries at the
 * client's own combat registry, loads client settings, and registers handlers for the three
 * server-to-client payloads, a per-tick update, item tooltips, two animation layers and a
 * client-only /clean_combos command. Each payload handler defers its work through context.queue,
 * so handling happens on the client thread rather than the network thread. Leaving a world resets
 * client combat and projection state and drops server-supplied config. renderWorld is the
 * per-frame entry that loader-specific render bridges call.
 */
package com.midadex.clean_combos;

import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.client.WeaponTooltip;
import com.midadex.clean_combos.client.anim.IdleStanceAnimation;
import com.midadex.clean_combos.client.anim.ProceduralSwingAnimation;
import com.midadex.clean_combos.client.debug.SwingDebugOverlay;
import com.midadex.clean_combos.client.targeting.ScreenProjector;
import com.midadex.clean_combos.client.trail.TrailEffects;
import com.midadex.clean_combos.config.CleanCombosClientConfig;
import com.midadex.clean_combos.config.CleanCombosConfig;
import com.midadex.clean_combos.network.AttackStartS2C;
import com.midadex.clean_combos.network.ConfigSyncS2C;
import com.midadex.clean_combos.network.HitstopS2C;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientCommandRegistrationEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.event.events.client.ClientTooltipEvent;
import dev.architectury.networking.NetworkManager;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;

import net.minecraft.client.Camera;
import net.minecraft.network.chat.Component;

@SuppressWarnings("UnstableApiUsage")
public final class CleanCombosClient {
    /** Priority of the swing layer; the idle stance sits one below it. */
    private static final int ANIMATION_LAYER_PRIORITY = 1500;

    private CleanCombosClient() {}

    /**
     * Expected to run once during client setup. Until installClient runs, CleanCombosApi answers
     * every client-side query as idle: no session, no combo tracker, and FIRST as the next slot.
     */
    public static void init() {
        // The API's session lookups read from this client's registry.
        CleanCombosApi.installClient(ClientCombat::sessionFor, ClientCombat::comboFor);
        CleanCombosClientConfig.load();

        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AttackStartS2C.ID,
            AttackStartS2C.CODEC, (payload, context) -> context.queue(() -> ClientCombat.onRemoteStart(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, HitstopS2C.ID,
            HitstopS2C.CODEC, (payload, context) -> context.queue(() -> ClientCombat.onRemoteHitstop(payload)));
        // The server sends its config as JSON when the player joins (see CleanCombos.syncConfig).
        // This hands that string to applyServerJson on the client thread.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ConfigSyncS2C.ID,
            ConfigSyncS2C.CODEC, (payload, context) -> context.queue(() -> CleanCombosConfig.applyServerJson(payload.json())));

        // ----- Per-tick client work
        ClientTickEvent.CLIENT_POST.register(ClientCombat::tick);

        // ----- Item tooltips
        ClientTooltipEvent.ITEM.register((stack, lines, context, flag) -> WeaponTooltip.append(stack, lines));

        // Reset state on world disconnect so a stale tracker can't leak over.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            // ClientCombat, ScreenProjector and the server config values are all reset on quit, so
            // nothing from the old world carries into the next one.
            ClientCombat.reset();
            ScreenProjector.reset();
            // Server-authoritative values must not leak past the world.
            CleanCombosConfig.clearServerValues();
        });

        // ----- Animation layers on the player-animator API.
        // The idle stance sits one priority below the procedural swing layer,
        // so attacks render over idle.
        PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, stack) -> {
            // With ANIMATION_LAYER_PRIORITY at 1500, the idle stance goes on layer 1499 and the
            // swing on 1500. Each player that fires the event gets its own pair of layer
            // instances.
            stack.addAnimLayer(ANIMATION_LAYER_PRIORITY - 1, new IdleStanceAnimation(player));
            stack.addAnimLayer(ANIMATION_LAYER_PRIORITY, new ProceduralSwingAnimation(player));
        });

        // ----- /clean_combos debug, item and targeting: client-side commands.
        ClientCommandRegistrationEvent.EVENT.register((dispatcher, buildContext) ->
                dispatcher.register(ClientCommandRegistrationEvent.literal("clean_combos")
                        .then(ClientCommandRegistrationEvent.literal("debug")
                                .executes(context -> {
                                    // toggle() flips the overlay and returns its new state. The
                                    // reply reports that state instead of assuming one.
                                    boolean on = SwingDebugOverlay.toggle();
                                    context.getSource().arch$sendSuccess(
                                            () -> Component.literal("Swing debug overlay " + (on ? "on" : "off")), false);
                                    // Brigadier treats a positive return as success.
                                    return 1;
                                }))
                        .then(ClientCommandRegistrationEvent.literal("item")
                                .executes(context -> {
                                    net.minecraft.client.player.LocalPlayer player =
                                            context.getSource().arch$getPlayer();
                                    context.getSource().arch$sendSuccess(() ->
                                            Component.literal("Main hand: ").append(describe(player.getMainHandItem())), false);
                                    context.getSource().arch$sendSuccess(() ->
                                            Component.literal("Off hand: ").append(describe(player.getOffhandItem())), false);
                                    // layerFor returns null when no swing layer is known for this
                                    // player, so the command prints a fallback line instead of
                                    // dereferencing it.
                                    ProceduralSwingAnimation layer = ProceduralSwingAnimation.layerFor(player);
                                    String line = layer != null ? layer.debugLine()
                                            : "no animation layer for the local player";
                                    context.getSource().arch$sendSuccess(() -> Component.literal(line), false);
                                    return 1;
                                }))
                        .then(ClientCommandRegistrationEvent.literal("targeting")
                                .executes(context -> {
                                    // Same toggle pattern as debug. The hint about the action bar
                                    // and the [targeting] log lines is added only when turning
                                    // diagnostics on.
                                    boolean on = com.midadex.clean_combos.client.debug
                                            .TargetingDiagnostics.toggle();
                                    context.getSource().arch$sendSuccess(() -> Component.literal(
                                            "Targeting diagnostics " + (on ? "on" : "off")
                                            + (on ? " (action bar, and [targeting] lines in the log)" : "")), false);
                                    return 1;
                                }))));
    }

    /** `/clean_combos item` one-liner describing how we read a stack. */
    private static Component describe(net.minecraft.world.item.ItemStack stack) {
        // The weapon type is always used, but a null moveset means the stack's attacks are left to
        // vanilla. For example, a stack with the THRUST moveset reads as "<translated type> (<type
        // id>), thrust moveset".
        com.midadex.clean_combos.combat.WeaponType type = CleanCombosApi.weaponType(stack);
        com.midadex.clean_combos.combat.Moveset moveset = CleanCombosApi.moveset(stack);
        // The type name is a translation key, so it shows in the player's language. The id and
        // moveset are appended as literal text.
        return Component.translatable(type.translationKey())
                .append(" (" + type.id() + "), ")
                .append(moveset != null
                        ? Component.literal(moveset.name().toLowerCase(java.util.Locale.ROOT) + " moveset")
                        : Component.literal("left to vanilla"));
    }

    /** Loader hooks: render-event bridges forward here. */
    public static void renderWorld(PoseStack matrices, Camera camera, float partialTick) {
        // Both renderers get the same pose stack, camera and partial tick. Trails are drawn first
        // and the debug overlay after them.
        TrailEffects.render(matrices, camera, partialTick);
        SwingDebugOverlay.render(matrices, camera, partialTick);
    }

}
