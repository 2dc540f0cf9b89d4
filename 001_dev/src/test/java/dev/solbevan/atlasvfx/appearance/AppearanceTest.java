/*
 * Ordered steps run against one game, started with appearances switched on and a resource pack
 * copied from the test resources. Order 1 checks that the config file is filled in and that the
 * first-join prompt appears once. Order 2 builds on that state: it opens the menu with the key,
 * finds the knight locked, awards the advancement, wears it, counts its vertices in first and
 * third person, then restarts in the same directory. The order annotation matters because dir and
 * game are static and shared by both tests.
 */
package dev.solbevan.atlasvfx.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.solbevan.atlasvfx.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.GameHost;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Appearances from a resource pack, with the feature switched on: the join prompt, the menu, the unlock and the worn model. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AppearanceTest {
    /**
     * Render type string keyed by the pack's knight texture.
     */
    private static final String KNIGHT = "entity_cutout_no_cull (test:textures/knight.png)";

    @TempDir
    static Path dir;
    static GameHost game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/atlasvfx.json"), "{\"appearances\":{\"enabled\":true}}");
        Path pack = Path.of(AppearanceTest.class.getResource("/packs/knight").toURI());
        try (Stream<Path> files = Files.walk(pack)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // The relative path is converted to a String before resolve because Path.resolve
                // rejects a Path from another filesystem provider; this keeps the pack's layout
                // under resourcepacks/knight.
                Path to = dir.resolve("resourcepacks/knight").resolve(pack.relativize(file).toString());
                Files.createDirectories(to.getParent());
                Files.copy(file, to);
            }
        }
        game = TestGame.start(dir);
    }

    /**
     * First drawn text whose label matches exactly, or null when the screen does not draw it.
     */
    private static GuiGraphics.DrawnText text(String label) {
        return game.renderScreen().stream().filter(t -> t.text().equals(label)).findFirst().orElse(null);
    }

    private static void click(String label) {
        GuiGraphics.DrawnText text = text(label);
        // Left-clicks (button 0) just inside the label's top-left corner, offset by 1 and 4
        // pixels.
        game.minecraft.screen.mouseClicked(text.x() + 1, text.y() + 4, 0);
    }

    @Test
    @Order(1)
    void theConfigIsFilledInAndTheMenuPromptsOnceOnAFreshWorld() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(dir.resolve("config/atlasvfx.json"))).getAsJsonObject();
        // Only enabled was written at setup, so prompt_on_first_join must have been written back
        // by the game on start.
        assertEquals("{\"enabled\":true,\"prompt_on_first_join\":true}", config.get("appearances").toString());

        // 40 quiet ticks before the prompt.
        TestGame.ticks(game, 45);
        assertInstanceOf(AppearanceScreen.class, game.minecraft.screen);
        assertNotNull(text("Press O to change your appearance later"));
        // After closing, another 45 ticks must not bring a second prompt.
        game.minecraft.screen.onClose();
        TestGame.ticks(game, 45);
        assertNull(game.minecraft.screen);
    }

    @Test
    @Order(2)
    void theKnightIsLockedUntilItsAdvancementThenWornAndSaved() throws Exception {
        TestGame.press(TestGame.key(game, "key.atlasvfx.appearance"));
        TestGame.ticks(game, 1);
        // Colours are masked to RGB so alpha is ignored; A0A0A0 marks the knight as locked, and it
        // turns FFFFFF once unlocked.
        assertEquals(0xA0A0A0, text("Knight").color() & 0xFFFFFF);
        assertEquals(0x707070, text("Unlocked by Diamonds!").color() & 0xFFFFFF);
        // The pack's entry without a geo model is skipped.
        assertNull(text("Broken"));
        // Choosing a locked entry and pressing Done leaves the screen open.
        click("Knight");
        click("Done");
        assertInstanceOf(AppearanceScreen.class, game.minecraft.screen);

        // Grants mine_diamond to the player named Dev, which unlocks the knight.
        game.award(game.serverPlayer("Dev"), game.server.getAdvancements().get(
                ResourceLocation.withDefaultNamespace("story/mine_diamond")));
        TestGame.ticks(game, 1);
        assertEquals(0xFFFFFF, text("Knight").color() & 0xFFFFFF);
        click("Done");
        assertNull(game.minecraft.screen);
        TestGame.ticks(game, 2);

        Map<String, Integer> arm = GameHost.vertices(game.frame());
        // The map holds only the knight's type, so nothing else draws in first person; 24 vertices
        // is one box of six four-vertex faces.
        assertEquals(Map.of(KNIGHT, 24), arm);
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        Map<String, Integer> body = GameHost.vertices(game.frame());
        // Six boxes and a flat cape drawn by its one authored face.
        assertEquals(6 * 24 + 4, body.get(KNIGHT));
        // The message is the whole map, so a failure shows which types were drawn.
        assertFalse(body.keySet().stream().anyMatch(type -> type.contains("steve.png")), body.toString());

        // The choice is kept by the player's UUID: after a restart on the same world he still wears the knight, unprompted.
        // (The stand-in keeps no advancements across a restart, so the knight is ungated first.)
        game.quit();
        Files.delete(dir.resolve("resourcepacks/knight/data/test/atlasvfx_unlocks/knight.json"));
        game = TestGame.start(dir);
        // 45 ticks is past the prompt's delay, so an empty screen means no prompt was shown.
        TestGame.ticks(game, 45);
        assertNull(game.minecraft.screen);
        assertEquals(Map.of(KNIGHT, 24), GameHost.vertices(game.frame()));
    }
}
