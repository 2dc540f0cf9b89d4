/*
 * Has server players other than the local one send AttackStartC2S packets straight to the server,
 * then checks what this client shows. A nearby player's swing gets a replay session on the next
 * tick, a swing sound and debug trail quads in the drawn frame. A swing sent the same tick its
 * player was added gets no session here.
 */
package com.midadex.clean_combos.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;

import dev.architectury.networking.NetworkManager;

import java.nio.file.Path;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** This client replays the swings other players start. */
class ObserverReplayTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
    }

    /** The other player's client clicks at nothing, as the example's {@code as <name> attack} does. */
    private static void swing(ServerPlayer other) {
        other.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Both yaw and pitch pairs are the player's current rotation.
        NetworkManager.sendToServer(other, new AttackStartC2S(-1, other.getYRot(), other.getXRot(), other.getYRot(),
                other.getXRot(), ComboSlot.FIRST, 0.0F, false, false));
    }

    @Test
    void anotherPlayersSwingIsReplayedWithItsSoundAndTrail() {
        ServerPlayer bob = game.addPlayer("Bob", 2, 64, 2);
        // settle() runs before the swing, so Bob's entity exists on this client when the swing
        // reaches it.
        game.settle();
        Entity bobHere = game.minecraft.level.getEntity(bob.getId());
        swing(bob);
        game.tick();
        assertNotNull(ClientCombat.sessionFor(bobHere));
        TestGame.ticks(game, 5);
        assertTrue(game.minecraft.getSoundManager().drainPlayed().stream()
                .anyMatch(s -> s.getLocation().toString().startsWith("clean_combos:swing.")));
        // A frame is drawn so the trail's vertices can be counted under debug_quads.
        assertTrue(GameHost.vertices(game.frame()).getOrDefault("debug_quads", 0) > 0);
    }

    @Test
    void aSwingFromAnAttackerNotLoadedHereIsIgnored() {
        ServerPlayer carol = game.addPlayer("Carol", -2, 64, 2);
        // No settle here: the swing is sent in the same tick Carol is added.
        swing(carol);
        game.tick();
        Entity carolHere = game.minecraft.level.getEntity(carol.getId());
        // Carol is loaded by now, so the missing session does not come from a missing entity.
        assertNotNull(carolHere);
        assertNull(ClientCombat.sessionFor(carolHere));
    }
}
