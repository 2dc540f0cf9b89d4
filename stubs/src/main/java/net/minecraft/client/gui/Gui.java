// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the in-game HUD: the chat and the action bar over the hotbar.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private final List<Component> overlayMessages = new ArrayList<>();

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * animateColor is ignored; the game cycles the text colour with it.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessages.add(message);
    }

    /** Host side: the action bar messages since the last call. */
    public List<Component> drainOverlayMessages() {
        List<Component> out = List.copyOf(overlayMessages);
        overlayMessages.clear();
        return out;
    }
}
