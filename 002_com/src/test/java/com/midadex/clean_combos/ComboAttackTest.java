/*
 * Runs one shared game for every test, with listeners registered once on the three CleanCombosApi
 * events, each recording a line such as "server strike first". After each test, mobs are
 * discarded, the pitch is reset, 30 ticks run, and events and sounds are drained, so nothing leaks
 * into the next test. The tests follow a click from ClientCombat to the server session and its
 * strike, then check the damage, the chaining to a second slot, the buffering of a click during a
 * locked swing, a miss, and the clicks left to vanilla.
 */
package com.midadex.clean_combos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.server.ServerCombat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A click plans a swing that strikes on the server; the [api] events and sounds it gives. */
class ComboAttackTest {
    static GameHost game;
    /**
     * Filled from both the client and the server side; tests compare the whole list, so its order
     * (client start before server start) is asserted too.
     */
    static final List<String> events = new ArrayList<>();

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        CleanCombosApi.onAttackStart(attack -> events.add(describe("start", attack)));
        CleanCombosApi.onStrike((strike, modifier) -> events.add(describe("strike", strike.attack())));
        CleanCombosApi.onMiss(attack -> events.add(describe("miss", attack)));
    }

    /**
     * Joins the attacker's side, the event and the lower-case slot name, for example "client start
     * first".
     */
    private static String describe(String event, AttackInfo attack) {
        return (attack.attacker().level().isClientSide() ? "client " : "server ") + event + " "
                + attack.slot().name().toLowerCase(Locale.ROOT);
    }

    /**
     * Drains the sounds played since the last drain, so each call returns only the new ones, as
     * resource locations such as clean_combos:swing.heavy.
     */
    private static List<String> sounds() {
        return game.minecraft.getSoundManager().drainPlayed().stream().map(s -> s.getLocation().toString()).toList();
    }

    @BeforeEach
    void holdASword() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void clear() {
        TestGame.discardMobs(game);
        game.minecraft.player.setXRot(0);
        // Thirty ticks let any swing still running play out before the next test clicks.
        TestGame.ticks(game, 30);
        events.clear();
        game.minecraft.getSoundManager().drainPlayed();
    }

    @Test
    void aClickStrikesOnTheServerAndTheNextChains() {
        LocalPlayer player = game.minecraft.player;
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        TestGame.click(game);
        game.tick();
        // The click reached ClientCombat through the mixin on Minecraft.startAttack ...
        assertNotNull(ClientCombat.sessionFor(player));
        game.tick();
        // ... and its AttackStartC2S reached the server on the next tick.
        assertNotNull(ServerCombat.sessionFor(player.getUUID()));
        TestGame.ticks(game, 6);
        // The swing whooshes before its hit lands; the hit is heard with the server's strike, on the 9th tick.
        assertEquals(List.of("clean_combos:swing.heavy"), sounds());
        // Eight ticks after the click the hit has not landed, so health is still full; on the next
        // tick it drops by 6 x 1.25 = 7.5.
        assertEquals(20.0F, zombie.getHealth());
        TestGame.ticks(game, 1);
        assertEquals(List.of("clean_combos:hit.heavy"), sounds());
        // An iron sword held in both hands: 6 damage, times 1.25.
        assertEquals(12.5F, zombie.getHealth());
        assertEquals(List.of("client start first", "server start first", "server strike first"), events);
        game.tick();
        // A click one tick after the strike chains into the SECOND slot; its strike takes another
        // 7.5, and 12.5 - 7.5 = 5.
        TestGame.click(game);
        TestGame.ticks(game, 12);
        assertEquals("server strike second", events.get(events.size() - 1));
        assertEquals(5.0F, zombie.getHealth());
    }

    @Test
    void aClickDuringALockedSwingIsBufferedUntilTheSwingUnlocks() {
        game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        TestGame.click(game);
        // Eight ticks in, the first swing can no longer be cancelled, so the next click cannot
        // start a swing at once.
        TestGame.ticks(game, 8);
        assertFalse(ClientCombat.sessionFor(game.minecraft.player).canBeCancelled());
        TestGame.click(game);
        game.tick();
        // Only the first swing has started on the client; the second click is held, and it starts
        // once the first swing unlocks.
        assertEquals(1, events.stream().filter(e -> e.startsWith("client start")).count());
        TestGame.ticks(game, 9);
        assertTrue(events.contains("client start second"), events.toString());
    }

    @Test
    void aSwingAtNothingMisses() {
        TestGame.click(game);
        TestGame.ticks(game, 12);
        // With nothing in reach, the server raises a miss instead of a strike, and the client
        // records no miss of its own.
        assertEquals(List.of("client start first", "server start first", "server miss first"), events);
    }

    @Test
    void clicksOnTheGroundAndWithAStickAreLeftToVanilla() {
        LocalPlayer player = game.minecraft.player;
        // A pitch of 80 looks almost straight down, so the click aims at the ground: no session
        // starts and vanilla's arm swing plays instead.
        player.setXRot(80);
        game.settle();
        TestGame.click(game);
        game.tick();
        assertNull(ClientCombat.sessionFor(player));
        assertTrue(player.swinging);

        player.setXRot(0);
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        // With a stick held, no session and no API event follow; vanilla's attack hits instead.
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));
        game.settle();
        TestGame.click(game);
        TestGame.ticks(game, 2);
        assertNull(ClientCombat.sessionFor(player));
        assertEquals(List.of(), events);
        // Vanilla's own attack with a bare hand's 1 damage.
        assertEquals(19.0F, zombie.getHealth());
    }
}
