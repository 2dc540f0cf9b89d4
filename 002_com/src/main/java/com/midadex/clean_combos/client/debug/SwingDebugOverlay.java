/*
 * Draws, while switched on, wireframe lines for every swing session that ClientCombat reports: two
 * cone edges, a white forward line and a cyan line to the blade's surface point. The pose stack is
 * shifted by the negated camera position so all geometry can be given in world coordinates. The
 * lines go into one shared immediate buffer, which is flushed before the pose is popped. toggle
 * flips the static flag that render checks first.
 */
package com.midadex.clean_combos.client.debug;

import com.midadex.clean_combos.client.ClientCombat;
import com.midadex.clean_combos.combat.PlannedSwing;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

/**
 * Developer-facing visualization of each attacker's active swing: the cone
 * edges out to the profile's range (tinted differently around the strike
 * tick), the forward line, and a line to the blade's current surface point as
 * computed by {@link SwingGeometry}.
 */
public final class SwingDebugOverlay {

    /**
     * One immediate buffer source with a 16 KiB (1 << 14 = 16384 bytes) backing builder, reused by
     * every render call and flushed by endBatch at the end of each one.
     */
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.immediate(new ByteBufferBuilder(1 << 14));

    private static boolean enabled;

    private SwingDebugOverlay() {
    }

    /** @return the new state after toggling */
    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }

    public static void render(PoseStack matrices, Camera camera, float tickDelta) {
        if (!enabled) {
            return;
        }
        Vec3 cam = camera.getPosition();
        matrices.pushPose();
        // Vertices are given in world coordinates, so subtracting the camera position places them
        // relative to the camera; popPose at the end undoes this for later renderers.
        matrices.translate(-cam.x, -cam.y, -cam.z);
        VertexConsumer lines = BUFFERS.getBuffer(RenderType.lines());
        // Taken once after the translate, so every session's lines share the camera-relative pose.
        final PoseStack.Pose pose = matrices.last();
        ClientCombat.forEachSession((attacker, session) -> {
            PlannedSwing swing = session.swing();
            float elapsed = session.elapsed(tickDelta);
            SwingGeometry.Frame frame =
                    SwingGeometry.Frame.of(attacker, session.facingYaw(attacker, tickDelta),
                            session.facingPitch(attacker, tickDelta), tickDelta);
            double range = swing.profile().range();
            // The strike counts as firing when elapsed is within half a tick of the windup, e.g.
            // windup 6 gives red from elapsed 5.5 to 6.5 and yellow otherwise.
            boolean firing = Math.abs(elapsed - swing.effectiveWindupTicks()) <= 0.5f;
            int coneArgb = firing ? 0xFFFF3030 : 0xFFFFD040;
            double half = Math.toRadians(swing.profile().coneHalfAngleDeg());
            // side is -1 and then 1, which tilts forward by the half-angle toward each side of the
            // right axis, e.g. 30 degrees gives forward*0.866 plus or minus right*0.5.
            for (int side = -1; side <= 1; side += 2) {
                Vec3 dir = frame.forward().scale(Math.cos(half))
                        .add(frame.right().scale(Math.sin(half) * side));
                line(lines, pose, frame.origin(), frame.origin().add(dir.scale(range)), coneArgb);
            }
            line(lines, pose, frame.origin(), frame.origin().add(frame.forward().scale(range)),
                    0xFFFFFFFF);
            var family = swing.profile().moveset().poseFamily;
            float progress = SwingGeometry.sample(swing, elapsed).progress();
            // Samples swing progress at the current elapsed time and maps it to the blade point,
            // scaled to the same range as the cone.
            Vec3 tip = SwingGeometry.surfacePoint(family, swing.step(), frame, progress, 1.0f, range);
            line(lines, pose, frame.origin(), tip, 0xFF40E0FF);
        });
        // Flushes the queued lines while the camera translation is still pushed.
        BUFFERS.endBatch();
        matrices.popPose();
    }

    private static void line(VertexConsumer lines, PoseStack.Pose pose, Vec3 a, Vec3 b, int argb) {
        // Both vertices carry the same normal, the unit direction from a to b, because the lines
        // render type reads the segment's direction from the normal.
        Vec3 d = b.subtract(a).normalize();
        lines.addVertex(pose, (float) a.x, (float) a.y, (float) a.z)
                .setColor(argb).setNormal(pose, (float) d.x, (float) d.y, (float) d.z);
        lines.addVertex(pose, (float) b.x, (float) b.y, (float) b.z)
                .setColor(argb).setNormal(pose, (float) d.x, (float) d.y, (float) d.z);
    }
}
