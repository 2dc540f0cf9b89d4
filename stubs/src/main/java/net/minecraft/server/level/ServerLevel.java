// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the server's level: ticks its entities, plays sounds to its players, keeps saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path dataFolder) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return entities.values().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void tick() {
        gameTime++;
        tickEntities();
    }

    /** Sent to this process's client, unless its player is {@code except}. */
    @Override
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer local = client.player;
        // No packet or distance check is involved here; Minecraft's ServerLevel broadcasts a sound
        // packet to players in range, leaving out except.
        if (client.level != null && local != null && (except == null || !except.getUUID().equals(local.getUUID()))) {
            client.level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
        }
    }
}
