package dev.solbevan.atlasvfx;

import dev.solbevan.atlasvfx.neoforge.AtlasVfxNeoForge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.GameHost;
import net.minecraft.network.chat.Component;

/** What the AtlasVFX tests share: the game started with the mod, ticks, key presses and the chat. */
public final class TestGame {
    private TestGame() {
    }

    /** Starts the game in {@code dir} with AtlasVFX, reading the configs and packs a test wrote there first. */
    public static GameHost start(Path dir) {
        // The list holds the constructors of the mods the game builds; here only AtlasVFX.
        return new GameHost(dir.toFile(), false, List.of(AtlasVfxNeoForge::new));
    }

    /** Runs {@code n} game ticks. */
    public static void ticks(GameHost game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    /** The key mapping called {@code name}. */
    public static KeyMapping key(GameHost game, String name) {
        // Fails the test when no mapping has that name.
        return game.minecraft.options.keyMappings.stream().filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Presses {@code key} and lets it go. */
    public static void press(KeyMapping key) {
        // Down and up back to back, with no tick between them.
        key.setDown(true);
        key.setDown(false);
    }

    /** The chat lines received since the last look, as text. */
    public static List<String> chat(GameHost game) {
        // Draining empties the list, so each call returns only the lines since the previous call;
        // a call also discards them.
        return game.minecraft.gui.getChat().drainMessages().stream().map(Component::getString).toList();
    }
}
