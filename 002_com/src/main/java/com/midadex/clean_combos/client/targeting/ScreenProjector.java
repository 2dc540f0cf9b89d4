package com.midadex.clean_combos.client.targeting;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Maps between the world and the screen as the last rendered frame saw them: the camera's place
 * and rotation, the projection from the FOV and window size, and where the cursor is.
 *
 * <p>The frame is read from the game renderer once per game tick; screen units are window pixels.
 */
public final class ScreenProjector {

    /** A world-space ray; {@code direction} is a unit vector. */
    public record Ray(Vec3 origin, Vec3 direction) {
    }

    /** What one frame is projected with. */
    private record Frame(long tick, Vec3 camera, Quaternionf rotation, Matrix4f projection, int width, int height,
            boolean grabbed, double mouseX, double mouseY) {
    }

    @Nullable
    private static Frame frame;

    private ScreenProjector() {
    }

    /** Forget the frame. */
    public static void reset() {
        frame = null;
    }

    /** The frame of this tick, read from the game renderer; null before the camera has been set up. */
    @Nullable
    private static Frame frame() {
        Minecraft mc = Minecraft.getInstance();
        Camera camera = mc.gameRenderer.getMainCamera();
        if (mc.level == null || !camera.isInitialized()) {
            return null;
        }
        long tick = mc.level.getGameTime();
        if (frame == null || frame.tick() != tick) {
            int width = mc.getWindow().getWidth();
            int height = mc.getWindow().getHeight();
            frame = new Frame(tick, camera.getPosition(), new Quaternionf(camera.rotation()),
                    mc.gameRenderer.getProjectionMatrix(mc.options.fov().get()), width, height,
                    mc.mouseHandler.isMouseGrabbed(), mc.mouseHandler.xpos(), mc.mouseHandler.ypos());
        }
        return frame;
    }

    /** Whether a frame's camera and projection are known. */
    public static boolean hasFrame() {
        return frame() != null;
    }

    /** Whether the mouse is free: a screen is open or the cursor is released. */
    public static boolean cursorFree() {
        Frame f = frame();
        return f != null && !f.grabbed();
    }

    /** The cursor unprojected into the world (the screen centre while the mouse is grabbed). */
    @Nullable
    public static Ray cursorRay() {
        Frame f = frame();
        if (f == null) {
            return null;
        }
        double x = f.grabbed() ? f.width() / 2.0 : f.mouseX();
        double y = f.grabbed() ? f.height() / 2.0 : f.mouseY();
        float ndcX = (float) (2.0 * x / f.width() - 1.0);
        float ndcY = (float) (1.0 - 2.0 * y / f.height());
        Vector3f view = new Vector3f(ndcX / f.projection().m00(), ndcY / f.projection().m11(), -1.0F).normalize();
        Vector3f world = f.rotation().transform(view);
        return new Ray(f.camera(), new Vec3(world.x, world.y, world.z));
    }

    /** The pixel rectangle the box's eight corners project onto; empty when the box reaches behind the camera. */
    public static Optional<ScreenRect> project(AABB box) {
        Frame f = frame();
        if (f == null) {
            return Optional.empty();
        }
        Quaternionf toView = new Quaternionf(f.rotation()).conjugate();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 8; corner++) {
            Vector3f view = toView.transform(new Vector3f(
                    (float) ((corner & 1) == 0 ? box.minX : box.maxX) - (float) f.camera().x,
                    (float) ((corner & 2) == 0 ? box.minY : box.maxY) - (float) f.camera().y,
                    (float) ((corner & 4) == 0 ? box.minZ : box.maxZ) - (float) f.camera().z));
            Vector4f clip = f.projection().transform(new Vector4f(view, 1.0F));
            if (clip.w <= 0.0F) {
                return Optional.empty();
            }
            float screenX = (clip.x / clip.w + 1.0F) * 0.5F * f.width();
            float screenY = (1.0F - clip.y / clip.w) * 0.5F * f.height();
            minX = Math.min(minX, screenX);
            minY = Math.min(minY, screenY);
            maxX = Math.max(maxX, screenX);
            maxY = Math.max(maxY, screenY);
        }
        return Optional.of(new ScreenRect(minX, minY, maxX, maxY));
    }

    /**
     * How far the cursor (the screen centre while grabbed) is from {@code rect}, as a fraction of the
     * screen's shorter side: the gap when outside, minus the depth when inside.
     */
    public static double offset(ScreenRect rect) {
        Frame f = frame();
        if (f == null) {
            return Double.POSITIVE_INFINITY;
        }
        double x = f.grabbed() ? f.width() / 2.0 : f.mouseX();
        double y = f.grabbed() ? f.height() / 2.0 : f.mouseY();
        double dx = Math.max(rect.minX() - x, x - rect.maxX());
        double dy = Math.max(rect.minY() - y, y - rect.maxY());
        double gap = dx <= 0 && dy <= 0 ? Math.max(dx, dy) : Math.hypot(Math.max(dx, 0), Math.max(dy, 0));
        return gap / Math.min(f.width(), f.height());
    }

    /** One line describing the frame, for the {@code [targeting]} log. */
    public static String debugLine() {
        Frame f = frame();
        if (f == null) {
            return "no frame";
        }
        return String.format("camera (%.2f, %.2f, %.2f), %dx%d, cursor %s", f.camera().x, f.camera().y, f.camera().z,
                f.width(), f.height(), f.grabbed() ? "grabbed" : String.format("free at (%.0f, %.0f)", f.mouseX(), f.mouseY()));
    }
}
