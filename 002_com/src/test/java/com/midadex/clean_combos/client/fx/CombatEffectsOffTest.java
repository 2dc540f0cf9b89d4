/*
 * Starts a game whose client config sets every spark and dust amount to zero and turns the other
 * hit effects off. It then checks that a lunge hit and an overhead chop draw nothing from the
 * effects world, while the hit still deals its damage. One game is shared, with mobs discarded and
 * 40 ticks waited after each test.
 */
package com.midadex.clean_combos.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.clean_combos.TestGame;

import dev.solbevan.atlasvfx.FxWorld;

import java.io.IOException;
import java.nio.file.Files;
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

/** With every spark and dust amount at 0 in the client config, fights draw none of them. */
class CombatEffectsOffTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        // The config file must exist before TestGame.start, so the game reads these values when it
        // starts.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/clean_combos-client.json"), """
                {"hitSparks": 0, "critMarkers": false, "hitMaterials": false, "enchantEffects": false,
                 "lungeDust": 0, "groundImpacts": 0, "terrainStrikes": 0}""");
        game = TestGame.start(dir);
    }

    @AfterEach
    void calm() {
        TestGame.discardMobs(game);
        TestGame.ticks(game, 40);
    }

    @Test
    void aLungeAndItsHitThrowNoDustOrSparks() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        Monster zombie = Fight.zombieAhead(game, 5.5);
        Fight.lunge(game);
        // Exactly zero motes: with the amounts at 0, no effect spawns any, not just fewer.
        assertEquals(0, FxWorld.get().motes().size());
        // Watches 12 more ticks and frames. effectGlow is the most seen in any one frame, so a
        // single glowing frame would fail.
        assertEquals(0, Fight.watch(game, 12).effectGlow());
        // Health falls from 20 to 12.5, so the hit itself still lands and only its visuals are
        // off.
        assertEquals(12.5F, zombie.getHealth());
    }

    @Test
    void anOverheadChopLeavesTheGroundAlone() {
        Fight.Seen seen = Fight.chop(game);
        assertEquals(0, seen.groundGlow());
        assertEquals(0, seen.chips());
        // The chop's own dust must be absent too, not just the glow and chips.
        assertEquals(0, FxWorld.get().motes().size());
    }
}
