/*
 * Checks the weapon trail by watching for its two draw passes, debug_quads and
 * atlasvfx_world_glow, in the same frame within 8 ticks of a swing. The swings come first from the
 * local player and then from a second player, sent as an attack packet. The second player's trail
 * must stop being drawn once that player is moved out of range. One game is shared, with 40 ticks
 * waited after each test.
 */
package com.midadex.clean_combos.client.trail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;

import dev.architectury.networking.NetworkManager;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The weapon trail drawn behind a swinging blade. */
class WeaponTrailTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    @AfterEach
    void calm() {
        TestGame.ticks(game, 40);
    }

    /** Ticks until a frame draws the trail's two passes, at most {@code ticks} times; whether one did. */
    private static boolean trailWithin(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
            // Stops at the first frame that draws both passes.
            if (drawsTrail()) return true;
        }
        return false;
    }

    private static boolean drawsTrail() {
        Map<String, Integer> vertices = GameHost.vertices(game.frame());
        // Both passes are required, since either one alone can also come from other effects.
        return vertices.containsKey("debug_quads") && vertices.containsKey("atlasvfx_world_glow");
    }

    @Test
    void aSwingDrawsATrail() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        TestGame.click(game);
        assertTrue(trailWithin(8));
    }

    @Test
    void aTrailFartherThan96BlocksIsNotDrawn() {
        // Swings are sent to players within 64 blocks: Bob starts in range, then steps out of sight.
        ServerPlayer bob = game.addPlayer("Bob", 0.5, 64, 60.5);
        bob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.settle();
        // Sends the attack start as if from Bob, so the server passes his swing on to the local
        // player.
        NetworkManager.sendToServer(bob, new AttackStartC2S(-1, 0, 0, 0, 0, ComboSlot.FIRST, 0, false, false));
        assertTrue(trailWithin(8));
        // z = 97 puts Bob 96.5 blocks from a player at z = 0.5, just past 96.
        bob.setPos(0.5, 64, 97);
        game.settle();
        // Checks a single frame with no further ticks, since the settle has already run.
        assertFalse(drawsTrail());
    }
}
