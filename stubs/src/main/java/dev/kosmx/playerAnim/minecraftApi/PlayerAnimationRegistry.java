// Stand-in for playerAnimator 2.0 (library, working replacement): the clips of assets/<ns>/player_animations/*.json (Emotecraft v3), loaded on each client resource reload.
package dev.kosmx.playerAnim.minecraftApi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlayerAnimationRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("playerAnimator");
    private static final String FOLDER = "player_animations";
    private static final String[] AXES = {"x", "y", "z", "pitch", "yaw", "roll"};
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    @Nullable
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        return ANIMATIONS.get(id);
    }

    /** The reload listener: each file {@code <ns>:player_animations/<name>.json} becomes {@code <ns>:<name>}. */
    public static void resourceLoaderCallback(ResourceManager manager) {
        ANIMATIONS.clear();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(FOLDER, id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = entry.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                ANIMATIONS.put(id, read(JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Failed to load player animation {}: {}", id, e.toString());
            }
        }
    }

    private static KeyframeAnimation read(JsonObject root) {
        JsonObject emote = root.getAsJsonObject("emote");
        boolean degrees = emote.has("degrees") && emote.get("degrees").getAsBoolean();
        // Only endTick, degrees and moves are read; emote fields such as beginTick, stopTick,
        // isLoop and returnTick, which playerAnimator reads, are ignored here.
        KeyframeAnimation animation = new KeyframeAnimation(emote.get("endTick").getAsInt());
        for (JsonElement element : emote.getAsJsonArray("moves")) {
            JsonObject move = element.getAsJsonObject();
            int tick = move.get("tick").getAsInt();
            Ease ease = Ease.named(move.has("easing") ? move.get("easing").getAsString() : "linear");
            for (Map.Entry<String, JsonElement> bone : move.entrySet()) {
                if (!bone.getValue().isJsonObject()) continue;
                KeyframeAnimation.StateCollection part = animation.getOrCreatePart(bone.getKey());
                JsonObject values = bone.getValue().getAsJsonObject();
                for (String axis : AXES) {
                    if (!values.has(axis)) continue;
                    float value = values.get(axis).getAsFloat();
                    boolean angle = axis.equals("pitch") || axis.equals("yaw") || axis.equals("roll");
                    state(part, axis).addKeyFrame(tick, degrees && angle ? (float) Math.toRadians(value) : value, ease);
                }
            }
        }
        return animation;
    }

    private static KeyframeAnimation.StateCollection.State state(KeyframeAnimation.StateCollection part, String axis) {
        return switch (axis) {
            case "x" -> part.x;
            case "y" -> part.y;
            case "z" -> part.z;
            case "pitch" -> part.pitch;
            case "yaw" -> part.yaw;
            default -> part.roll;
        };
    }
}
