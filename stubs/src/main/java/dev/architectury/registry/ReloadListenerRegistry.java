// Stand-in for Architectury API 13 (library, working replacement): reload listeners, handed to the game's resource managers of each pack type.
package dev.architectury.registry;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

public final class ReloadListenerRegistry {
    private ReloadListenerRegistry() {
    }

    public static void register(PackType type, PreparableReloadListener listener) {
        ReloadableResourceManager.registerReloadListener(type, listener);
    }
}
