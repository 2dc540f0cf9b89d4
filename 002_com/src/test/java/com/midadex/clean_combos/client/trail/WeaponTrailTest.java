package com.midadex.clean_combos.client.trail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;

import dev.architectury.networking.NetworkManager;
import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The weapon trail drawn behind a swinging blade. */
class WeaponTrailTest {
    @TempDir
    static Path dir;
    static GameHost game;

    @BeforeAll
    static void start() {
        game = new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
    }

    @AfterEach
    void calm() {
        for (int i = 0; i < 40; i++) game.tick();
    }

    /** Ticks until a frame draws the trail's two passes, at most {@code ticks} times; whether one did. */
    private static boolean trailWithin(int ticks) {
        for (int i = 0; i < ticks; i++) {
            game.tick();
            if (drawsTrail()) return true;
        }
        return false;
    }

    private static boolean drawsTrail() {
        Map<String, Integer> vertices = GameHost.vertices(game.frame());
        return vertices.containsKey("debug_quads") && vertices.containsKey("atlasvfx_world_glow");
    }

    @Test
    void aSwingDrawsATrail() {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.minecraft.options.keyAttack.setDown(true);
        game.minecraft.options.keyAttack.setDown(false);
        assertTrue(trailWithin(8));
    }

    @Test
    void aTrailFartherThan96BlocksIsNotDrawn() {
        // Swings are sent to players within 64 blocks: Bob starts in range, then steps out of sight.
        ServerPlayer bob = game.addPlayer("Bob", 0.5, 64, 60.5);
        bob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.settle();
        NetworkManager.sendToServer(bob, new AttackStartC2S(-1, 0, 0, 0, 0, ComboSlot.FIRST, 0, false, false));
        assertTrue(trailWithin(8));
        bob.setPos(0.5, 64, 97);
        game.settle();
        assertFalse(drawsTrail());
    }
}
