/*
 * Walks the player forward with the up key held and measures the distance covered in four ticks,
 * comparing a free walk with one taken during a locked swing. Sprint held as the swing starts
 * stays off. After the swing ends, holding sprint is not enough: the key must be released and
 * pressed again. clear() releases both keys, waits 30 ticks and moves the player back to the same
 * spot, so each test starts alike.
 */
package com.midadex.clean_combos.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import java.nio.file.Path;

import net.minecraft.client.Options;
import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** While a swing is locked the player walks slower, cannot sprint and breaks no blocks. */
class MovementDisciplineTest {
    static GameHost game;
    static Options options;
    static LocalPlayer player;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        options = game.minecraft.options;
        player = game.minecraft.player;
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void clear() {
        options.keyUp.setDown(false);
        options.keySprint.setDown(false);
        TestGame.ticks(game, 30);
        player.moveTo(0.5, 64, 0.5, 0, 0);
    }

    /** How far the player walks forward in four ticks. */
    private static double walk() {
        double z = player.getZ();
        TestGame.ticks(game, 4);
        return player.getZ() - z;
    }

    @Test
    void aLockedSwingDampsWalkingHoldsOffSprintAndBreaksNoBlocks() {
        options.keyUp.setDown(true);
        // Three ticks first, so the walking speed has settled before it is measured.
        TestGame.ticks(game, 3);
        double free = walk();
        TestGame.click(game);
        // Sprint is pressed right with the click; the lock keeps it off regardless.
        options.keySprint.setDown(true);
        game.tick();
        assertTrue(ClientCombat.suppressesBlockBreaking());
        double locked = walk();
        assertTrue(locked < free * 0.6, locked + " vs " + free);
        assertFalse(player.isSprinting());
    }

    @Test
    void sprintPressedAgainAfterTheSwingEndsTheHold() {
        options.keyUp.setDown(true);
        options.keySprint.setDown(true);
        TestGame.click(game);
        // By now the swing is over and the lock lifted, yet the still-held sprint key does not
        // make the player sprint.
        TestGame.ticks(game, 20);
        assertFalse(ClientCombat.suppressesBlockBreaking());
        assertFalse(player.isSprinting());
        // Releasing the key and pressing it again is what ends the hold.
        options.keySprint.setDown(false);
        game.tick();
        options.keySprint.setDown(true);
        game.tick();
        assertTrue(player.isSprinting());
    }
}
