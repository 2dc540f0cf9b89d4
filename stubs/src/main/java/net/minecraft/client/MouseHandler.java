// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the mouse: grabbed while no screen is open, and resting at the window's centre.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Only the open screen decides this here, unlike the game.
     */
    public boolean isMouseGrabbed() {
        return minecraft.screen == null;
    }

    public double xpos() {
        return minecraft.getWindow().getWidth() / 2.0;
    }

    public double ypos() {
        return minecraft.getWindow().getHeight() / 2.0;
    }
}
