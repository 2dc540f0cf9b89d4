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
import net.minecraft.world.entity.monster.Monster;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The whoosh of a swing and the sound of its hit, as this client hears another player's replayed swing. */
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
            // Drained every tick, so each sound is counted once and in the order it was heard.
            game.minecraft.getSoundManager().drainPlayed().forEach(sound -> heard.add(sound.getLocation().toString()));
        }
        return heard;
    }

    @Test
    void noWhooshRepeatsWhileAHitstopHoldsTheSwing() {
        // Bob's swing replays here a tick behind the server: its hitstop freezes it on its whoosh tick.
        ServerPlayer bob = game.addPlayer("Bob", 20.5, 64, 0.5);
        Monster zombie = game.spawn(EntityType.ZOMBIE, 20.5, 64, 2.5);
        game.settle();
        // Sent as Bob's client would send it: an attack start at the zombie, from the first combo
        // slot.
        NetworkManager.sendToServer(bob, new AttackStartC2S(zombie.getId(), 0, 0, 0, 0, ComboSlot.FIRST, 0, false, false));
        // Exactly one whoosh. A whoosh repeated while the hitstop holds the swing would show up as
        // a second swing.blunt.
        assertEquals(List.of("clean_combos:swing.blunt", "clean_combos:hit.blunt"), listen(12));
    }
}
