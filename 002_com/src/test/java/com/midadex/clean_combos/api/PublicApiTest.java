package com.midadex.clean_combos.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.combat.Grip;
import com.midadex.clean_combos.combat.WeaponType;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;
import com.midadex.clean_combos.server.ServerCombat;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.main.GameHost;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C20: other mods veto starts, cancel or scale strikes, and ask whether an entity is attacking. */
class PublicApiTest {
    @TempDir
    static Path dir;
    static GameHost game;
    static LocalPlayer player;
    static Predicate<AttackInfo> allow;
    static boolean cancel;
    static float multiplier;
    static StrikeInfo lastStrike;

    @BeforeAll
    static void start() {
        game = new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
        player = game.minecraft.player;
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        CleanCombosApi.onAttackStart(attack -> allow.test(attack));
        CleanCombosApi.onStrike((strike, modifier) -> {
            lastStrike = strike;
            if (cancel) modifier.cancel();
            modifier.multiplyDamage(multiplier);
        });
        clear();
    }

    @AfterEach
    void reset() {
        game.server.overworld().entitiesForRendering().forEach(e -> {
            if (!(e instanceof Player)) e.discard();
        });
        ticks(30);
        clear();
    }

    private static void clear() {
        allow = attack -> true;
        cancel = false;
        multiplier = 1.0F;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    private static void click() {
        game.minecraft.options.keyAttack.setDown(true);
        game.minecraft.options.keyAttack.setDown(false);
    }

    @Test
    void aVetoedStartDoesNotSwing() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.settle();
        allow = attack -> false;
        click();
        ticks(2);
        assertNull(ClientCombat.sessionFor(player));
        assertNull(ServerCombat.sessionFor(player.getUUID()));
        // Vetoed on the server only: the client swings, the server neither starts nor strikes.
        allow = attack -> attack.attacker().level().isClientSide();
        click();
        ticks(2);
        assertNotNull(ClientCombat.sessionFor(player));
        assertNull(ServerCombat.sessionFor(player.getUUID()));
        ticks(10);
        assertEquals(20.0F, zombie.getHealth());
    }

    @Test
    void strikeListenersCancelOrScaleTheDamage() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.settle();
        cancel = true;
        click();
        ticks(12);
        assertEquals(20.0F, zombie.getHealth());
        cancel = false;
        multiplier = 2.0F;
        ticks(20);
        click();
        ticks(12);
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
        click();
        ticks(2);
        assertTrue(CleanCombosApi.isAttacking(player));
        assertTrue(CleanCombosApi.isAttacking(game.serverPlayer("Dev")));
        ticks(20);
        assertFalse(CleanCombosApi.isAttacking(player));
        assertFalse(CleanCombosApi.isAttacking(game.serverPlayer("Dev")));
    }
}
