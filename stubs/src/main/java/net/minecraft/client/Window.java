// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the window's framebuffer size (1280x720; there is no real window).
package net.minecraft.client;

public class Window {
    public int getWidth() {
        return 1280;
    }

    public int getHeight() {
        return 720;
    }
}
