/*
 * Tests the lock-on picking. Mobs are spawned on the server and read back from the client level.
 * ScreenProjector and TargetAcquirer are then checked for a zombie beside the crosshair, a zombie
 * behind the camera and a cow in the zombie's spot. The targeting readout is toggled with a client
 * command and read from the action bar messages.
 */
package com.midadex.clean_combos.client.targeting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;

import dev.architectury.impl.ClientCommands;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lock-on picks a mob near the crosshair from its box projected on the screen. */
class TargetingTest {
    static GameHost game;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void clear() {
        TestGame.discardMobs(game);
        // One tick lets the discards reach the client before the next test spawns.
        game.tick();
    }

    /** The client's copy of a mob spawned on the server, after a tick. */
    private static Entity spawn(EntityType<?> type, double x, double z) {
        Entity entity = game.spawn(type, x, 64, z);
        // The client learns of the spawn only on a tick, and the server's id then finds the
        // client's entity.
        game.tick();
        return game.minecraft.level.getEntity(entity.getId());
    }

    @Test
    void aZombieOffTheCrosshairIsHoveredAndReported() {
        Entity zombie = spawn(EntityType.ZOMBIE, 1, 3.5);
        // The game's own crosshair pick misses it, so any hover below comes from the mod's picking
        // alone.
        assertNull(game.minecraft.crosshairPickEntity);
        assertTrue(ScreenProjector.project(zombie.getBoundingBox()).isPresent());
        assertEquals(zombie, TargetAcquirer.hovered());
        ClientCommands.execute("clean_combos targeting");
        // drainOverlayMessages returns everything posted over these ticks, and the last entry is
        // the newest.
        TestGame.ticks(game, 21);
        List<Component> bar = game.minecraft.gui.drainOverlayMessages();
        String last = bar.get(bar.size() - 1).getString();
        assertTrue(last.startsWith("hovered=Zombie | Zombie: pickable"), last);
        // Toggles the readout off again for the tests that follow in this shared game.
        ClientCommands.execute("clean_combos targeting");
    }

    @Test
    void aMobBehindTheCameraDoesNotProject() {
        Entity zombie = spawn(EntityType.ZOMBIE, 0.5, -2.5);
        // z = -2.5 is behind a camera facing +Z, so the box has no screen projection and nothing
        // can be hovered.
        assertTrue(ScreenProjector.project(zombie.getBoundingBox()).isEmpty());
        assertNull(TargetAcquirer.hovered());
    }

    @Test
    void aPassiveMobOffTheCursorIsNotPicked() {
        // Where the zombie above is hovered.
        spawn(EntityType.COW, 1, 3.5);
        // The same spot hovers a zombie, so a cow there stays unpicked.
        assertNull(TargetAcquirer.hovered());
    }
}
