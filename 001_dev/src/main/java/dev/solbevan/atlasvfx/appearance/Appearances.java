/*
 * Keeps appearance definitions in two immutable maps: register fills one from Java, and reload
 * replaces the other wholesale from datapack JSON files. get checks the registered map first, so a
 * Java entry shadows a loaded one with the same id, and all merges the two the same way before
 * sorting. Each map is swapped for a fresh immutable copy, so readers see either the old map or
 * the new one, never one half built. parse turns one JSON object into an Appearance wrapping a
 * ModelReplacement.
 */
package dev.solbevan.atlasvfx.appearance;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.solbevan.atlasvfx.character.BodyPart;
import dev.solbevan.atlasvfx.model.ClipAnimator;
import dev.solbevan.atlasvfx.model.ModelReplacement;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads <i>data/&lt;namespace&gt;/atlasvfx_appearances/&lt;path&gt;.json</i> into
 * {@link Appearance}s. Registered entries are kept separate from loaded ones so that a datapack
 * reload can never delete something Java asked to be there.
 */
public final class Appearances {
    private static final Logger LOGGER = LoggerFactory.getLogger("atlasvfx");
    static final String FOLDER = "atlasvfx_appearances";

    /**
     * Volatile fields plus immutable copies let get and all read without locking. register is
     * synchronized so two concurrent registrations cannot drop each other's entry.
     */
    private static volatile Map<ResourceLocation, Appearance> registered = Map.of();
    private static volatile Map<ResourceLocation, Appearance> loaded = Map.of();

    private Appearances() {}

    /** Registers an appearance from Java. */
    public static synchronized void register(Appearance appearance) {
        Map<ResourceLocation, Appearance> next = new HashMap<>(registered);
        next.put(appearance.id(), appearance);
        registered = Map.copyOf(next);
    }

    /** The appearance for this id, or null when nothing defines it. */
    @Nullable
    public static Appearance get(@Nullable ResourceLocation id) {
        if (id == null) {
            return null;
        }
        Appearance appearance = registered.get(id);
        return appearance != null ? appearance : loaded.get(id);
    }

    /** Every known appearance, sorted for display. */
    public static List<Appearance> all() {
        // loaded goes in first and registered overwrites it, matching get's precedence on an id
        // clash.
        Map<ResourceLocation, Appearance> all = new HashMap<>(loaded);
        all.putAll(registered);
        List<Appearance> list = new ArrayList<>(all.values());
        // Sorting by the resolved display text, with the id string as a tie-break, gives a fixed
        // order even when two names match.
        list.sort(Comparator.comparing((Appearance a) -> a.name().getString())
                .thenComparing(a -> a.id().toString()));
        return list;
    }

    /** Reads every appearance file in {@code manager}. */
    public static void reload(ResourceManager manager) {
        Map<ResourceLocation, Appearance> next = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(FOLDER,
                location -> location.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.getPath();
            // The id drops the folder prefix, its slash and the extension. For example
            // ns:atlasvfx_appearances/capes/red.json has 21 characters cut from the front and 5
            // from the end, giving ns:capes/red.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(FOLDER.length() + 1, path.length() - ".json".length()));
            try (Reader reader = entry.getValue().openAsReader()) {
                next.put(id, parse(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                LOGGER.warn("AtlasVFX could not read appearance {}: {}", file, e.toString());
            }
        }
        // Replaced wholesale, so a file removed from the packs disappears after reload, while
        // registered entries are untouched.
        loaded = Map.copyOf(next);
    }

    /** Parses one appearance file. */
    public static Appearance parse(ResourceLocation id, JsonObject json) {
        // geo and texture are required. If either is absent, get returns null and the call throws,
        // which reload catches.
        ResourceLocation geo = ResourceLocation.parse(json.get("geo").getAsString());
        ResourceLocation texture = ResourceLocation.parse(json.get("texture").getAsString());
        ResourceLocation animations = json.has("animations")
                ? ResourceLocation.parse(json.get("animations").getAsString()) : null;

        // Without hides the default is a copy of BodyPart.WORN. With hides the set starts at SKIN
        // and ARM and adds each listed name in upper case; a name that is not a BodyPart constant
        // makes valueOf throw.
        Set<BodyPart> hides = EnumSet.copyOf(BodyPart.WORN);
        if (json.has("hides")) {
            hides = EnumSet.of(BodyPart.SKIN, BodyPart.ARM);
            for (JsonElement element : json.getAsJsonArray("hides")) {
                hides.add(BodyPart.valueOf(element.getAsString().toUpperCase(Locale.ROOT)));
            }
        }
        // keep_skin runs after hides is built, so it removes SKIN and ARM from both the default
        // and an explicit list.
        if (json.has("keep_skin") && json.get("keep_skin").getAsBoolean()) {
            hides.remove(BodyPart.SKIN);
            hides.remove(BodyPart.ARM);
        }

        boolean animated = json.has("posing") && json.get("posing").getAsString().equalsIgnoreCase("animated");
        ClipAnimator animator = json.has("clips") ? ClipAnimator.parse(json.getAsJsonObject("clips")) : null;

        ModelReplacement replacement = new ModelReplacement(geo, texture, animations,
                animated && animator != null ? ModelReplacement.Posing.ANIMATED : ModelReplacement.Posing.FOLLOW_BODY,
                animator, hides, true);
        // A missing name falls back to the id string. A missing description stays null, so the
        // empty fallback is used only when the description element is present.
        return new Appearance(id, text(json.get("name"), id.toString()),
                json.has("description") ? text(json.get("description"), "") : null,
                replacement);
    }

    private static Component text(@Nullable JsonElement json, String fallback) {
        String value = json == null ? fallback : json.getAsString();
        // The same string serves as translation key and fallback, so a plain name is shown as
        // written when no translation matches.
        return Component.translatableWithFallback(value, value);
    }
}
