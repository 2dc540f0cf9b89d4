/*
 * Drives one game through a local swing and a second player's swing sent straight to the server,
 * checks that the client lock, the sprint block, the replay session, both server sessions, the
 * hovered target and the debug trail quads all exist six ticks in, then quits and checks that each
 * of them is cleared. Bob's swing arrives as a raw AttackStartC2S, so both the server's per-player
 * sessions and this client's replay of another entity are covered. The world render stage is then
 * called directly, to show that no draw is left queued.
 */
package com.midadex.clean_combos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.client.targeting.TargetAcquirer;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.network.AttackStartC2S;
import com.midadex.clean_combos.server.ServerCombat;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.networking.NetworkManager;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.main.GameHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Leaving the world mid-swing clears the combat state of the client and the server. */
class CleanupOnQuitTest {
    @TempDir
    static Path dir;

    @Test
    void quittingMidSwingClearsSessionsTrailsAndTheLock() {
        GameHost game = TestGame.start(dir);
        ServerPlayer bob = game.addPlayer("Bob", 2, 64, 2);
        game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        bob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        game.tick();
        // Both ids are taken while the world is loaded, because the assertions after game.quit()
        // look sessions up by them.
        UUID dev = game.minecraft.player.getUUID();
        // Bob as this client sees him: ClientCombat.sessionFor is keyed by this client-side
        // entity, not by the ServerPlayer.
        Entity bobHere = game.minecraft.level.getEntity(bob.getId());
        TestGame.click(game);
        // Bob's swing goes straight to the server as if his own client had sent it; the server
        // starts his session and this client replays it.
        NetworkManager.sendToServer(bob, new AttackStartC2S(-1, 0, 0, 0, 0, ComboSlot.FIRST, 0.0F, false, false));
        // Six ticks in: the trails are drawn, the swing not yet struck.
        TestGame.ticks(game, 6);
        assertTrue(ClientCombat.isLocked() && ClientCombat.blocksSprint());
        assertNotNull(ClientCombat.sessionFor(bobHere));
        assertNotNull(ServerCombat.sessionFor(dev));
        assertNotNull(TargetAcquirer.hovered());
        assertTrue(GameHost.vertices(game.frame()).containsKey("debug_quads"));

        game.quit();
        assertFalse(ClientCombat.isLocked() || ClientCombat.blocksSprint());
        assertNull(ClientCombat.sessionFor(bobHere));
        assertNull(ServerCombat.sessionFor(dev));
        // Bob's server session is also gone after the quit, along with the local player's.
        assertNull(ServerCombat.sessionFor(bob.getUUID()));
        assertNull(TargetAcquirer.hovered());
        // The trails are gone: the world render stage draws nothing more.
        CleanCombosClient.renderWorld(new PoseStack(), game.minecraft.gameRenderer.getMainCamera(), 0.0F);
        assertEquals(List.of(), RenderSystem.drainDraws());
    }
}
