// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the movement input of the local player.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse;
    public float forwardImpulse;
    public boolean up;
    public boolean down;
    public boolean left;
    public boolean right;
    public boolean jumping;
    public boolean shiftKeyDown;

    public void tick(boolean moveSlowly, float sneakingSpeedMultiplier) {
    }
}
