/*
 * Checks that the swing and idle stance layers pose the player's right arm. Each check draws a
 * frame in third person and compares the arm's rotation with the rest rotation captured before any
 * click. All tests share one game started once. The AfterEach waits out any active layer, so each
 * test begins from rest. The last test writes clips into a resource pack and reloads, to see how
 * missing clips are handled.
 */
package com.midadex.clean_combos.client.anim;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.GameHost;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The swing and idle stance layers posing the player's body, seen in third person with an iron sword. */
class SwingAnimationTest {
    /**
     * A static directory shared by every test, so the resourcepacks folder written below sits
     * inside the directory the game was started from.
     */
    @TempDir
    static Path dir;
    static GameHost game;
    /** The right arm's rotation with no layer active. */
    static float[] rest;

    @BeforeAll
    static void start() {
        game = TestGame.start(dir);
        // Third person draws the player's own model, and rightArm reads its pose.
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Captured before any click, so it holds the arm with no layer active.
        rest = rightArm();
    }

    @AfterEach
    void calm() {
        // 120 ticks is more than the 80 ticks out of combat plus the 6-tick fade, so the next test
        // starts with the arm at rest.
        TestGame.ticks(game, 120);
    }

    /** Draws a frame and reads the right arm's rotation off the player's model. */
    private static float[] rightArm() {
        game.frame();
        // Read right after game.frame(), so the rotations are the pose set while drawing that
        // frame.
        ModelPart arm = ((PlayerRenderer) game.minecraft.getEntityRenderDispatcher().getRenderer(game.minecraft.player)).getModel().rightArm;
        return new float[] {arm.xRot, arm.yRot, arm.zRot};
    }

    private static boolean posed() {
        float[] arm = rightArm();
        // The summed absolute difference over the three axes must pass 0.01 radians. For example,
        // an xRot shift of 0.02 on its own already counts as posed.
        return Math.abs(arm[0] - rest[0]) + Math.abs(arm[1] - rest[1]) + Math.abs(arm[2] - rest[2]) > 0.01F;
    }

    @Test
    void aSwingPosesTheBodyFromItsClip() {
        TestGame.click(game);
        // Three ticks in, the swing is still playing.
        TestGame.ticks(game, 3);
        assertTrue(posed());
    }

    @Test
    void theIdleStanceHoldsTheWeaponUntilTheFightIsOver() {
        TestGame.click(game);
        // Thirty ticks on, the swing is over and only the idle stance can be holding the arm.
        TestGame.ticks(game, 30);
        assertTrue(posed());
        // Out of combat 80 ticks after the swing, then a 6-tick fade.
        TestGame.ticks(game, 100);
        assertFalse(posed());
    }

    @Test
    void aPlayerWhoIsGoneIsNotKeptByItsSwingLayer() {
        // Only a weak reference is kept, so a layer that held the player strongly would stop it
        // from being collected.
        WeakReference<RemotePlayer> bob = new WeakReference<>(new RemotePlayer(game.minecraft.level, "Bob"));
        // The player is passed straight from bob.get() and never stored in a local, so the test
        // itself holds no strong reference.
        assertNotNull(ProceduralSwingAnimation.layerFor(bob.get()));
        // System.gc is only a request, so the test tries up to 10 times and stops as soon as the
        // player is collected.
        for (int i = 0; i < 10 && bob.get() != null; i++) System.gc();
        assertNull(bob.get());
    }

    @Test
    void aMissingClipIsSkipped() throws IOException {
        // The pack is named broken, and its clips folder replaces the mod's own clip files of the
        // same name.
        Path clips = Files.createDirectories(dir.resolve("resourcepacks/broken/assets/clean_combos/player_animations"));
        try {
            // An empty JSON object takes the place of the two-handed swing clip.
            Files.writeString(clips.resolve("swing_left_to_right_2h.json"), "{}");
            // The pack is read only on reload.
            game.reloadClient();
            TestGame.click(game);
            TestGame.ticks(game, 3);
            // The two-handed clip is gone: the one-handed one poses the swing.
            assertTrue(posed());
            // Lets this swing end before the next click.
            TestGame.ticks(game, 40);
            // The one-handed swing clip is emptied as well, and so is the two-handed idle clip.
            // After this reload, neither the swing at 3 ticks nor the stance at 33 ticks poses the
            // arm.
            Files.writeString(clips.resolve("swing_left_to_right.json"), "{}");
            Files.writeString(clips.resolve("idle_2h.json"), "{}");
            game.reloadClient();
            TestGame.click(game);
            TestGame.ticks(game, 3);
            assertFalse(posed());
            TestGame.ticks(game, 30);
            assertFalse(posed());
        } finally {
            // The pack files are deleted and the game is reloaded even if an assertion failed. The
            // game and directory are shared, so the other tests must see the normal clips.
            // Try-with-resources closes the directory stream.
            try (var files = Files.list(clips)) {
                for (Path file : files.toList()) Files.delete(file);
            }
            game.reloadClient();
        }
    }
}
