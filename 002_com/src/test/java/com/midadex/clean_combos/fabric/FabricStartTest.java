/*
 * Checks that the mod starts from its Fabric entrypoints alone. The game is built with the Fabric
 * flag and an empty mod list, unlike Host, which hands the mod constructors in. The test then runs
 * the item command and strikes a zombie with an iron sword.
 */
package com.midadex.clean_combos.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Started through its fabric.mod.json entrypoints, the mod answers commands and swings. */
class FabricStartTest {
    /**
     * JUnit fills this static field once for the class, so the game runs in a fresh temporary
     * directory.
     */
    @TempDir
    static Path dir;

    @Test
    void theFabricEntrypointsStartTheCommandsAndTheCombat() {
        GameHost game = new GameHost(dir.toFile(), true, List.of());
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        ClientCommands.execute("clean_combos item");
        assertEquals("Main hand: Sword (sword), swing moveset",
                game.minecraft.gui.getChat().drainMessages().get(0).getString());

        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.settle();
        TestGame.click(game);
        // The frame is read six ticks after the click, while the trail is still drawn. The health
        // is checked four ticks later, once the hit has landed.
        TestGame.ticks(game, 6);
        // The trail is drawn through Fabric's world render event.
        assertTrue(GameHost.vertices(game.frame()).containsKey("debug_quads"));
        TestGame.ticks(game, 4);
        assertEquals(12.5F, zombie.getHealth());
    }
}
