package dev.solbevan.atlasvfx.trail;

import net.minecraft.world.phys.Vec3;

/**
 * Origin and view basis built from a position plus yaw/pitch.
 *
 * @param origin world-space origin used as the sweep center
 * @param forward unit view direction from which zero-angle arcs start
 * @param up unit up axis of the view, perpendicular to forward
 * @param right side axis, forward cross up
 */
public record SweepFrame(Vec3 origin, Vec3 forward, Vec3 up, Vec3 right) {
    /** Builds the basis from vanilla view yaw/pitch in degrees. */
    public static SweepFrame of(Vec3 origin, float yawDegrees, float pitchDegrees) {
        Vec3 forward = Vec3.directionFromRotation(pitchDegrees, yawDegrees).normalize();
        Vec3 up = Vec3.directionFromRotation(pitchDegrees + 90f, yawDegrees).reverse().normalize();
        return new SweepFrame(origin, forward, up, forward.cross(up));
    }
}
