/*
 * Tests the lunge. The player sprints toward a zombie spawned out of reach and clicks, and the
 * lunge carries the player forward until the target is within the swing's range. If the target
 * dies first, the lunge stops. One game and player are shared. After each test, mobs are
 * discarded, 30 ticks pass and the player is put back at the start, so the Z distances measured
 * below start fresh.
 */
package com.midadex.clean_combos.client.approach;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.targeting.TargetRules;

import java.nio.file.Path;

import net.minecraft.client.Options;
import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A click at a far zombie while sprinting forward lunges the player into reach. */
class LungeTest {
    static GameHost game;
    static LocalPlayer player;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        player = game.minecraft.player;
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void clear() {
        TestGame.discardMobs(game);
        TestGame.ticks(game, 30);
        // Yaw 0 faces +Z, so the zombie spawned at z = 6 is 5.5 blocks straight ahead of z = 0.5.
        player.moveTo(0.5, 64, 0.5, 0, 0);
    }

    /** Sprints toward a zombie 5.5 blocks ahead, then clicks and lets go of the keys. */
    private static Monster sprintAndClick() {
        Options options = game.minecraft.options;
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 6);
        // Two ticks of sprinting forward make the player sprint when the click arrives.
        options.keySprint.setDown(true);
        options.keyUp.setDown(true);
        game.tick();
        game.tick();
        TestGame.click(game);
        // The keys are released right after the click, so any further movement comes from the
        // lunge rather than from walking.
        options.keySprint.setDown(false);
        options.keyUp.setDown(false);
        return zombie;
    }

    @Test
    void theLungeStopsInReachAndTheZombieIsStruck() {
        Monster zombie = sprintAndClick();
        // Measured after the click, so the distance below counts only the ticks that follow.
        double z = player.getZ();
        game.tick();
        // The range is read from the player's current swing profile one tick after the click.
        double range = ClientCombat.sessionFor(player).swing().profile().range();
        TestGame.ticks(game, 11);
        // game.spawn returns the server's zombie, so its client copy is fetched by id to measure
        // reach on the client.
        LivingEntity target = (LivingEntity) game.minecraft.level.getEntity(zombie.getId());
        double reach = TargetRules.reachDistance(player, target);
        // More than a walk covers in these ticks, and stopped short of the zombie.
        assertTrue(player.getZ() - z > 1.5, "moved " + (player.getZ() - z));
        // A reach within the range shows the lunge brought the zombie into reach. A reach above
        // 2.0 shows it did not run the player into the zombie.
        assertTrue(reach <= range && reach > 2.0, "reach " + reach + " of " + range);
        // A zombie's full health is 20, so any drop shows the swing struck it.
        assertTrue(zombie.getHealth() < 20.0F);
    }

    @Test
    void aDeadTargetCancelsTheLunge() {
        Monster zombie = sprintAndClick();
        game.tick();
        // One tick after the click, the lunge is running.
        assertTrue(LungeController.isActive());
        // Killed on the server copy.
        zombie.setHealth(0.0F);
        double z = player.getZ();
        game.tick();
        assertFalse(LungeController.isActive());
        // Under 0.1 block in the tick after the death: the lunge ended without carrying the player
        // on.
        assertTrue(player.getZ() - z < 0.1, "moved " + (player.getZ() - z));
    }
}
