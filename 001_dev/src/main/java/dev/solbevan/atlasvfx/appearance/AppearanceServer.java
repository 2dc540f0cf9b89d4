/*
 * Keeps each player's chosen appearance on the server, checks choices against the unlock rules,
 * and tells clients about them. init wires server start and stop, datapack reload, advancements,
 * joins and two client packets to a small set of helpers: choose, sendUnlocks, dropIfLocked and
 * broadcast. All of them read and write one Saved object held in the overworld's data storage. The
 * running server is kept in a static field between start and stop so the reload listener can reach
 * online players. Sync packets map player UUIDs to optional appearances; the join packet carries
 * the whole saved roster, and later packets carry one entry.
 */
package dev.solbevan.atlasvfx.appearance;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.ReloadListenerRegistry;
import dev.architectury.utils.Env;
import dev.solbevan.atlasvfx.AtlasVfxConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/** Server half of appearance unlocking, selection, and persistence. */
public final class AppearanceServer {
    private static final String SAVE = "atlasvfx_appearances";
    /**
     * Saved::new supplies empty state when the world has no saved file yet, and Saved::read loads
     * an existing one.
     */
    private static final SavedData.Factory<Saved> TYPE = new SavedData.Factory<>(Saved::new, Saved::read, null);

    /**
     * Set and cleared by the lifecycle events and read by the reload listener, which copies it to
     * a local before use because it can become null at any time.
     */
    @Nullable private static volatile MinecraftServer server;

    private AppearanceServer() {}

    public static void init() {
        if (Platform.getEnvironment() == Env.SERVER) {
            NetworkManager.registerS2CPayloadType(AppearancePayloads.Sync.ID, AppearancePayloads.Sync.CODEC);
            NetworkManager.registerS2CPayloadType(AppearancePayloads.Unlocks.ID, AppearancePayloads.Unlocks.CODEC);
        }
        LifecycleEvent.SERVER_STARTED.register(s -> server = s);
        LifecycleEvent.SERVER_STOPPED.register(s -> server = null);

        // On each datapack reload the unlock rules are re-read first; only then does every online
        // player get fresh unlocks and lose any choice the new rules no longer allow. That player
        // work is handed to the server thread with execute. When no server is running yet, only
        // the rules are reloaded.
        ReloadListenerRegistry.register(PackType.SERVER_DATA, (ResourceManagerReloadListener) manager -> {
            AppearanceUnlocks.reload(manager);
            MinecraftServer running = server;
            if (running != null) {
                running.execute(() -> running.getPlayerList().getPlayers().forEach(player -> {
                    sendUnlocks(player);
                    dropIfLocked(player);
                }));
            }
        });
        PlayerEvent.PLAYER_ADVANCEMENT.register((player, advancement) -> {
            // Only advancements that feed some unlock rule cause a resend, so ordinary
            // advancements cost no packets.
            if (AppearanceUnlocks.unlocksAnything(advancement.id())) {
                sendUnlocks(player);
            }
        });

        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AppearancePayloads.Choose.ID, AppearancePayloads.Choose.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player) {
                        choose(player, payload.appearance().orElse(null));
                    }
                }));
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, AppearancePayloads.Prompted.ID, AppearancePayloads.Prompted.CODEC,
                (payload, context) -> context.queue(() -> {
                    if (context.getPlayer() instanceof ServerPlayer player && player.getServer() != null) {
                        Saved saved = saved(player.getServer());
                        // Set.add returns false for a repeat, so the data is marked dirty only the
                        // first time a player is recorded as prompted.
                        if (saved.prompted.add(player.getUUID())) {
                            saved.setDirty();
                        }
                    }
                }));
        PlayerEvent.PLAYER_JOIN.register(AppearanceServer::joined);
    }

    private static Saved saved(MinecraftServer server) {
        // computeIfAbsent returns the instance already held by the overworld's storage or creates
        // one through TYPE, so every caller on this server edits the same object.
        return server.overworld().getDataStorage().computeIfAbsent(TYPE, SAVE);
    }

    /**
     * Unlocks go out before anything else so the client knows what is allowed. dropIfLocked runs
     * before the roster is built, so a choice it removes is already absent from the join packet.
     */
    private static void joined(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        boolean enabled = AtlasVfxConfig.appearancesEnabled();
        if (enabled) {
            sendUnlocks(player);
            dropIfLocked(player);
        }
        // The whole roster of saved choices.
        Map<UUID, Optional<ResourceLocation>> all = new LinkedHashMap<>();
        if (enabled) {
            // When appearances are disabled the roster stays empty.
            saved(server).choices.forEach((uuid, id) -> all.put(uuid, Optional.of(id)));
        }
        Saved saved = saved(server);
        // The prompt is shown only if the config asks for it, the player has never been recorded
        // as prompted, and they have no saved choice.
        boolean prompt = AtlasVfxConfig.promptOnFirstJoin() && !saved.prompted.contains(player.getUUID())
                && !saved.choices.containsKey(player.getUUID());
        send(player, new AppearancePayloads.Sync(enabled, true, prompt, all));

        // The joiner's own saved appearance is broadcast so players already online learn it;
        // broadcast also sends it back to the joiner.
        ResourceLocation own = enabled ? saved(server).choices.get(player.getUUID()) : null;
        if (own != null) {
            broadcast(server, player, Optional.of(own));
        }
    }

    /**
     * A null appearance clears the player's choice. When appearances are disabled the player gets
     * an empty Sync with the enabled flag false, and nothing is stored.
     */
    static void choose(ServerPlayer player, @Nullable ResourceLocation appearance) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        if (!AtlasVfxConfig.appearancesEnabled()) {
            send(player, new AppearancePayloads.Sync(false, true, false, Map.of()));
            return;
        }
        if (appearance != null && !AppearanceUnlocks.unlocked(player, appearance)) {
            sendUnlocks(player); // their view was stale — correct it, change nothing
            return;
        }
        Saved saved = saved(server);
        if (appearance == null) {
            saved.choices.remove(player.getUUID());
        } else {
            saved.choices.put(player.getUUID(), appearance);
        }
        // Making any choice, clearing included, counts as having answered the prompt, so a later
        // join will not prompt again.
        saved.prompted.add(player.getUUID());
        saved.setDirty();
        broadcast(server, player, Optional.ofNullable(appearance));
    }

    static void sendUnlocks(ServerPlayer player) {
        if (!AtlasVfxConfig.appearancesEnabled()) return;
        // Players whose client cannot take the Unlocks channel are skipped.
        if (!NetworkManager.canPlayerReceive(player, AppearancePayloads.Unlocks.ID)) return;
        NetworkManager.sendToPlayer(player, new AppearancePayloads.Unlocks(
                AppearanceUnlocks.requirements(), AppearanceUnlocks.unlockedBy(player)));
    }

    /**
     * Removes a saved choice the player no longer has unlocked, marks the data dirty and tells
     * everyone with an empty optional. Nothing happens if the choice is still unlocked or there is
     * none.
     */
    private static void dropIfLocked(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null || !AtlasVfxConfig.appearancesEnabled()) return;
        Saved saved = saved(server);
        ResourceLocation wearing = saved.choices.get(player.getUUID());
        if (wearing != null && !AppearanceUnlocks.unlocked(player, wearing)) {
            saved.choices.remove(player.getUUID());
            saved.setDirty();
            broadcast(server, player, Optional.empty());
        }
    }

    private static void broadcast(MinecraftServer server, ServerPlayer chooser, Optional<ResourceLocation> appearance) {
        // Carries one entry for the chooser and goes to every online player, the chooser included.
        AppearancePayloads.Sync sync = new AppearancePayloads.Sync(true, false, false,
                Map.of(chooser.getUUID(), appearance));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            send(player, sync);
        }
    }

    private static void send(ServerPlayer player, AppearancePayloads.Sync sync) {
        // Only send when the client can accept this channel.
        if (NetworkManager.canPlayerReceive(player, AppearancePayloads.Sync.ID)) {
            NetworkManager.sendToPlayer(player, sync);
        }
    }

    /** Per-world persistent state: everyone's choice, and who has already been asked. */
    static final class Saved extends SavedData {
        /**
         * A player missing from choices has no appearance. prompted holds every player who either
         * answered the first-join prompt or made a choice.
         */
        final Map<UUID, ResourceLocation> choices = new HashMap<>();
        final Set<UUID> prompted = new HashSet<>();

        /**
         * choices is stored as a compound keyed by UUID string with appearance ids as string
         * values. An id that tryParse rejects is skipped. A key that is not a UUID makes
         * fromString throw, and that entry alone is dropped, for example "not-a-uuid".
         */
        static Saved read(CompoundTag nbt, HolderLookup.Provider lookup) {
            Saved saved = new Saved();
            CompoundTag choices = nbt.getCompound("choices");
            for (String key : choices.getAllKeys()) {
                try {
                    ResourceLocation id = ResourceLocation.tryParse(choices.getString(key));
                    if (id != null) saved.choices.put(UUID.fromString(key), id);
                } catch (IllegalArgumentException ignored) {
                    // A malformed entry is dropped rather than refusing to load the world.
                }
            }
            // Asking for string elements means a missing key yields an empty list, so old saves
            // without prompted still load.
            ListTag prompted = nbt.getList("prompted", Tag.TAG_STRING);
            for (int i = 0; i < prompted.size(); i++) {
                try {
                    saved.prompted.add(UUID.fromString(prompted.getString(i)));
                } catch (IllegalArgumentException ignored) {
                    // see above
                }
            }
            return saved;
        }

        @Override
        public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
            CompoundTag out = new CompoundTag();
            choices.forEach((player, id) -> out.putString(player.toString(), id.toString()));
            nbt.put("choices", out);
            ListTag prompted = new ListTag();
            this.prompted.forEach(player -> prompted.add(StringTag.valueOf(player.toString())));
            nbt.put("prompted", prompted);
            return nbt;
        }
    }
}
