package com.midadex.clean_combos.client.fx;

import com.midadex.clean_combos.TestGame;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Options;
import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** What the hit-effect tests share: a zombie ahead, a lunge and the effect draws of the frames. */
final class Fight {
    /** Chips of a struck block, drawn with the effects after the trail's pass (the held item, in this layer too, comes before). */
    private static final String CHIPS = "entity_translucent (minecraft:textures/atlas/blocks.png)";
    /** The ground impact's earthy colour (CombatDust's ground style). */
    private static final int GROUND = 0x9C8B74;

    /** The most vertices that any frame drew of each effect. */
    record Seen(int effectGlow, int groundGlow, int chips) {
    }

    private Fight() {
    }

    /** A zombie {@code distance} blocks in front of the player (who faces south). */
    static Monster zombieAhead(GameHost game, double distance) {
        // Same x as the player and ahead in z, at ground height 64.
        Monster zombie = game.spawn(EntityType.ZOMBIE, game.minecraft.player.getX(), 64, game.minecraft.player.getZ() + distance);
        // Settled so that the zombie is on the client before any click.
        game.settle();
        return zombie;
    }

    /** Sprints forward for two ticks, then clicks, ticks once and lets go. */
    static void lunge(GameHost game) {
        Options options = game.minecraft.options;
        options.keySprint.setDown(true);
        options.keyUp.setDown(true);
        TestGame.ticks(game, 2);
        TestGame.click(game);
        // The click's tick runs with both keys still held; they are released after it.
        game.tick();
        options.keySprint.setDown(false);
        options.keyUp.setDown(false);
    }

    /** With an iron axe, chops at a zombie 2 blocks ahead and watches the 20 ticks that follow. */
    static Seen chop(GameHost game) {
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        zombieAhead(game, 2);
        TestGame.click(game);
        return watch(game, 20);
    }

    /** Glow vertices drawn by the effects world; the trail's own glow pass comes right after its debug_quads pass. */
    static int effectGlow(List<RenderSystem.Draw> draws) {
        int vertices = 0;
        for (int i = 0; i < draws.size(); i++) {
            boolean glow = draws.get(i).type().toString().equals("atlasvfx_world_glow");
            // A glow draw that comes right after debug_quads belongs to the trail, so it is
            // skipped. Every other glow draw is counted.
            if (glow && (i == 0 || !draws.get(i - 1).type().toString().equals("debug_quads"))) vertices += draws.get(i).vertices().size();
        }
        return vertices;
    }

    /** Ticks and draws a frame {@code ticks} times. */
    static Seen watch(GameHost game, int ticks) {
        // Starts at zero, so an effect that is never drawn reports 0.
        Seen seen = new Seen(0, 0, 0);
        for (int i = 0; i < ticks; i++) {
            game.tick();
            List<RenderSystem.Draw> draws = game.frame();
            // Ground impacts are told apart by their colour, with alpha masked off.
            int ground = (int) draws.stream().filter(d -> d.type().toString().equals("atlasvfx_world_glow"))
                    .flatMap(d -> d.vertices().stream()).filter(v -> (v.color & 0xFFFFFF) == GROUND).count();
            // Only draws after the trail's debug_quads are counted, so the held item's draw
            // earlier in the same layer is not taken for chips.
            int chips = draws.stream().dropWhile(d -> !d.type().toString().equals("debug_quads"))
                    .filter(d -> d.type().toString().equals(CHIPS)).mapToInt(d -> d.vertices().size()).sum();
            // Each field keeps its largest single frame, not a sum over the frames.
            seen = new Seen(Math.max(seen.effectGlow, effectGlow(draws)), Math.max(seen.groundGlow, ground), Math.max(seen.chips, chips));
        }
        return seen;
    }
}
