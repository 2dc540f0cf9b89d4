// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the chat box: the messages shown.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    /** Host side: the messages since the last call. */
    public List<Component> drainMessages() {
        List<Component> out = List.copyOf(messages);
        messages.clear();
        return out;
    }
}
