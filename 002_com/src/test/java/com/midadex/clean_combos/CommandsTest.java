/*
 * Runs each /clean_combos client subcommand through ClientCommands and reads back the chat lines
 * it printed; TestGame.chat drains the chat, so each run sees only its own lines. The debug
 * subcommand toggles, so two runs give on and then off. The item subcommand lists each hand's
 * weapon type and moveset plus a bone line, and the bare root command is refused by the parser.
 */
package com.midadex.clean_combos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The {@code /clean_combos} client commands answer in chat. */
class CommandsTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    private static List<String> run(String command) {
        ClientCommands.execute(command);
        return TestGame.chat(game);
    }

    @Test
    void eachSubcommandAnswers() {
        assertEquals(List.of("Swing debug overlay on"), run("clean_combos debug"));
        assertEquals(List.of("Swing debug overlay off"), run("clean_combos debug"));
        assertEquals(List.of("Targeting diagnostics on (action bar, and [targeting] lines in the log)"),
                run("clean_combos targeting"));
        // Only the main hand holds a sword, so the off hand reports as Fist.
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        List<String> item = run("clean_combos item");
        assertEquals(3, item.size());
        assertTrue(item.get(0).startsWith("Main hand: Sword"), item.get(0));
        assertEquals("Off hand: Fist (fist), fist moveset", item.get(1));
        assertTrue(item.get(2).startsWith("item bone rightItem: "), item.get(2));
    }

    @Test
    void aBareCommandIsRefused() {
        assertEquals(List.of("Unknown or incomplete command, see below for error"), run("clean_combos"));
    }
}
