// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the limb swing of a walking entity.
package net.minecraft.world.entity;

import net.minecraft.util.Mth;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void update(float movementSpeed, float multiplier) {
        speedOld = speed;
        speed += (movementSpeed - speed) * multiplier;
        position += speed;
    }

    public float speed() {
        return speed;
    }

    public float speed(float partialTick) {
        return Mth.lerp(partialTick, speedOld, speed);
    }

    public float position(float partialTick) {
        return position - speed * (1.0F - partialTick);
    }
}
