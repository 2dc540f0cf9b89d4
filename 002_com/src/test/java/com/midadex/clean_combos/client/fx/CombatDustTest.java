package com.midadex.clean_combos.client.fx;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import dev.solbevan.atlasvfx.FxWorld;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Combat dust in first person: a lunge's dust at the feet, an overhead chop meeting the ground. */
class CombatDustTest {
    static GameHost game;
    private Monster zombie;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    @AfterEach
    void calm() {
        zombie.discard();
        TestGame.ticks(game, 40);
    }

    @Test
    void aLungeKicksUpDust() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        zombie = Fight.zombieAhead(game, 5.5);
        int motes = FxWorld.get().motes().size();
        Fight.lunge(game);
        assertTrue(FxWorld.get().motes().size() > motes);
    }

    @Test
    void anOverheadChopStrikesTheGround() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        zombie = Fight.zombieAhead(game, 2);
        TestGame.click(game);
        Fight.Seen seen = Fight.watch(game, 20);
        assertTrue(seen.chips() > 0, "the blade chips the ground it cuts into");
        assertTrue(seen.groundGlow() > 0, "the blow lands with an impact on the ground");
    }
}
