// Stand-in for Minecraft 1.21.1 (host, not rebuilt): the camera: where the view is and which way it faces.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Quaternionf rotation = new Quaternionf();
    private boolean initialized;
    private boolean detached;

    /** Follows {@code entity}'s eyes, or stands 4 blocks behind them in third person, as the game does. */
    public void setup(Entity entity, boolean detached, float partialTick) {
        initialized = true;
        this.detached = detached;
        float yRot = entity.getViewYRot(partialTick);
        float xRot = entity.getViewXRot(partialTick);
        rotation.rotationYXZ(Mth.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        Vec3 eye = entity.getEyePosition(partialTick);
        position = detached ? eye.subtract(Vec3.directionFromRotation(xRot, yRot).scale(4.0)) : eye;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
