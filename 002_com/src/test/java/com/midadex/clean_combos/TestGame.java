package com.midadex.clean_combos;

import com.midadex.clean_combos.neoforge.CleanCombosNeoForge;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** What the Clean Combos tests share: the game started with both mods, ticks, clicks, the chat and the error log. */
public final class TestGame {
    private TestGame() {
    }

    /** Starts the game in {@code dir} with AtlasVFX and Clean Combos, reading the configs a test wrote there first. */
    public static GameHost start(Path dir) {
        // The constructors of both mods, AtlasVFX listed first.
        return new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new, CleanCombosNeoForge::new));
    }

    /** Runs {@code n} game ticks. */
    public static void ticks(GameHost game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    /** A left click: presses the attack key and lets it go. */
    public static void click(GameHost game) {
        // Pressed and released with no tick between them, like the press in the AtlasVFX tests.
        game.minecraft.options.keyAttack.setDown(true);
        game.minecraft.options.keyAttack.setDown(false);
    }

    /** The chat lines received since the last look, as text. */
    public static List<String> chat(GameHost game) {
        return game.minecraft.gui.getChat().drainMessages().stream().map(Component::getString).toList();
    }

    /** Discards every entity of the overworld but the players. */
    public static void discardMobs(GameHost game) {
        game.server.overworld().entitiesForRendering().forEach(e -> {
            // Players are kept, the local one included.
            if (!(e instanceof Player)) e.discard();
        });
    }

    /** Runs {@code action} and returns what it wrote to standard error meanwhile. */
    public static String stderr(Runnable action) {
        // Kept so the finally can restore it even when the action throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush, so each line written reaches the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        // Decoded with the platform default charset, the same one the PrintStream wrote with.
        return log.toString();
    }
}
