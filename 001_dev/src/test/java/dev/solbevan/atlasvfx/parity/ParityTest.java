/*
 * Drives /atlasvfx parity through parity(options), which executes the command, ticks, renders one
 * frame and drains the chat, so each call returns the lines from its own capture. In first person
 * the self capture is refused. In third person it lists the layer requests and saves a capture.
 * Holding a sword and diffing against the last capture shows a second request and one change. A
 * name containing ../ gets a not-found message that names the parity directory.
 */
package dev.solbevan.atlasvfx.parity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.impl.ClientCommands;
import dev.solbevan.atlasvfx.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parity checker: {@code /atlasvfx parity}, and the render type traits it reads through the mixins. */
class ParityTest {
    @TempDir
    static Path dir;
    static GameHost game;

    @BeforeAll
    static void start() {
        game = TestGame.start(dir);
    }

    /** Runs the command, then the tick and frame the capture waits for; returns the chat lines. */
    private static List<String> parity(String options) {
        ClientCommands.execute("atlasvfx parity " + options);
        game.tick();
        game.frame();
        return TestGame.chat(game);
    }

    @Test
    void paritySelfReportsEachLayerRequestSavesItAndDiffs() throws Exception {
        // The camera starts in first person, where the body is not drawn.
        assertEquals(List.of("Your body is not drawn in first person: press F5, or use 'arm'"), parity("self"));
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        List<String> report = parity("self");
        assertEquals("Capturing Dev on the next frame", report.get(0));
        assertEquals("Parity: minecraft:player (entity), 1 layer requests", report.get(1));
        // The whole line is compared exactly, so any change to the format or the counts breaks it.
        assertEquals("#0 SURFACE model PlayerRenderer: entity_cutout_no_cull minecraft:textures/entity/player/wide/steve.png"
                + " (288, solid or cut-out)", report.get(3));
        // The saved file name follows "Saved " on the fifth line.
        String saved = report.get(4).substring("Saved ".length());
        // Captures are saved under atlasvfx/parity in the game directory.
        assertTrue(Files.isRegularFile(dir.resolve("atlasvfx/parity").resolve(saved)), saved);

        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // 'last' compares against the capture just saved.
        List<String> diff = parity("self diff last");
        assertEquals("Parity: minecraft:player (entity), 2 layer requests", diff.get(1));
        assertTrue(diff.get(4).startsWith("#1 TRANSLUCENT_SURFACE feature ItemInHandLayer: entity_translucent"), diff.get(4));
        assertEquals("1 change(s) from the saved capture:", diff.get(6));
        assertTrue(diff.get(7).startsWith("+ feature ItemInHandLayer"), diff.get(7));

        // The expected answer is a not-found message giving the full parity directory.
        assertEquals(List.of("No saved capture called ../x in " + dir.resolve("atlasvfx/parity")), parity("diff ../x"));
    }
}
