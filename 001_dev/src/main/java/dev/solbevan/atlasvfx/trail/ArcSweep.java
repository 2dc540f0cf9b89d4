package dev.solbevan.atlasvfx.trail;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A {@link SweptSurface} shaped as a flat circular sector swung around the frame from a {@link SweepFrameSource}.
 *
 * <p>{@code s} runs across the arc's angle and {@code t} runs outward from the origin to the full reach.
 */
public final class ArcSweep implements SweptSurface {
    private final SweepFrameSource source;
    private final float reach;
    private final float halfAngle;
    private final boolean reversed;
    private final Plane plane;
    @Nullable private SweepFrame frame;
    private final Vector3f normal = new Vector3f();

    /**
     * Selects the plane the arc swings through.
     */
    public enum Plane {
        /**
         * Sweep around the frame up axis, producing a horizontal arc.
         */
        HORIZONTAL,
        /**
         * Sweep around the frame right axis, producing a vertical arc.
         */
        VERTICAL
    }

    /**
     * Builds an arc surface.
     *
     * @param source live source for the arc frame
     * @param reach arc radius in blocks
     * @param halfAngle angle from the forward axis to each outer edge, in degrees
     * @param reversed whether the sweep starts from the positive side instead of the negative side
     * @param plane plane used to swing from the source forward axis
     */
    public ArcSweep(SweepFrameSource source, float reach, float halfAngle, boolean reversed, Plane plane) {
        this.source = source;
        this.reach = Math.max(0f, reach);
        this.halfAngle = Mth.clamp(halfAngle, 0f, 180f);
        this.reversed = reversed;
        this.plane = plane;
    }

    @Override
    public boolean prepare(float tickDelta) {
        SweepFrame now = source.frame(tickDelta);
        if (now != null) frame = now;
        if (frame == null || reach <= 0f) return false;
        // The ribbon is a flat disc: its normal is the swing plane normal.
        Vec3 n = plane == Plane.VERTICAL ? frame.right() : frame.up();
        normal.set((float) n.x, (float) n.y, (float) n.z).normalize();
        return true;
    }

    @Override
    public void point(float s, float t, double[] out) {
        SweepFrame f = frame;
        double a = Math.toRadians(angle(s));
        Vec3 ax = plane == Plane.VERTICAL ? f.up() : f.right();
        double ca = Math.cos(a), sa = Math.sin(a);
        double r = reach * Mth.clamp(t, 0f, 1f);
        out[0] = f.origin().x + (f.forward().x * ca + ax.x * sa) * r;
        out[1] = f.origin().y + (f.forward().y * ca + ax.y * sa) * r;
        out[2] = f.origin().z + (f.forward().z * ca + ax.z * sa) * r;
    }

    /**
     * The arc angle in degrees at sheet parameter {@code s}, measured from the source's forward axis.
     *
     * <p>The angle runs from -halfAngle to +halfAngle; {@code reversed} flips which end the sweep starts at.
     */
    public float angle(float s) {
        float a = reversed ? halfAngle : -halfAngle;
        return Mth.lerp(Mth.clamp(s, 0f, 1f), a, -a);
    }

    @Override public Vector3f normal() { return normal; }
    @Override public float reach() { return reach; }
    @Override public boolean closed() { return halfAngle >= 180f; }
    @Override public boolean viewer() { return source.viewer(); }

    /**
     * Compresses reach beyond {@code knee} so the footprint keeps growing past that radius, but with a continuous
     * first derivative.
     *
     * <p>At {@code knee} the real and softened reach share the same slope; beyond it the excess is mapped to
     * {@code softness * ln1p(excess / softness)}, which keeps growing without a hard limit. Smaller
     * {@code softness} values compress sooner.
     *
     * @param real the true reach in blocks
     * @param knee reach up to which the value is passed through unchanged
     * @param softness block scale of the logarithmic compression
     * @return the compressed reach
     */
    public static float softReach(float real, float knee, float softness) {
        if (real <= knee) return real;
        float s = Math.max(0.001f, softness);
        return knee + s * (float) Math.log1p((real - knee) / s);
    }

}
