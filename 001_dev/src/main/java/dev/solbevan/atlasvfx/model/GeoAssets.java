package dev.solbevan.atlasvfx.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads replacement models and animations from the resources, once each.
 *
 * <p>Reads that fail become a logged warning and an empty result.
 */
public final class GeoAssets {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");

    private static final Map<ResourceLocation, Optional<BakedGeo>> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, GeoAnimation>> ANIMATIONS = new HashMap<>();

    private GeoAssets() {
    }

    /** The geometry at {@code file}, or {@code null} if it cannot be read. */
    @Nullable
    public static BakedGeo model(ResourceLocation file) {
        return MODELS.computeIfAbsent(file, GeoAssets::loadModel).orElse(null);
    }

    /** The clips in {@code file}, keyed by name. Empty if it cannot be read. */
    public static Map<String, GeoAnimation> animations(@Nullable ResourceLocation file) {
        return file == null ? Map.of() : ANIMATIONS.computeIfAbsent(file, GeoAssets::loadAnimations);
    }

    /** Drops every loaded asset and all playback state. */
    public static void clear() {
        MODELS.clear();
        ANIMATIONS.clear();
        Replacements.clearStates();
    }

    private static Optional<BakedGeo> loadModel(ResourceLocation file) {
        JsonObject json = read(file);
        if (json == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(GeoBaker.bake(GeoModel.parse(json)));
        } catch (RuntimeException e) {
            LOGGER.warn("AtlasVFX could not bake geometry {}: {}", file, e.toString());
            return Optional.empty();
        }
    }

    private static Map<String, GeoAnimation> loadAnimations(ResourceLocation file) {
        JsonObject json = read(file);
        if (json == null) {
            return Map.of();
        }
        try {
            Map<String, GeoAnimation> clips = Map.copyOf(GeoAnimation.parseAll(json));
            int unsupported = clips.values().stream().mapToInt(GeoAnimation::unsupported).sum();
            if (unsupported > 0) {
                // Values that could not be read are played as zero; report how many.
                LOGGER.warn("AtlasVFX read {} value(s) in {} as 0: only numbers and arithmetic on them are played",
                        unsupported, file);
            }
            return clips;
        } catch (RuntimeException e) {
            LOGGER.warn("AtlasVFX could not read animations {}: {}", file, e.toString());
            return Map.of();
        }
    }

    @Nullable
    private static JsonObject read(ResourceLocation file) {
        Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(file);
        if (resource.isEmpty()) {
            LOGGER.warn("AtlasVFX found no {}", file);
            return null;
        }
        try (Reader reader = resource.get().openAsReader()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            LOGGER.warn("AtlasVFX could not read {}: {}", file, e.toString());
            return null;
        }
    }
}
