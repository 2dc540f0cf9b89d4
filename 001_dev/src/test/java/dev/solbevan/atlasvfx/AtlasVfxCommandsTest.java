/*
 * Drives the /atlasvfx world effect commands through the client command dispatcher and checks what
 * each one draws by counting vertices per render type in rendered frames. Every test shares the
 * one game started in start, so each test waits out its own effect before moving on. The pattern
 * is run a command, advance ticks with TestGame.ticks, then read frame(): a positive count means
 * the effect drew that frame, and a missing key means it drew nothing of that type. Rejected
 * options are checked through the chat lines that TestGame.chat drains.
 */
package dev.solbevan.atlasvfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.main.GameHost;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The {@code /atlasvfx} world effect commands, each drawn in the frames after it runs. */
class AtlasVfxCommandsTest {
    private static final String GLOW = "atlasvfx_world_glow";
    private static final String PARTICLES = "entity_translucent (minecraft:textures/atlas/particles.png)";
    private static final String EMISSIVE = "atlasvfx_world_emissive_particle";

    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    /**
     * Each command is followed by game.settle before the caller counts any ticks.
     */
    private static void run(String command) {
        ClientCommands.execute(command);
        game.settle();
    }

    /**
     * Renders one frame and folds its draws into a count per render type name; types with no draw
     * are absent, which is why the tests use assertNull and not zero.
     */
    private static Map<String, Integer> frame() {
        return GameHost.vertices(game.frame());
    }

    @Test
    void telegraphGlowsUntilItsFadeAndRefusesAnUnknownShape() {
        run("atlasvfx telegraph");
        TestGame.ticks(game, 1);
        assertTrue(frame().get(GLOW) > 0);
        // 40 ticks of windup, then 6 of fade.
        TestGame.ticks(game, 46);
        // 1 + 46 = 47 ticks after the command, past the 40 + 6, so no glow draw is left.
        assertNull(frame().get(GLOW));
        run("atlasvfx telegraph blob");
        // The message lists every accepted telegraph option, so this string must change whenever
        // the parser's options change.
        assertEquals(List.of("Unknown option: blob (circle, ring, cone, line, <ticks>, grow, sweep, pulse, follow, #RRGGBB)"),
                TestGame.chat(game));
    }

    @Test
    void slashAndThrustDrawInTheParticleAtlasAndGlowInTheEmissiveLayer() {
        run("atlasvfx slash");
        TestGame.ticks(game, 3);
        assertTrue(frame().get(PARTICLES) > 0);
        TestGame.ticks(game, 10);
        // 13 ticks after the slash, it no longer draws.
        assertNull(frame().get(PARTICLES));
        run("atlasvfx slash glow");
        TestGame.ticks(game, 3);
        Map<String, Integer> glowing = frame();
        assertTrue(glowing.get(EMISSIVE) > 0);
        // With glow, the slash moves entirely into the emissive type: the particle atlas type gets
        // no draw at all.
        assertNull(glowing.get(PARTICLES));
        run("atlasvfx thrust far");
        TestGame.ticks(game, 3);
        assertTrue(frame().get(PARTICLES) > 0);
        run("atlasvfx thrust sideways");
        // Thrust has a shorter option list than telegraph.
        assertEquals(List.of("Unknown option: sideways (glow, far, #RRGGBB)"), TestGame.chat(game));
    }

    @Test
    void trailGlowsWhileThePlayerMovesUntilItsTicksRunOut() {
        run("atlasvfx trail 10");
        // Holding forward keeps the player moving while the trail's ticks run.
        game.minecraft.options.keyUp.setDown(true);
        TestGame.ticks(game, 5);
        assertTrue(frame().get(GLOW) > 0);
        TestGame.ticks(game, 20);
        game.minecraft.options.keyUp.setDown(false);
        // 25 ticks after a 10-tick trail, the glow is gone; the key is released before the frame
        // is taken.
        assertNull(frame().get(GLOW));
    }

    @Test
    void coneDrawsGlowAndMotes() {
        run("atlasvfx cone wide");
        TestGame.ticks(game, 2);
        Map<String, Integer> frame = frame();
        assertTrue(frame.get(GLOW) > 0);
        // Both types must appear in the same frame.
        assertTrue(frame.get(EMISSIVE) > 0);
        TestGame.ticks(game, 40);
        assertNull(frame().get(GLOW));
    }

    @Test
    void auraGlowsAroundThePlayerAndFadesAfterOff() {
        // Third person, so the aura around the player is in view.
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        run("atlasvfx aura");
        TestGame.ticks(game, 12);
        // The glow's middle, turned back from view space into the world, is at the player.
        Vector3f middle = new Vector3f();
        // Gathers the vertices of every glow draw in the frame.
        List<BufferBuilder.Vertex> glow = game.frame().stream().filter(d -> d.type().toString().equals(GLOW))
                .flatMap(d -> d.vertices().stream()).toList();
        // Adding each vertex divided by the count gives their mean position in view space.
        glow.forEach(v -> middle.add(new Vector3f(v.x, v.y, v.z).div(glow.size())));
        Camera camera = game.minecraft.gameRenderer.getMainCamera();
        // Rotating by the camera rotation turns the view-space offset into world axes, and adding
        // the camera position gives a world point.
        middle.rotate(camera.rotation());
        Vec3 at = camera.getPosition().add(middle.x, middle.y, middle.z);
        // Only horizontal distance is compared, within half a block; height is not checked.
        assertEquals(0.0, at.subtract(game.minecraft.player.position()).horizontalDistance(), 0.5);
        run("atlasvfx aura off");
        TestGame.ticks(game, 1);
        // One tick after off the glow is still drawn, so it fades out rather than stopping at
        // once.
        assertTrue(frame().get(GLOW) > 0);
        TestGame.ticks(game, 20);
        assertNull(frame().get(GLOW));
        run("atlasvfx aura target");
        // With nothing under the crosshair, the target option only answers in chat.
        assertEquals(List.of("Nothing under the crosshair"), TestGame.chat(game));
    }
}
