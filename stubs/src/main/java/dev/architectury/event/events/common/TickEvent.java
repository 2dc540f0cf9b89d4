// Stand-in for Architectury API 13 (library, working replacement): the server tick and the per-player tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.createLoop();
    Event<Player> PLAYER_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }

    interface Player extends TickEvent<net.minecraft.world.entity.player.Player> {
    }
}
