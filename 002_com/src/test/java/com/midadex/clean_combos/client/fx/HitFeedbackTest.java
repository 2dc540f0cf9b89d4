/*
 * Tests hit feedback in third person, with one shared game holding an iron sword. A hit must draw
 * effect glow, flash the zombie's overlay and shift its vertices. Fire Aspect II must add embers
 * as motes. A lunge must draw tinted copies of the player's body. Each test stores its zombie in
 * the instance field, so the AfterEach can discard it and wait 40 ticks.
 */
package com.midadex.clean_combos.client.fx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.clean_combos.TestGame;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.solbevan.atlasvfx.FxWorld;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.main.GameHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hit feedback seen in third person: sparks, the victim's flash and shake, a lunging attacker's ghosts. */
class HitFeedbackTest {
    /**
     * Render type strings that pick out the zombie's body draw and the translucent draw of the
     * player skin used for the ghosts.
     */
    private static final String ZOMBIE = "entity_cutout_no_cull (minecraft:textures/entity/zombie/zombie.png)";
    private static final String GHOSTS = "entity_translucent (minecraft:textures/entity/player/wide/steve.png)";

    static GameHost game;
    /**
     * JUnit makes a new instance for each test, so every test must assign this before it ends, for
     * calm to discard it.
     */
    private Monster zombie;

    @BeforeAll
    static void start(@TempDir Path dir) {
        game = TestGame.start(dir);
        game.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    @AfterEach
    void calm() {
        zombie.discard();
        TestGame.ticks(game, 40);
    }

    private static BufferBuilder.Vertex zombieVertex(List<RenderSystem.Draw> draws) {
        // The first vertex of the first zombie draw. orElseThrow fails the test if the zombie was
        // not drawn.
        return draws.stream().filter(d -> d.type().toString().equals(ZOMBIE)).findFirst().orElseThrow().vertices().get(0);
    }

    @Test
    void aHitThrowsSparksAndFlashesAndShakesTheVictim() {
        zombie = Fight.zombieAhead(game, 2);
        // The frame before the click gives the zombie's resting vertex position.
        BufferBuilder.Vertex still = zombieVertex(game.frame());
        TestGame.click(game);
        // Predicted on the 8th tick, struck on the server on the 9th.
        TestGame.ticks(game, 9);
        List<RenderSystem.Draw> hit = game.frame();
        // effectGlow leaves out the trail's own glow pass, so this counts only the hit's effects.
        assertTrue(Fight.effectGlow(hit) > 0);
        BufferBuilder.Vertex struck = zombieVertex(hit);
        // A nonzero value in the low 16 bits of the packed overlay is the flash.
        assertTrue((struck.overlay & 0xFFFF) > 0);
        // A moved first vertex is the shake.
        assertTrue(struck.x != still.x || struck.z != still.z);
    }

    @Test
    void aFireAspectHitThrowsEmbersToo() {
        zombie = Fight.zombieAhead(game, 2);
        // The baseline is a plain sword's hit, so the difference below is the embers alone.
        int plain = motesOnHit();
        // Waits between the two hits.
        TestGame.ticks(game, 40);
        ItemStack burning = new ItemStack(Items.IRON_SWORD);
        burning.enchant(BuiltInRegistries.ENCHANTMENT.getHolder(Enchantments.FIRE_ASPECT), 2);
        game.hold(EquipmentSlot.MAINHAND, burning);
        int withEmbers = motesOnHit();
        // The plain sword is put back, because the game is shared with the other tests.
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Fire Aspect II: four embers and two more a level.
        assertEquals(plain + 8, withEmbers);
    }

    /** The motes alive right after a swing's predicted hit. */
    private static int motesOnHit() {
        TestGame.click(game);
        // Eight ticks reach the predicted hit, before the server's strike on the ninth.
        TestGame.ticks(game, 8);
        return FxWorld.get().motes().size();
    }

    @Test
    void aLungingAttackerLeavesGhostBodies() {
        zombie = Fight.zombieAhead(game, 5.5);
        Fight.lunge(game);
        List<RenderSystem.Draw> draws = game.frame();
        RenderSystem.Draw ghosts = draws.stream().filter(d -> d.type().toString().equals(GHOSTS)).findFirst().orElseThrow();
        // Only the low 24 bits are compared, so the ghosts' alpha does not matter.
        assertEquals(Afterimages.TINT, ghosts.vertices().get(0).color & 0xFFFFFF);
    }
}
