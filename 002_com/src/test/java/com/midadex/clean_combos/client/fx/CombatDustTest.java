/*
 * Checks that combat dust appears, using the shared Fight helpers. A lunge must add motes to the
 * effects world. An overhead chop with an axe must draw both block chips and the earthy ground
 * glow. One game is shared, and after each test mobs are discarded and 40 ticks pass.
 */
package com.midadex.clean_combos.client.fx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import dev.solbevan.atlasvfx.FxWorld;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Combat dust in first person: a lunge's dust at the feet, an overhead chop meeting the ground. */
class CombatDustTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    @AfterEach
    void calm() {
        TestGame.discardMobs(game);
        TestGame.ticks(game, 40);
    }

    @Test
    void aLungeKicksUpDust() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        Fight.zombieAhead(game, 5.5);
        // Counted before the lunge, so the assertion measures only the motes the lunge adds.
        int motes = FxWorld.get().motes().size();
        Fight.lunge(game);
        assertTrue(FxWorld.get().motes().size() > motes);
    }

    @Test
    void anOverheadChopStrikesTheGround() {
        // Fight.chop switches the hand to an iron axe and returns the most vertices seen in any
        // single frame over 20 ticks.
        Fight.Seen seen = Fight.chop(game);
        assertTrue(seen.chips() > 0, "the blade chips the ground it cuts into");
        assertTrue(seen.groundGlow() > 0, "the blow lands with an impact on the ground");
    }
}
