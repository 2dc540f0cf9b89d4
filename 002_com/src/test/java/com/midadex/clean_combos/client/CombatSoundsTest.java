package com.midadex.clean_combos.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;

import dev.architectury.networking.NetworkManager;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The whoosh of a swing and the sound of its hit, as this client hears them. */
class CombatSoundsTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    /** Ticks {@code n} times; the sounds heard meanwhile. */
    private static List<String> listen(int n) {
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            game.tick();
            game.minecraft.getSoundManager().drainPlayed().forEach(sound -> heard.add(sound.getLocation().toString()));
        }
        return heard;
    }

    @Test
    void aSwingWhooshesBeforeItsHitLands() {
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.settle();
        TestGame.click(game);
        assertEquals(List.of("clean_combos:swing.heavy"), listen(8));
        assertEquals(20.0F, zombie.getHealth());
        // The server strikes on the 9th tick: the hit is heard with it.
        assertEquals(List.of("clean_combos:hit.heavy"), listen(1));
        assertEquals(12.5F, zombie.getHealth());
        zombie.discard();
        listen(40);
    }

    @Test
    void noWhooshRepeatsWhileAHitstopHoldsTheSwing() {
        // Bob's swing replays here a tick behind the server: its hitstop freezes it on its whoosh tick.
        ServerPlayer bob = game.addPlayer("Bob", 20.5, 64, 0.5);
        Monster zombie = game.spawn(EntityType.ZOMBIE, 20.5, 64, 2.5);
        game.settle();
        NetworkManager.sendToServer(bob, new AttackStartC2S(zombie.getId(), 0, 0, 0, 0, ComboSlot.FIRST, 0, false, false));
        assertEquals(List.of("clean_combos:swing.blunt", "clean_combos:hit.blunt"), listen(12));
    }
}
