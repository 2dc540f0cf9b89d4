/*
 * Tests the client's config file through one game started on a temp directory whose file sets only
 * hitSparks to 0. The two tests run in their @Order order because they share that file. The first
 * checks that the value was read and that the file was rewritten with missing keys such as
 * idleStances added.
 */
package com.midadex.clean_combos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midadex.clean_combos.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The client's cosmetic config file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientConfigTest {
    static Path file;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        file = dir.resolve("config/clean_combos-client.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"hitSparks\":0}");
        TestGame.start(dir);
    }

    @Test
    @Order(1)
    void theFileIsReadAndRewrittenWithEveryKey() throws IOException {
        assertEquals(0.0F, CleanCombosClientConfig.get().hitSparks);
        JsonObject written = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(0.0F, written.get("hitSparks").getAsFloat());
        assertTrue(written.get("idleStances").getAsBoolean());
    }

    @Test
    @Order(2)
    void aMalformedFileFallsBackToDefaultsAndIsLogged() throws IOException {
        // The cut-off array cannot be parsed, so load falls back to the default hitSparks of 1.0
        // and names the path on stderr.
        Files.writeString(file, "[\"hitSparks\"");
        String log = TestGame.stderr(CleanCombosClientConfig::load);
        assertEquals(1.0F, CleanCombosClientConfig.get().hitSparks);
        assertTrue(log.contains("Could not read " + file), log);
    }
}
