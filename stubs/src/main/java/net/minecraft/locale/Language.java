// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the en_us table that translatable text resolves through, read from every namespace's lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Language {
    private static final Logger LOGGER = LoggerFactory.getLogger("Language");
    private static final Language INSTANCE = new Language();
    private final Map<String, String> table = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    public void reload(ResourceManager manager) {
        table.clear();
        // Only en_us is read here, whatever language is selected; Minecraft loads en_us and then
        // lays the chosen language over it.
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources("lang", id -> id.getPath().equals("lang/en_us.json")).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                for (Map.Entry<String, JsonElement> line : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                    table.put(line.getKey(), line.getValue().getAsString());
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Skipped language file {}: {}", entry.getKey(), e.toString());
            }
        }
    }
}
