// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.discard();
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // Each player gets the message here, but nothing goes to the server log, whereas the
        // game's PlayerList also sends every broadcast to the server console.
        for (ServerPlayer player : List.copyOf(players)) player.displayClientMessage(message, overlay);
    }
}
