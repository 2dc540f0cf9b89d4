/*
 * Starts one game and applies overlay and look commands through after, which sets the camera, runs
 * the command, ticks, settles and returns that frame's draws. The overlay test expects each pass
 * to draw as many vertices as the skin in third person and to appear on the arm in first person.
 * The look test expects a zombie drawn translucent instead of cutout, with a fixed alpha on every
 * vertex.
 */
package dev.solbevan.atlasvfx.character;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.architectury.impl.ClientCommands;
import dev.solbevan.atlasvfx.TestGame;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /atlasvfx overlay} and {@code /atlasvfx look}: passes over a body and a look in place of it. */
class CharacterEffectsTest {
    private static final String STEVE = "minecraft:textures/entity/player/wide/steve.png";

    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    /** The frame after the command and a tick, seen from {@code camera}. */
    private static List<RenderSystem.Draw> after(String command, CameraType camera) {
        // The camera is set before the command so its tick and frame use it.
        game.minecraft.options.setCameraType(camera);
        ClientCommands.execute(command);
        game.tick();
        game.settle();
        return game.frame();
    }

    @Test
    void overlayPassesDrawOverTheBodyAndTheFirstPersonArm() {
        Map<String, Integer> body = GameHost.vertices(after("atlasvfx overlay glow glint energy end", CameraType.THIRD_PERSON_BACK));
        // The skin's count is the reference: each overlay pass redraws the whole body, so every
        // pass must match it exactly.
        int skin = body.get("entity_cutout_no_cull (" + STEVE + ")");
        assertEquals(skin, body.get("eyes (" + STEVE + ")"));
        assertEquals(skin, body.get("entity_glint (minecraft:textures/misc/enchanted_glint_entity.png)"));
        assertEquals(skin, body.get("energy_swirl (minecraft:textures/entity/creeper/creeper_armor.png)"));
        assertEquals(skin, body.get("end_portal"));
        game.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // Only settle, no tick: the camera change alone must move the passes onto the arm.
        game.settle();
        Map<String, Integer> arm = GameHost.vertices(game.frame());
        assertTrue(arm.get("eyes (" + STEVE + ")") > 0);
        assertTrue(arm.get("end_portal") > 0);
        // After off, the end portal pass no longer draws.
        assertFalse(GameHost.vertices(after("atlasvfx overlay off", CameraType.FIRST_PERSON)).containsKey("end_portal"));
    }

    @Test
    void ghostLookDrawsTheTargetTranslucentWithTheGhostsAlpha() {
        String cutout = "entity_cutout_no_cull (minecraft:textures/entity/zombie/zombie.png)";
        String translucent = "entity_translucent (minecraft:textures/entity/zombie/zombie.png)";
        // Spawned on the server at x 0.5, y 64, z 3.
        game.spawn(EntityType.ZOMBIE, 0.5, 64, 3);
        // The client has not seen the zombie yet: nothing to target, so it is drawn as it is.
        int body = GameHost.vertices(after("atlasvfx look ghost target", CameraType.FIRST_PERSON)).get(cutout);
        assertEquals(List.of("Nothing under the crosshair"), TestGame.chat(game));
        // A second run, a tick later, finds the zombie.
        List<RenderSystem.Draw> draws = after("atlasvfx look ghost target", CameraType.FIRST_PERSON);
        // Among draws whose type mentions the zombie, only the translucent type remains, with the
        // cutout's vertex count, so the look replaced the body rather than adding to it.
        assertEquals(Map.of(translucent, body), GameHost.vertices(draws.stream()
                .filter(d -> d.type().toString().contains("zombie")).toList()));
        // The ghost's tint is 0.4 alpha: 0.4 * 255.
        draws.stream().filter(d -> d.type().toString().equals(translucent)).flatMap(d -> d.vertices().stream())
                .forEach(v -> assertEquals(102, v.color >>> 24));
    }
}
