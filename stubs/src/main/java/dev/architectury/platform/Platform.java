// Stand-in for Architectury API 13 (library, working replacement): the game's folders and what is loaded; this is always the client.
package dev.architectury.platform;

import dev.architectury.utils.Env;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class Platform {
    /** Mods that the host loads beside the two mods; the others (iris, sodium, ...) are absent. */
    private static final Set<String> LOADED = Set.of("minecraft", "architectury", "playeranimator", "atlasvfx", "clean_combos");

    private Platform() {
    }

    public static Path getGameFolder() {
        return Minecraft.getInstance().gameDirectory.toPath();
    }

    public static Path getConfigFolder() {
        return getGameFolder().resolve("config");
    }

    public static Env getEnvironment() {
        return Env.CLIENT;
    }

    public static boolean isModLoaded(String id) {
        return LOADED.contains(id);
    }

    /** False when the host started the mods through their Fabric entrypoints. */
    public static boolean isNeoForge() {
        return !"fabric".equals(System.getProperty("loader.mode"));
    }
}
