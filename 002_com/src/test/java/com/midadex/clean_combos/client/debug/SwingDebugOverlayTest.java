/*
 * Turns the swing debug overlay on with the client command and swings. It checks the frame's
 * "lines" vertices two ticks later, then runs the same command again and checks that no lines are
 * drawn.
 */
package com.midadex.clean_combos.client.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.midadex.clean_combos.TestGame;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The swing debug overlay: the cone edges, the forward line and the blade line of each swing. */
class SwingDebugOverlayTest {
    @TempDir
    static Path dir;

    @Test
    void theOverlayDrawsFourLinesASwingWhileOn() {
        GameHost game = TestGame.start(dir);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // The same command toggles the overlay, so the second call at the end turns it off.
        ClientCommands.execute("clean_combos debug");
        TestGame.click(game);
        game.tick();
        game.tick();
        // 8 vertices are four lines of two vertices each.
        assertEquals(8, GameHost.vertices(game.frame()).get("lines"));
        ClientCommands.execute("clean_combos debug");
        assertNull(GameHost.vertices(game.frame()).get("lines"));
    }
}
