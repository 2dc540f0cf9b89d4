// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a player on the server.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Sent over the connection: only the player of this process's client has one. */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        LocalPlayer client = Minecraft.getInstance().player;
        // Other players' messages are dropped; Minecraft sends each to that player's client.
        if (client != null && client.getUUID().equals(getUUID())) client.displayClientMessage(message, overlay);
    }
}
