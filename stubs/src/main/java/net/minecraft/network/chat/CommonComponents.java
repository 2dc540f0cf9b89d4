// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the shared button labels.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
}
