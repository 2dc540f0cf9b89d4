// Stand-in for playerAnimator 2.0 (library, working replacement): the library's own entry, started by the loader before the mods:
// it loads the clips with the client resources.
package dev.kosmx.playerAnim;

import dev.architectury.registry.ReloadListenerRegistry;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public final class PlayerAnimLibMod {
    private PlayerAnimLibMod() {
    }

    public static void init() {
        ReloadListenerRegistry.register(PackType.CLIENT_RESOURCES, (ResourceManagerReloadListener) PlayerAnimationRegistry::resourceLoaderCallback);
    }
}
