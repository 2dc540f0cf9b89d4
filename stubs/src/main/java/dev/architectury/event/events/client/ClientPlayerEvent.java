// Stand-in for Architectury API 13 (library, working replacement): the local player joining and leaving a world.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public interface ClientPlayerEvent {
    Event<ClientPlayerJoin> CLIENT_PLAYER_JOIN = EventFactory.createLoop();
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop();

    interface ClientPlayerJoin {
        void join(LocalPlayer player);
    }

    interface ClientPlayerQuit {
        void quit(@Nullable LocalPlayer player);
    }
}
