// Stand-in for Architectury API 13 (library, working replacement): the client tick event; the host fires CLIENT_POST at the end of each client tick.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Minecraft;

public interface ClientTickEvent<T> {
    Event<Client> CLIENT_POST = EventFactory.createLoop();

    void tick(T instance);

    interface Client extends ClientTickEvent<Minecraft> {
    }
}
