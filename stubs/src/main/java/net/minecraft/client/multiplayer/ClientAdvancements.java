// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the advancements the server has told this client about.
package net.minecraft.client.multiplayer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerAdvancementManager;

import org.jetbrains.annotations.Nullable;

public class ClientAdvancements {
    private final ServerAdvancementManager server;

    public ClientAdvancements(ServerAdvancementManager server) {
        this.server = server;
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return server.get(id);
    }
}
