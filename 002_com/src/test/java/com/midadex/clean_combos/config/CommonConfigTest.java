/*
 * Tests the common config file through one game started on a temp directory whose file sets
 * hitstopTicks to 99. The tests share the file and the joined game, so they run in @Order order.
 * First comes the start-up rewrite, then the server's copy while joined and its removal on quit,
 * and last a broken file reloaded by hand.
 */
package com.midadex.clean_combos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midadex.clean_combos.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.GameHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The common config file, the server's values while joined, a malformed file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommonConfigTest {
    static Path file;
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        file = dir.resolve("config/clean_combos.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"hitstopTicks\":99}");
        game = TestGame.start(dir);
    }

    @Test
    @Order(1)
    void aHandEditedFileIsClampedAndRewrittenWithEveryKey() throws IOException {
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // 99 is out of range and comes back clamped to 10, both in the rewritten file and in the
        // local config. Keys the file lacked are written with defaults such as attackMoveSpeed
        // 0.4.
        assertEquals(10, written.get("hitstopTicks").getAsInt());
        assertEquals(0.4F, written.get("attackMoveSpeed").getAsFloat());
        assertTrue(written.has("movesetOverrides") && written.has("lungeRequiresSprint"));
        assertEquals(10, CleanCombosConfig.local().hitstopTicks);
    }

    @Test
    @Order(2)
    void theServersValuesAreUsedWhileJoinedAndDroppedOnQuit() {
        // The join's ConfigSyncS2C is handled on the client's next tick.
        game.tick();
        // While joined, get() returns the copy sent by the server, a separate object from local().
        // After quit it returns local() again.
        assertNotSame(CleanCombosConfig.local(), CleanCombosConfig.get());
        assertEquals(10, CleanCombosConfig.get().hitstopTicks);
        game.quit();
        assertSame(CleanCombosConfig.local(), CleanCombosConfig.get());
    }

    @Test
    @Order(3)
    void aMalformedFileFallsBackToDefaultsAndIsLoggedAndKept() throws IOException {
        Files.writeString(file, "{\"hitstopTicks\":");
        String log = TestGame.stderr(CleanCombosConfig::load);
        // A failed parse gives the default of 3, and the last check shows the broken text is left
        // in place rather than replaced with defaults.
        assertEquals(3, CleanCombosConfig.get().hitstopTicks);
        assertTrue(log.contains("Could not read " + file), log);
        assertEquals("{\"hitstopTicks\":", Files.readString(file));
    }
}
