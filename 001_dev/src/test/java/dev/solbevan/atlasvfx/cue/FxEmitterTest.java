/*
 * Calls FxEmitter on the server's overworld and checks that the client draws glow. glow(ticks)
 * advances the given ticks, then returns the frame's glow vertex count, or null when nothing
 * glowed. A ring telegraph must glow, then be gone after its windup and fade. An unknown cue id
 * must draw nothing, while PULSE draws.
 */
package dev.solbevan.atlasvfx.cue;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.solbevan.atlasvfx.TestGame;
import dev.solbevan.atlasvfx.telegraph.TelegraphArea;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cues and telegraphs sent by the server, drawn by the client. */
class FxEmitterTest {
    /**
     * The one world point that every emission in the test uses.
     */
    private static final Vec3 AHEAD = new Vec3(0.5, 64, 3);

    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    private static Integer glow(int ticks) {
        TestGame.ticks(game, ticks);
        return GameHost.vertices(game.frame()).get("atlasvfx_world_glow");
    }

    @Test
    void serverTelegraphsAndCuesGlowOnTheClientButAnUnknownCueDoesNot() {
        ServerLevel level = game.server.overworld();
        // 40 is the windup in ticks.
        FxEmitter.telegraph(level, new TelegraphArea.Ring(AHEAD, 1.5F, 3.0F), 40, FxCues.DANGER);
        assertTrue(glow(1) > 0);
        // The windup, then the fade.
        assertNull(glow(40 + FxEmitter.TELEGRAPH_FADE_TICKS));

        FxEmitter.emit(level, ResourceLocation.fromNamespaceAndPath("test", "unknown"),
                FxCueArgs.at(FxCues.DANGER, AHEAD, 1.0F, 1, 0L));
        // Null here also shows that the telegraph's glow is still gone.
        assertNull(glow(1));
        FxEmitter.emit(level, FxCues.PULSE, FxCueArgs.at(FxCues.DANGER, AHEAD, 1.0F, 1, 0L));
        // The same arguments with a registered cue id do glow.
        assertTrue(glow(1) > 0);
    }
}
