package com.midadex.clean_combos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.clean_combos.api.AttackInfo;
import com.midadex.clean_combos.api.CleanCombosApi;
import com.midadex.clean_combos.combat.ComboSlot;
import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComboAttackTest {
    @TempDir
    static Path dir;
    static GameHost game;

    @BeforeAll
    static void start() {
        game = new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
    }

    private static void click() {
        game.minecraft.options.keyAttack.setDown(true);
        game.minecraft.options.keyAttack.setDown(false);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    @Test
    void aClickStrikesOnTheServerAndTheNextChains() {
        List<AttackInfo> strikes = new ArrayList<>();
        CleanCombosApi.onStrike((strike, modifier) -> strikes.add(strike.attack()));
        Monster zombie = game.spawn(EntityType.ZOMBIE, 0.5, 64, 2.5);
        game.hold(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        click();
        ticks(10);
        // An iron sword held in both hands: 6 damage, times 1.25.
        assertEquals(12.5F, zombie.getHealth());
        click();
        ticks(12);
        assertEquals(ComboSlot.SECOND, strikes.get(1).slot());
        assertEquals(5.0F, zombie.getHealth());
    }
}
