/*
 * Holds the cosmetic client preferences as one static instance that Gson fills from a JSON file in
 * the platform config folder. load reads the file, writes the result back and then swaps in the
 * new instance. get returns whatever load last set, or defaults before any load.
 */
package com.midadex.clean_combos.config;

import com.midadex.clean_combos.CleanCombos;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Purely cosmetic, client-only preferences. This file is never synced with
 * a server.
 */
public final class CleanCombosClientConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FILE_NAME = "clean_combos-client.json";

    public boolean firstPersonArms = false;

    public boolean idleStances = true;

    // Effect amounts, scaled per effect (0 turns an effect off).
    public float hitSparks = 1.0F;
    /** Brief whitening of the struck mob. */
    public boolean hitFlash = true;
    public float lungeDust = 1.0F;
    public float groundImpacts = 1.0F;
    public float terrainStrikes = 1.0F;
    public boolean critMarkers = true;
    public boolean afterimages = true;
    public boolean hitMaterials = true;
    public boolean enchantEffects = true;

    private static CleanCombosClientConfig instance = new CleanCombosClientConfig();

    /** Read the config file, then write it back so it always lists every key; an unreadable file is kept. */
    public static void load() {
        Path path = Platform.getConfigFolder().resolve(FILE_NAME);

        // Gson builds the object through the default constructor, so keys missing from the file
        // keep these field defaults.
        CleanCombosClientConfig loaded = new CleanCombosClientConfig();
        boolean unreadable = false;

        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                CleanCombosClientConfig parsed = GSON.fromJson(reader, CleanCombosClientConfig.class);
                // Gson returns null for an empty file, so the defaults are kept.
                if (parsed != null) {
                    loaded = parsed;
                }
            } catch (IOException | JsonParseException e) {
                CleanCombos.LOGGER.error("Could not read {}, using defaults: {}", path, e.toString());
                // Skipping the write keeps a broken file on disk for the user to fix instead of
                // overwriting it with defaults.
                unreadable = true;
            }
        }

        if (!unreadable) {
            try {
                // Creates the config folder first in case it does not exist yet.
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path)) {
                    GSON.toJson(loaded, writer);
                }
            } catch (IOException e) {
                CleanCombos.LOGGER.error("Could not write {}: {}", path, e.toString());
            }
        }

        // Swapped in last, so get keeps returning the previous instance until loading has
        // finished.
        instance = loaded;
    }

    public static CleanCombosClientConfig get() {
        return instance;
    }
}
