// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the integrated server: one level, its players, data packs, advancements and saved data.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ServerLevel overworld;
    private final Path gameDirectory;

    /** A world under {@code <gameDirectory>/saves/world}. */
    public MinecraftServer(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.overworld = new ServerLevel(this, gameDirectory.resolve("saves/world/data"));
    }

    /** Loads the data packs (the classpath's data/ and the resource packs' data/) through the reload listeners. */
    public void reloadResources() {
        new ReloadableResourceManager(PackType.SERVER_DATA, gameDirectory).reload();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** Runs on the server thread at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tickServer() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        overworld.tick();
    }

    /** Saves the dirty saved data. */
    public void stopServer() {
        overworld.getDataStorage().save();
    }
}
