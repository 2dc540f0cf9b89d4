/*
 * Registers one start listener and one strike listener for the whole class. Both read static
 * fields that the tests assign, so a test changes what a listener does by setting allow, cancel or
 * multiplier, and clear() restores pass-through values after each test. The start listener's
 * predicate result decides whether that side's start goes ahead; the strike listener records the
 * last StrikeInfo and then cancels or scales it. The tests cover a veto on both sides or on the
 * server only, cancelled and doubled damage with the attack's details, and isAttacking on both
 * sides.
 */
package com.midadex.clean_combos.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.combat.Grip;
import com.midadex.clean_combos.combat.WeaponType;
import com.midadex.clean_combos.server.ServerCombat;

import java.nio.file.Path;
import java.util.function.Predicate;

import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Other mods veto starts, cancel or scale strikes, and ask whether an entity is attacking. */
class PublicApiTest {
    static GameHost game;
    static LocalPlayer player;
    /**
     * Tested on each side at every start; returning false vetoes that side's start.
     */
    static Predicate<AttackInfo> allow;
    static boolean cancel;
    static float multiplier;
    static StrikeInfo lastStrike;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        player = game.minecraft.player;
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // allow is read when the event fires, not when the listener is registered, so later
        // assignments take effect; clear() below sets it before any click.
        CleanCombosApi.onAttackStart(attack -> allow.test(attack));
        CleanCombosApi.onStrike((strike, modifier) -> {
            lastStrike = strike;
            if (cancel) modifier.cancel();
            // Runs even after a cancel; with the default multiplier of 1 the damage is left
            // unchanged.
            modifier.multiplyDamage(multiplier);
        });
        clear();
    }

    @AfterEach
    void reset() {
        TestGame.discardMobs(game);
        TestGame.ticks(game, 30);
        clear();
    }

    private static void clear() {
        allow = attack -> true;
        cancel = false;
        multiplier = 1.0F;
    }

    @Test
    void aVetoedStartDoesNotSwing() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.settle();
        allow = attack -> false;
        TestGame.click(game);
        // Vetoed on both sides: neither session exists.
        TestGame.ticks(game, 2);
        assertNull(ClientCombat.sessionFor(player));
        assertNull(ServerCombat.sessionFor(player.getUUID()));
        // Vetoed on the server only: the client swings, the server neither starts nor strikes.
        allow = attack -> attack.attacker().level().isClientSide();
        TestGame.click(game);
        TestGame.ticks(game, 2);
        assertNotNull(ClientCombat.sessionFor(player));
        assertNull(ServerCombat.sessionFor(player.getUUID()));
        // The client's swing plays out, but the zombie keeps its full 20 health because the server
        // never struck.
        TestGame.ticks(game, 10);
        assertEquals(20.0F, zombie.getHealth());
    }

    @Test
    void strikeListenersCancelOrScaleTheDamage() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.settle();
        cancel = true;
        TestGame.click(game);
        // The strike is cancelled, so no damage lands.
        TestGame.ticks(game, 12);
        assertEquals(20.0F, zombie.getHealth());
        cancel = false;
        multiplier = 2.0F;
        // Waits out the first swing before the next click.
        TestGame.ticks(game, 20);
        TestGame.click(game);
        // The strike deals 7.5 x 2 = 15 of the zombie's 20 health.
        TestGame.ticks(game, 12);
        // 7.5 for the two-handed iron sword, doubled.
        assertEquals(5.0F, zombie.getHealth());
        AttackInfo attack = lastStrike.attack();
        assertEquals(zombie, lastStrike.target());
        assertEquals(WeaponType.SWORD, attack.weaponType());
        assertEquals(DamageKind.SLASHING, attack.kind());
        assertEquals(Grip.TWO_HANDED, attack.grip());
    }

    @Test
    void anEntityIsAttackingOnlyUntilItsSwingFinishes() {
        TestGame.click(game);
        TestGame.ticks(game, 2);
        assertTrue(CleanCombosApi.isAttacking(player));
        assertTrue(CleanCombosApi.isAttacking(game.serverPlayer("Dev")));
        // Twenty-two ticks after the click, the swing has finished on both sides.
        TestGame.ticks(game, 20);
        assertFalse(CleanCombosApi.isAttacking(player));
        assertFalse(CleanCombosApi.isAttacking(game.serverPlayer("Dev")));
    }
}
