package com.midadex.clean_combos.client.anim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.config.CleanCombosClientConfig;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** In first person, a swing and its stance draw the player's model from the camera, with the items and arms that they show. */
class FirstPersonTest {
    private static final String SKIN = "entity_cutout_no_cull (minecraft:textures/entity/player/wide/steve.png)";
    private static final String ITEM = "entity_translucent (minecraft:textures/atlas/blocks.png)";

    @Test
    void aSwingShowsTheHeldItemAndTheArmsOnlyWhenAsked(@TempDir Path dir) {
        GameHost game = TestGame.start(dir);
        game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.settle();
        TestGame.click(game);
        TestGame.ticks(game, 3);
        Map<String, Integer> frame = GameHost.vertices(game.frame());
        // The held item draws 8 vertices. No skin is drawn, because the arms stay hidden by
        // default.
        assertEquals(8, frame.get(ITEM));
        assertFalse(frame.containsKey(SKIN), frame.toString());
        // This client command reports how the held item is drawn; its report is the third chat
        // line.
        ClientCommands.execute("clean_combos item");
        List<String> chat = TestGame.chat(game);
        assertTrue(chat.get(2).startsWith("item bone rightItem: display ok"), chat.get(2));
        // Turning the arms on draws the skin's 96 vertices in the very next frame.
        CleanCombosClientConfig.get().firstPersonArms = true;
        assertEquals(96, GameHost.vertices(game.frame()).get(SKIN));
        // Reset so that the checks below see the default.
        CleanCombosClientConfig.get().firstPersonArms = false;

        // Once the stance has faded the game's first person is back: no model, and a held item is not drawn.
        TestGame.ticks(game, 120);
        frame = GameHost.vertices(game.frame());
        assertFalse(frame.containsKey(SKIN) || frame.containsKey(ITEM), frame.toString());

        // A fist's swing shows both arms; after it, the empty hand's own arm.
        game.hold(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        TestGame.click(game);
        TestGame.ticks(game, 3);
        // Two ticks after the click, the fist's swing draws the full 96 skin vertices.
        assertEquals(96, GameHost.vertices(game.frame()).get(SKIN));
        TestGame.ticks(game, 120);
        // The empty hand's own arm alone draws 24 skin vertices.
        assertEquals(24, GameHost.vertices(game.frame()).get(SKIN));
    }
}
