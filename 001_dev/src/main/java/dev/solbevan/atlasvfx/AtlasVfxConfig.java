package dev.solbevan.atlasvfx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AtlasVFX's own config: the two flags of the appearance machinery.
 *
 * <p>{@code appearances.enabled} is the master switch (default off);
 * {@code appearances.prompt_on_first_join} defaults to on.
 *
 * <p>A missing or unreadable config degrades to defaults.
 */
public final class AtlasVfxConfig
{
    private static final Logger LOGGER = LoggerFactory.getLogger(AtlasVfxCommon.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static volatile boolean appearancesEnabled;
    private static volatile boolean promptOnFirstJoin = true;
    private static boolean loaded;

    private AtlasVfxConfig()
    {
    }

    /**
     * True when the appearance feature is on; off by default.
     */
    public static boolean appearancesEnabled()
    {
        return appearancesEnabled;
    }

    /**
     * True when the feature is on AND the join prompt has not been switched off.
     */
    public static boolean promptOnFirstJoin()
    {
        return appearancesEnabled && promptOnFirstJoin;
    }

    /**
     * Reads {@code atlasvfx.json} from the config folder, writing it with the current values
     * when it is missing or lacks a flag. Only the first call does anything.
     */
    static synchronized void load()
    {
        if (loaded) return;
        loaded = true;

        Path file;
        try
        {
            file = Platform.getConfigFolder().resolve("atlasvfx.json");
        }
        catch (Throwable ex)
        {
            // No config folder available: defaults stand, nothing is written.
            return;
        }

        if (!Files.exists(file))
        {
            write(file);
            return;
        }

        try
        {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject appearances = root.getAsJsonObject("appearances");
            appearancesEnabled = appearances != null
                    && appearances.has("enabled")
                    && appearances.get("enabled").getAsBoolean();
            promptOnFirstJoin = appearances == null
                    || !appearances.has("prompt_on_first_join")
                    || appearances.get("prompt_on_first_join").getAsBoolean();

            // Fill in missing flags on disk.
            if (appearances == null || !appearances.has("enabled") || !appearances.has("prompt_on_first_join"))
            {
                write(file);
            }
        }
        catch (IOException | RuntimeException ex)
        {
            LOGGER.warn("AtlasVFX could not read {}, using its defaults: {}", file, ex.toString());
        }
    }

    private static void write(Path file)
    {
        JsonObject appearances = new JsonObject();
        appearances.addProperty("enabled", appearancesEnabled);
        appearances.addProperty("prompt_on_first_join", promptOnFirstJoin);
        JsonObject root = new JsonObject();
        root.add("appearances", appearances);
        try
        {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            LOGGER.warn("AtlasVFX could not write {}: {}", file, ex.toString());
        }
    }
}
