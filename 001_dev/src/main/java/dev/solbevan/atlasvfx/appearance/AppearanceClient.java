package dev.solbevan.atlasvfx.appearance;

import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.solbevan.atlasvfx.character.CharacterEffect;
import dev.solbevan.atlasvfx.character.CharacterEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of {@link Appearance}: who's wearing what, which appearances are unlocked, and the
 * key and login prompt that open the menu.
 *
 * <p>Everything here is cleared when the player leaves the server.
 */
public final class AppearanceClient {

    /** The key that opens the menu. */
    public static final KeyMapping OPEN = new KeyMapping("key.atlasvfx.appearance",
            InputConstants.Type.KEYSYM, InputConstants.KEY_O, "key.categories.atlasvfx");

    /**
     * How many quiet client ticks — a live player in a level, no screen and no overlay — before the
     * login prompt opens.
     */
    static final int QUIET_TICKS = 2 * 20;

    /** Each player's current pick, by UUID. */
    private static final Map<UUID, ResourceLocation> CHOICES = new HashMap<>();

    /** Which appearances need which advancement before they can be chosen, against what we've earned. */
    private static Map<ResourceLocation, ResourceLocation> requirements = Map.of();
    /**
     * Replaced wholesale by each Unlocks payload, never merged; an appearance with a requirement
     * counts as unlocked only while it is listed here.
     */
    private static Set<ResourceLocation> unlocked = Set.of();

    /**
     * False until the first sync arrives, so the key shows the disabled message until the server
     * has spoken.
     */
    private static boolean enabled;
    /** Set by a full sync that asks for the prompt; cleared once it opens or appearances are disabled. */
    private static boolean promptPending;

    /** Consecutive quiet client ticks while the prompt is pending, reset by a full sync and whenever the
     *  game has something else up. */
    private static int quietTicks;

    private AppearanceClient() {
    }

    public static void init() {
        KeyMappingRegistry.register(OPEN);

        // Handlers are queued onto the client thread because the choice map is a plain HashMap
        // also read from render and tick.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AppearancePayloads.Sync.ID,
                AppearancePayloads.Sync.CODEC, (payload, ctx) -> ctx.queue(() -> sync(payload)));
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, AppearancePayloads.Unlocks.ID,
                AppearancePayloads.Unlocks.CODEC, (payload, ctx) -> ctx.queue(() -> {
                    requirements = payload.requirements();
                    unlocked = payload.unlocked();
                }));
        // Leaving resets everything, so the next server starts disabled, with no picks, unlocks or
        // pending prompt.
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> {
            CHOICES.clear();
            requirements = Map.of();
            unlocked = Set.of();
            enabled = false;
            promptPending = false;
            quietTicks = 0;
        });
        ClientTickEvent.CLIENT_POST.register(AppearanceClient::tick);

        CharacterEffects.register(entity -> entity instanceof Player player ? effectOf(player) : null);
    }

    /** Whether the server has appearances enabled. */
    public static boolean enabled() {
        return enabled;
    }

    /** Whether {@code appearance} needs an advancement you haven't earned. Anything without a
     *  requirement, and the default, never is. */
    public static boolean locked(@Nullable ResourceLocation appearance) {
        return appearance != null && requirements.containsKey(appearance) && !unlocked.contains(appearance);
    }

    /** What earns {@code appearance}, or {@code null} for one that's yours from the start. */
    @Nullable
    public static ResourceLocation requirement(@Nullable ResourceLocation appearance) {
        return appearance == null ? null : requirements.get(appearance);
    }

    /** The appearance the server thinks {@code player} is wearing, or {@code null} for the default. */
    @Nullable
    public static ResourceLocation choiceOf(Player player) {
        return CHOICES.get(player.getUUID());
    }

    /**
     * Asks the server to set — or, with {@code null}, clear — our own appearance.
     *
     * @param appearance ours next, or {@code null} for the default
     */
    public static void choose(@Nullable ResourceLocation appearance) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing changes locally; our own entry in the choice map only moves when the server
        // syncs it back.
        if (mc.player == null || !enabled) return;
        // Only send if the server listens for the payload.
        if (NetworkManager.canServerReceive(AppearancePayloads.Choose.ID)) {
            NetworkManager.sendToServer(AppearancePayloads.Choose.of(appearance));
        }
    }

    /** The effect to render {@code player} with, or {@code null} if appearances are disabled or the
     *  player wears the default. */
    @Nullable
    private static CharacterEffect effectOf(Player player) {
        if (!enabled || CHOICES.isEmpty()) return null;
        Appearance appearance = Appearances.get(CHOICES.get(player.getUUID()));
        // No known appearance: hand the renderer nothing and let it render the player normally.
        return appearance == null ? null : appearance.effect();
    }

    /** Tells the server the login prompt has been answered, if it listens for that. */
    static void prompted() {
        if (NetworkManager.canServerReceive(AppearancePayloads.Prompted.ID)) {
            NetworkManager.sendToServer(new AppearancePayloads.Prompted());
        }
    }

    private static void sync(AppearancePayloads.Sync payload) {
        // A full sync replaces every pick; a partial one only touches the UUIDs it lists.
        if (payload.full()) {
            CHOICES.clear();
            // The prompt is only armed if appearances are also enabled, and the quiet count
            // restarts from zero.
            promptPending = payload.prompt() && payload.enabled();
            quietTicks = 0;
        }
        enabled = payload.enabled();
        for (Map.Entry<UUID, Optional<ResourceLocation>> choice : payload.choices().entrySet()) {
            if (choice.getValue().isPresent()) {
                CHOICES.put(choice.getKey(), choice.getValue().get());
            } else {
                CHOICES.remove(choice.getKey());
            }
        }
    }

    private static void tick(Minecraft mc) {
        if (promptPending) waitToPrompt(mc);
        // Every queued press is drained each tick, even those ignored, so none carry over to a
        // later tick.
        while (OPEN.consumeClick()) {
            // Only open over the game itself, with a player present.
            if (mc.player == null || mc.screen != null) continue;
            if (!enabled) {
                mc.player.displayClientMessage(Component.translatable("atlasvfx.appearance.disabled")
                        .withStyle(ChatFormatting.GRAY), true);
                continue;
            }
            mc.setScreen(new AppearanceScreen(null));
        }
    }

    /**
     * Counts quiet ticks and, after enough of them in a row, opens the menu as the login prompt.
     */
    private static void waitToPrompt(Minecraft mc) {
        // Disabling drops the pending prompt for good; it doesn't wait to be re-enabled.
        if (!enabled) {
            promptPending = false;
            return;
        }
        boolean quiet = mc.player != null && mc.level != null && mc.screen == null
                && mc.player.isAlive() && mc.getOverlay() == null;
        // Any busy tick resets the count, so the prompt needs 40 ticks in a row, two seconds at 20
        // ticks a second.
        quietTicks = quiet ? quietTicks + 1 : 0;
        if (quietTicks >= QUIET_TICKS) {
            promptPending = false;
            quietTicks = 0;
            mc.setScreen(new AppearanceScreen(null, true));
        }
    }
}
