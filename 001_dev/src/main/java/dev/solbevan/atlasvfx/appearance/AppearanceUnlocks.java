package dev.solbevan.atlasvfx.appearance;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads <i>data/&lt;namespace&gt;/atlasvfx_unlocks/&lt;appearance&gt;.json</i>, which gates an
 * appearance behind one advancement:
 *
 * <pre>{ "advancement": "mymod:find_the_relic" }</pre>
 *
 * <p>An appearance with no file is unlocked for everyone. One whose file names an advancement
 * that does not exist is also left unlocked, and the problem is reported once.</p>
 */
public final class AppearanceUnlocks {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");
    static final String FOLDER = "atlasvfx_unlocks";

    /** Appearance id to the advancement that unlocks it. Only gated appearances appear here. */
    private static volatile Map<ResourceLocation, ResourceLocation> requirements = Map.of();
    private static final Set<ResourceLocation> REPORTED = new HashSet<>();

    private AppearanceUnlocks() {}

    /** Every appearance gated by an advancement. */
    public static Map<ResourceLocation, ResourceLocation> requirements() {
        return requirements;
    }

    /** The advancement that unlocks {@code appearance}, null when it unlocks freely. */
    @Nullable
    public static ResourceLocation requirement(ResourceLocation appearance) {
        return requirements.get(appearance);
    }

    /**
     * Whether {@code player} may wear {@code appearance}, judged by the player's vanilla
     * advancement progress.
     */
    public static boolean unlocked(ServerPlayer player, ResourceLocation appearance) {
        ResourceLocation advancement = requirements.get(appearance);
        if (advancement == null) {
            return true;
        }
        MinecraftServer server = player.getServer();
        AdvancementHolder needed = server == null ? null : server.getAdvancements().get(advancement);
        if (needed == null) {
            // Unknown advancement: left unlocked, reported once per reload.
            boolean first;
            synchronized (REPORTED) {
                first = REPORTED.add(advancement);
            }
            if (first) {
                LOGGER.warn("AtlasVFX: appearance {} is unlocked by {}, which does not exist; it is left unlocked", appearance, advancement);
            }
            return true;
        }
        return player.getAdvancements().getOrStartProgress(needed).isDone();
    }

    /** The gated appearances this player has unlocked. */
    public static Set<ResourceLocation> unlockedBy(ServerPlayer player) {
        Set<ResourceLocation> unlocked = new HashSet<>();
        for (ResourceLocation appearance : requirements.keySet()) {
            if (unlocked(player, appearance)) {
                unlocked.add(appearance);
            }
        }
        return unlocked;
    }

    /** Whether this advancement unlocks at least one appearance. */
    static boolean unlocksAnything(ResourceLocation advancement) {
        return requirements.containsValue(advancement);
    }

    /** Reads every unlock file in {@code manager}. Called from the server reload listener. */
    public static void reload(ResourceManager manager) {
        Map<ResourceLocation, ResourceLocation> next = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(FOLDER,
                location -> location.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.getPath();
            ResourceLocation appearance = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                next.put(appearance, parse(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                LOGGER.warn("AtlasVFX could not read appearance unlock {}: {}", file, e.toString());
            }
        }
        requirements = Map.copyOf(next);
        synchronized (REPORTED) {
            REPORTED.clear(); // a reload may have fixed what we complained about
        }
    }

    /** Parses one unlock file. */
    static ResourceLocation parse(JsonObject json) {
        return ResourceLocation.parse(json.get("advancement").getAsString());
    }
}
