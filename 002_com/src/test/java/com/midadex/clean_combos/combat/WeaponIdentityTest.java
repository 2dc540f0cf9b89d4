/*
 * Checks that a held item is read the same way by the client's clean_combos item command and by
 * CleanCombosApi, and that moveset overrides from the config file apply. Setup runs once. It
 * writes a config with two overrides, starts the test game, and ticks while holding a sword so the
 * overrides are read, keeping all stderr from that start in log. Each check then puts an item in
 * the main hand, runs the command and reads the first chat line.
 */
package com.midadex.clean_combos.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.api.DamageKind;

import dev.architectury.impl.ClientCommands;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How a held item is read, by {@code /clean_combos item} and the API, and config overrides. */
class WeaponIdentityTest {
    static GameHost game;
    static String log;

    @BeforeAll
    static void start(@TempDir Path dir) throws IOException {
        Path config = dir.resolve("config/clean_combos.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "{\"movesetOverrides\":{\"minecraft:iron_pickaxe\":\"thrust\","
                + "\"minecraft:iron_shovel\":\"spin\"}}");
        // Captured here because the override warning is written during start-up and the first
        // tick, not when a test later asks for a moveset.
        log = TestGame.stderr(() -> {
            game = TestGame.start(dir);
            // The overrides are read on the first tick that looks at a held item.
            game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
            game.tick();
        });
    }

    private static String mainHandLine(ItemStack stack) {
        game.hold(EquipmentSlot.MAINHAND, stack);
        ClientCommands.execute("clean_combos item");
        // The command's answer is taken as the first chat message, and get(0) throws if there is
        // none.
        return game.minecraft.gui.getChat().drainMessages().get(0).getString();
    }

    private static void assertReads(Item item, String line, DamageKind kind) {
        ItemStack stack = new ItemStack(item);
        assertEquals("Main hand: " + line, mainHandLine(stack));
        assertEquals(kind, CleanCombosApi.damageKind(stack));
    }

    @Test
    void eachWeaponIsReadAsItsTypeAndMoveset() {
        assertReads(Items.IRON_SWORD, "Sword (sword), swing moveset", DamageKind.SLASHING);
        assertReads(Items.TRIDENT, "Trident (trident), thrust moveset", DamageKind.PIERCING);
        assertReads(Items.IRON_AXE, "Axe (axe), chop moveset", DamageKind.SLASHING);
        assertReads(Items.MACE, "Mace (mace), left to vanilla", null);
        // A stick deals no melee damage: no moveset, and its type falls back to fist.
        assertReads(Items.STICK, "Fist (fist), left to vanilla", null);
        // An empty hand differs from the stick: it gets the fist moveset and bludgeoning damage.
        assertEquals("Main hand: Fist (fist), fist moveset", mainHandLine(ItemStack.EMPTY));
        assertEquals(DamageKind.BLUDGEONING, CleanCombosApi.damageKind(ItemStack.EMPTY));
    }

    @Test
    void aBadMovesetOverrideIsSkippedWithAWarningAndAGoodOneApplies() {
        assertEquals(Moveset.THRUST, CleanCombosApi.moveset(new ItemStack(Items.IRON_PICKAXE)));
        // The shovel keeps its default swing because its override names 'spin', which is skipped.
        assertEquals(Moveset.SWING, CleanCombosApi.moveset(new ItemStack(Items.IRON_SHOVEL)));
        assertTrue(log.contains("Ignoring moveset override 'minecraft:iron_shovel' -> 'spin'"), log);
        assertNull(CleanCombosApi.moveset(new ItemStack(Items.STICK)));
    }
}
