// Stand-in for Minecraft 1.21.1 (host, not rebuilt): plays sound events: those that some sounds.json defines are heard, others are logged as unknown.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundManager");
    private final Set<ResourceLocation> registered = new HashSet<>();
    private final List<SoundEvent> played = new ArrayList<>();

    /** Reads every namespace's sounds.json. */
    public void reload(ResourceManager manager) {
        registered.clear();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources("", id -> id.getPath().equals("sounds.json")).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonObject sounds = JsonParser.parseReader(reader).getAsJsonObject();
                for (String event : sounds.keySet()) registered.add(ResourceLocation.fromNamespaceAndPath(entry.getKey().getNamespace(), event));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Invalid {}", entry.getKey(), e);
            }
        }
    }

    /**
     * Here the event is only recorded for drainPlayed and no audio plays; Minecraft's
     * SoundManager.play takes a SoundInstance and hands it to the sound engine.
     */
    public void play(SoundEvent sound, double x, double y, double z) {
        if (registered.contains(sound.getLocation())) {
            played.add(sound);
        } else {
            LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
        }
    }

    /** Host side: the sounds heard since the last call. */
    public List<SoundEvent> drainPlayed() {
        List<SoundEvent> out = List.copyOf(played);
        played.clear();
        return out;
    }
}
