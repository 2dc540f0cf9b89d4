/*
 * Writes a config whose JSON stops before its closing brace, starts the game from it, and presses
 * the appearance key. The test expects no screen to open and a disabled message in the overlay, so
 * the unreadable file must not switch the feature on.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A config file cut short: the game starts with the defaults, appearances off. */
class AtlasVfxConfigTest {
    @TempDir
    static Path dir;

    @Test
    void aMalformedConfigLeavesAppearancesDisabled() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // appearances.enabled is true here, but the outer object is never closed.
        Files.writeString(dir.resolve("config/atlasvfx.json"), "{\"appearances\": {\"enabled\": true}");
        GameHost game = TestGame.start(dir);
        TestGame.press(TestGame.key(game, "key.atlasvfx.appearance"));
        // One tick lets the key press be handled before the screen and overlay are read.
        game.tick();
        assertNull(game.minecraft.screen);
        assertEquals(List.of("Appearances are disabled on this server"),
                game.minecraft.gui.drainOverlayMessages().stream().map(Component::getString).toList());
    }
}
