package com.midadex.clean_combos.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** C2: the client's cosmetic config file. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientConfigTest {
    @TempDir
    static Path dir;
    static Path file;

    @BeforeAll
    static void start() throws IOException {
        file = dir.resolve("config/clean_combos-client.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"hitSparks\":0}");
        new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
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
        Files.writeString(file, "[\"hitSparks\"");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            CleanCombosClientConfig.load();
        } finally {
            System.setErr(err);
        }
        assertEquals(1.0F, CleanCombosClientConfig.get().hitSparks);
        assertTrue(log.toString().contains("Could not read " + file), log.toString());
    }
}
