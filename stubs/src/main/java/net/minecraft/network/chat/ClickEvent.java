// Stand-in for Minecraft 1.21.1 (host, not rebuilt): what clicking a chat component does.
package net.minecraft.network.chat;

public record ClickEvent(Action getAction, String getValue) {
    public enum Action {
        OPEN_FILE
    }
}
