// Stand-in for Minecraft 1.21.1 (host, not rebuilt): movement input read from the movement keys.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void tick(boolean moveSlowly, float sneakingSpeedMultiplier) {
        up = options.keyUp.isDown();
        down = options.keyDown.isDown();
        left = options.keyLeft.isDown();
        right = options.keyRight.isDown();
        // Neither argument scales the impulses here, unlike the game, which slows them while
        // sneaking.
        forwardImpulse = up == down ? 0.0F : up ? 1.0F : -1.0F;
        leftImpulse = left == right ? 0.0F : left ? 1.0F : -1.0F;
        jumping = options.keyJump.isDown();
        shiftKeyDown = options.keyShift.isDown();
    }
}
