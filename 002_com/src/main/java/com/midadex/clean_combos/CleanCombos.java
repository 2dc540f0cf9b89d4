package com.midadex.clean_combos;

import com.midadex.clean_combos.combat.CombatSounds;
import com.midadex.clean_combos.combat.SpearReach;
import com.midadex.clean_combos.config.CleanCombosConfig;
import com.midadex.clean_combos.network.AttackStartC2S;
import com.midadex.clean_combos.network.AttackStartS2C;
import com.midadex.clean_combos.network.ConfigSyncS2C;
import com.midadex.clean_combos.network.HitstopS2C;
import com.midadex.clean_combos.server.ServerCombat;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common (server + client) initializer. Everything registered here goes
 * through Architectury.
 */
@SuppressWarnings("UnstableApiUsage")
public final class CleanCombos {
    public static final String MOD_ID = "clean_combos";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CleanCombos() {}

    /**
     * Config loads before any handler is registered, so the first join sync and every server-side
     * attack read loaded values.
     */
    public static void init() {
        CleanCombosConfig.load();
        CombatSounds.register();

        // ----- Networking: payload types and handlers live in `network/`.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AttackStartC2S.ID,
            AttackStartC2S.CODEC, (payload, context) -> context.queue(() -> {
                // Only server players start server-side attacks.
                Player sender = context.getPlayer();
                // This runs on the server thread through queue; a sender that is not a
                // ServerPlayer is dropped without a reply.
                if (sender instanceof ServerPlayer player) {
                    ServerCombat.onAttackStart(player, payload);
                }
            }));

        // Registration of the S2C types the server writes, on a dedicated
        // server only.
        if (Platform.getEnvironment() == Env.SERVER) {
            // On a client, CleanCombosClient registers receivers for these same IDs, which covers
            // the types there; registering them here as well would register them twice.
            NetworkManager.registerS2CPayloadType(AttackStartS2C.ID, AttackStartS2C.CODEC);
            NetworkManager.registerS2CPayloadType(ConfigSyncS2C.ID, ConfigSyncS2C.CODEC);
            NetworkManager.registerS2CPayloadType(HitstopS2C.ID, HitstopS2C.CODEC);
        }

        // ----- Lifecycle + tick wiring
        LifecycleEvent.SERVER_STOPPED.register(server -> ServerCombat.clear());
        // ServerCombat.tick runs once per server tick, after the world update; the SERVER_STOPPED
        // clear above keeps combat state from surviving into a later server session in the same
        // process.
        TickEvent.SERVER_POST.register(ServerCombat::tick);
        // Reach handling for every player on the player-tick event.
        TickEvent.PLAYER_POST.register(SpearReach::tick);

        // Authoritative config: push the server's values to each player the
        // moment they join, and forget their combat state when they leave.
        PlayerEvent.PLAYER_JOIN.register(CleanCombos::syncConfig);
        // State is keyed by UUID, so a player who rejoins starts with no leftover combat state.
        PlayerEvent.PLAYER_QUIT.register(player -> ServerCombat.forget(player.getUUID()));
    }

    /** Sends the server's config to one player. */
    private static void syncConfig(ServerPlayer player) {
        NetworkManager.sendToPlayer(player, new ConfigSyncS2C(CleanCombosConfig.localAsJson()));
    }
}
