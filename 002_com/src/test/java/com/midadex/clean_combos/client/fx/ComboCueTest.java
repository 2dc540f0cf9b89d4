/*
 * Checks the outline cue. After a hit on a zombie, the hovered mob's team colour pulses away from
 * white while the chain is open. A cow standing nearby stays white. Forty ticks later the zombie
 * is back to white. Mobs are spawned on the server and read back by id from the client level after
 * game.settle().
 */
package com.midadex.clean_combos.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The outline cue on the hovered mob while the next click would chain. */
class ComboCueTest {
    /**
     * Plain white with no alpha, as compared against getTeamColor.
     */
    private static final int WHITE = 0xFFFFFF;

    @TempDir
    static Path dir;

    @Test
    void theHoveredMobPulsesWhileTheChainIsOpen() throws InterruptedException {
        GameHost game = TestGame.start(dir);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        int zombieId = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5).getId();
        // Three blocks to the side of the zombie, so it is not the hovered mob.
        int cowId = game.spawn(EntityType.COW, 3.5, 64, 2.5).getId();
        game.settle();
        Entity zombie = game.minecraft.level.getEntity(zombieId);
        Entity cow = game.minecraft.level.getEntity(cowId);
        // Before the click there is no cue.
        assertEquals(WHITE, zombie.getTeamColor());
        TestGame.click(game);
        TestGame.ticks(game, 10);
        // The pulse rests on white for an instant; half a pulse later it is at its warmest.
        int first = zombie.getTeamColor();
        // No tick runs during the sleep, yet the colour is expected to change, so the pulse
        // follows real time rather than ticks.
        Thread.sleep(167);
        // Either sample off white is enough, since one sample may land on the instant the pulse
        // rests on white.
        assertTrue(first != WHITE || zombie.getTeamColor() != WHITE);
        assertEquals(WHITE, cow.getTeamColor());
        // After 40 more ticks the chain has closed, and the cue with it.
        TestGame.ticks(game, 40);
        assertEquals(WHITE, zombie.getTeamColor());
    }
}
