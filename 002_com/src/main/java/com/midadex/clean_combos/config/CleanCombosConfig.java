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
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/**
 * Common gameplay config. A server sends its values to connected players,
 * which then replace the player's own values until they leave.
 */
public final class CleanCombosConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FILE_NAME = "clean_combos.json";

    /** Walking speed kept while attacking (0..1). */
    public float attackMoveSpeed = 0.4F;
    /** Combo rhythm strength (0..1). */
    public float comboRhythm = 1.0F;
    /** Master attack pace multiplier (0.2..3). */
    public float attackPace = 0.8F;
    /** Flat attack speed granted to every player, as a percentage (0 = none). */
    public float attackSpeedBonusPercent = 25.0F;
    public boolean comboPause = true;
    /** Soft cap on the attack-speed bonus (0..20). */
    public float attackSpeedSoftCap = 2.0F;
    /**
     * Fraction of attack-speed increase continuing above the soft cap (0..1).
     */
    public float attackSpeedOverCap = 0.5F;
    /** Hitstop duration in ticks (0..10). */
    public int hitstopTicks = 3;
    /** Reach added to spears, in blocks (0..5). */
    public float spearReachBonus = 1.0F;

    /** Range added to attacks, in blocks (0..5). */
    public float attackRangeBonus = 0.5F;

    /** Range added to thrusts, in blocks (0..5). */
    public float thrustRangeBonus = 1.0F;
    /**
     * Share of a forward lunge's total distance at which it stops (0.2..1).
     */
    public float lungeStopFraction = 0.6F;
    /** Require sprinting for a forward lunge. */
    public boolean lungeRequiresSprint = true;
    /** Damage multiplier for two-handed weapons. */
    public float twoHandedDamage = 1.25F;

    /** Speed multiplier for two-handed weapons. */
    public float twoHandedSpeed = 0.8F;
    /** Damage multiplier while dual wielding. */
    public float dualWieldDamage = 0.8F;

    /** Speed multiplier while dual wielding. */
    public float dualWieldSpeed = 1.25F;

    public boolean clipOnlyAnimation = true;

    /**
     * Per-weapon-type moveset reassignment: weapon type -> moveset id to use
     * instead. Types not listed here keep their default moveset.
     */
    public Map<String, String> movesetOverrides = new LinkedHashMap<>();

    /**
     * {@code local} is what was read from this installation's file;
     * {@code active} is what the mod reads, replaced by server values while
     * connected.
     */
    private static CleanCombosConfig local = new CleanCombosConfig();
    /**
     * Until a server sends values, active is the very same object as local, so get() before load()
     * returns defaults rather than null.
     */
    private static CleanCombosConfig active = local;

    /** Read the config file, creating it with defaults on first run. */
    public static void load() {
        Path path = Platform.getConfigFolder().resolve(FILE_NAME);

        CleanCombosConfig loaded = new CleanCombosConfig();
        boolean unreadable = false;

        // Start from the file if it's there, and rewrite it unless it could not be
        // read: a fresh install gets the file, and an older file gains the keys added since.
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                CleanCombosConfig parsed = GSON.fromJson(reader, CleanCombosConfig.class);
                if (parsed != null) {
                    loaded = parsed;
                }
            } catch (IOException | JsonParseException e) {
                CleanCombos.LOGGER.error("Could not read {}, using defaults: {}", path, e.toString());
                unreadable = true;
            }
        }
        // Clamping before the write means out-of-range hand edits are replaced in the file with
        // the clamped values.
        loaded.sanitise();

        if (!unreadable) {
            try {
                Files.createDirectories(path.getParent());
                try (Writer writer = Files.newBufferedWriter(path)) {
                    GSON.toJson(loaded, writer);
                }
            } catch (IOException e) {
                CleanCombos.LOGGER.error("Could not write {}: {}", path, e.toString());
            }
        }

        local = loaded;
        // Reloading also discards any server values, so calling load() while connected reverts the
        // player to their own file.
        active = local;
    }

    /**
     * Clamp hand-edited values into ranges the rest of the code can trust.
     */
    private void sanitise() {
        attackMoveSpeed = Mth.clamp(attackMoveSpeed, 0.0F, 1.0F);
        comboRhythm = Mth.clamp(comboRhythm, 0.0F, 1.0F);
        attackPace = Mth.clamp(attackPace, 0.2F, 3.0F);
        // Unlike the other settings, this one admits negative values, down to -90.
        attackSpeedBonusPercent = Mth.clamp(attackSpeedBonusPercent, -90.0F, 400.0F);
        attackSpeedSoftCap = Mth.clamp(attackSpeedSoftCap, 0.0F, 20.0F);
        attackSpeedOverCap = Mth.clamp(attackSpeedOverCap, 0.0F, 1.0F);
        hitstopTicks = Mth.clamp(hitstopTicks, 0, 10);
        spearReachBonus = Mth.clamp(spearReachBonus, 0.0F, 5.0F);
        attackRangeBonus = Mth.clamp(attackRangeBonus, 0.0F, 5.0F);
        thrustRangeBonus = Mth.clamp(thrustRangeBonus, 0.0F, 5.0F);
        lungeStopFraction = Mth.clamp(lungeStopFraction, 0.2F, 1.0F);
        // The 0.1 floor keeps every weapon multiplier above zero.
        twoHandedDamage = Mth.clamp(twoHandedDamage, 0.1F, 10.0F);
        twoHandedSpeed = Mth.clamp(twoHandedSpeed, 0.1F, 10.0F);
        dualWieldDamage = Mth.clamp(dualWieldDamage, 0.1F, 10.0F);
        dualWieldSpeed = Mth.clamp(dualWieldSpeed, 0.1F, 10.0F);
        // Gson sets the map to null when the file holds an explicit null, so this keeps readers
        // from needing a null check.
        if (movesetOverrides == null) {
            movesetOverrides = new LinkedHashMap<>();
        }
    }

    /** Everything in the mod reads the active config from here. */
    public static CleanCombosConfig get() {
        return active;
    }

    // ---- Server sync ----------------------------------------------------
    // The local config is sent as JSON to players; they adopt it as their active config.

    public static CleanCombosConfig local() {
        return local;
    }

    /**
     * This serialises the local file's values, never a config adopted from a server.
     */
    public static String localAsJson() {
        return GSON.toJson(local);
    }

    /**
     * Adopt values the server sent; malformed JSON is logged and ignored.
     */
    public static void applyServerJson(String json) {
        try {
            // Keys absent from the server's JSON take this class's defaults, not the player's own
            // local values.
            CleanCombosConfig synced = GSON.fromJson(json, CleanCombosConfig.class);
            // Empty input parses to null and leaves the active config as it was.
            if (synced != null) {
                // Values from a server go through the same clamping as values read from disk.
                synced.sanitise();
                active = synced;
            }
        } catch (JsonParseException e) {
            CleanCombos.LOGGER.error("Ignoring malformed server config: {}", e.toString());
        }
    }

    /** Drop the server's values and fall back to the local config. */
    public static void clearServerValues() {
        // The local instance is reused as it stands, without re-reading the file.
        active = local;
    }
}
