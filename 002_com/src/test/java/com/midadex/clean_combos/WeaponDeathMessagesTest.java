/*
 * Kills zombies in one shared game and checks the death message that appears in chat. A kill by a
 * combo strike reads as slashed, adding the item's custom name when it has one, while damage dealt
 * outside a strike keeps vanilla's "slain by" wording.
 */
package com.midadex.clean_combos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Death messages that name the weapon of the strike that killed (the DamageSource mixin). */
class WeaponDeathMessagesTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    /** A zombie one sword hit from death, struck by a click; the chat after the swing. */
    private static List<String> killWith(ItemStack sword) {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        // Two health is less than one iron sword strike, so the first strike kills.
        zombie.setHealth(2);
        game.hold(EquipmentSlot.MAINHAND, sword);
        game.settle();
        TestGame.click(game);
        // Thirty ticks cover the whole swing and its strike before the chat is read.
        TestGame.ticks(game, 30);
        return TestGame.chat(game);
    }

    @Test
    void aSwordKillNamesTheSword() {
        assertEquals(List.of("Zombie was slashed by Dev"), killWith(new ItemStack(Items.IRON_SWORD)));
        ItemStack edge = new ItemStack(Items.IRON_SWORD);
        edge.set(DataComponents.CUSTOM_NAME, Component.literal("Edge"));
        assertEquals(List.of("Zombie was slashed by Dev using [Edge]"), killWith(edge));
    }

    @Test
    void aKillOutsideAStrikeKeepsTheVanillaMessage() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 5.5, 64, 5.5);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Drains older chat, so only this kill's message is compared.
        TestGame.chat(game);
        // A plain player DamageSource applied directly, with no swing and so no strike, which is
        // why the vanilla message is expected.
        zombie.hurt(new DamageSource("player", game.serverPlayer("Dev")), 100);
        game.tick();
        assertEquals(List.of("Zombie was slain by Dev"), TestGame.chat(game));
    }
}
