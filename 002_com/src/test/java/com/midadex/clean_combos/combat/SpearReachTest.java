/*
 * Checks that holding a trident raises the player's entity interaction range from the base 3.0 to
 * 4.0. Holding it again keeps 4.0. Switching to an iron sword brings it back to 3.0 on both the
 * client and the server player. Each range is read after one tick, once the held item has been
 * applied.
 */
package com.midadex.clean_combos.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.clean_combos.TestGame;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A thrust weapon lengthens the player's interaction range by the configured bonus. */
class SpearReachTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    private static double rangeHolding(ItemStack stack) {
        game.hold(EquipmentSlot.MAINHAND, stack);
        // The modifier is applied on a tick, so reading before it would show the previous item's
        // range.
        game.tick();
        return game.minecraft.player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    @Test
    void aTridentAddsOneBlockOnceAndASwordTakesItAway() {
        assertEquals(4.0, rangeHolding(new ItemStack(Items.TRIDENT)));
        // Held on: the modifier is kept, not added again (that would throw).
        assertEquals(4.0, rangeHolding(new ItemStack(Items.TRIDENT)));
        assertEquals(3.0, rangeHolding(new ItemStack(Items.IRON_SWORD)));
        // The server player named Dev must agree with the client, so the change is not only local.
        assertEquals(3.0, game.serverPlayer("Dev").getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE));
    }
}
