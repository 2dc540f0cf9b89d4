package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxAnchor;
import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A {@link SweptSurface} that lofts a ribbon through timestamped samples of one or two anchors.
 *
 * <p>Each tick pushes a sample from each anchor (a single point, or blade hilt and tip). The ribbon spans the samples
 * inside the configured age window, so older samples trail behind the head. A jump larger than the configured
 * distance between ticks resets the trail so the ribbon never bridges through space the anchor did not travel.
 *
 * <p>Samples are joined with a Catmull-Rom spline.
 */
public final class SampledSweep implements SweptSurface {
    /** Default max step before the trail buffer resets, in blocks per tick. */
    public static final double DEFAULT_JUMP = 6.0;

    private final FxAnchor first;
    @Nullable private final FxAnchor second;
    private final int maxAge;
    private final float width;
    private final FxCurve taper;
    private final double jumpSquared;
    private final Supplier<Vec3> eye;
    private final TrailBuffer hilt;
    @Nullable private final TrailBuffer tip;

    private boolean stopped;
    private int age;

    // Control set: buffered samples plus a live head, if the anchor is held right now.
    private int controls;
    private final double[] times;
    private final double[] hiltPoints;
    private final double[] tipPoints;

    // Time window the ribbon spans: s maps to [tailTime, headTime].
    private double headTime;
    private double tailTime;

    // Viewer position that single-anchor mode faces the ribbon toward.
    private double eyeX;
    private double eyeY;
    private double eyeZ;
    private float reach;
    private final Vector3f normal = new Vector3f(0f, 1f, 0f);
    private final double[] scratch = new double[3];
    private final double[] scratchTip = new double[3];

    private final double[] tangent = new double[3];

    private SampledSweep(FxAnchor first, @Nullable FxAnchor second, int maxAge, float width, FxCurve taper,
                         double jump, Supplier<Vec3> eye) {
        this.first = first;
        this.second = second;
        this.maxAge = Math.max(1, maxAge);
        this.width = Math.max(0f, width);
        this.taper = taper;
        this.jumpSquared = jump * jump;
        this.eye = eye;
        // The control arrays are one slot larger than the trail buffers so every buffered sample
        // plus the live head fit.
        int ring = this.maxAge + 4;
        this.hilt = new TrailBuffer(ring);
        this.tip = second != null ? new TrailBuffer(ring) : null;
        this.times = new double[ring + 1];
        this.hiltPoints = new double[(ring + 1) * 3];
        this.tipPoints = second != null ? new double[(ring + 1) * 3] : new double[0];
    }

    /** A single-anchor ribbon of the given width that faces the camera. */
    public static SampledSweep point(FxAnchor anchor, float width, FxCurve taper, int maxAge) {
        return new SampledSweep(anchor, null, maxAge, width, taper, DEFAULT_JUMP, SampledSweep::cameraPosition);
    }

    /** A ribbon spanning hilt and tip anchors. */
    public static SampledSweep blade(FxAnchor hilt, FxAnchor tip, int maxAge) {
        return new SampledSweep(hilt, tip, maxAge, 0f, FxCurve.ONE, DEFAULT_JUMP, SampledSweep::cameraPosition);
    }

    /** Overrides the gap at which the trail is reset, in blocks. */
    public SampledSweep withJump(double blocks) {
        return new SampledSweep(first, second, maxAge, width, taper, blocks, eye);
    }

    /**
     * Uses the given viewer position instead of the camera position to face a single-anchor ribbon.
     */
    public SampledSweep facing(Supplier<Vec3> viewer) {
        // jumpSquared is converted back to blocks. Both copies start with empty buffers, so no
        // samples carry over.
        return new SampledSweep(first, second, maxAge, width, taper, Math.sqrt(jumpSquared), viewer);
    }

    private static Vec3 cameraPosition() {
        return Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
    }

    @Override
    public void tick(FxLife life) {
        this.age = life.age();
        if (stopped) return;
        // Once released or an anchor is lost, sampling stops for good; stored samples keep aging out.
        if (life.released() || !first.held() || (second != null && !second.held())) {
            stopped = true;
            return;
        }
        Vec3 hiltPos = first.position(1f);
        Vec3 tipPos = second != null ? second.position(1f) : null;
        if (hiltPos == null || second != null && tipPos == null) {
            stopped = true;
            return;
        }
        // Both buffers are cleared together so hilt and tip samples keep sharing indices and
        // timestamps.
        if (!hilt.isEmpty() && hilt.newestDistanceSquared(hiltPos.x, hiltPos.y, hiltPos.z) > jumpSquared) {
            hilt.clear();
            if (tip != null) tip.clear();
        }
        // Positions are read at partial tick 1, so they are stamped age + 1 to line up with
        // prepare's age + tickDelta time.
        long t = age + 1L;
        hilt.push(hiltPos.x, hiltPos.y, hiltPos.z, t);
        if (tip != null) tip.push(tipPos.x, tipPos.y, tipPos.z, t);
    }

    @Override
    public boolean finished(FxLife life) {
        // Stopped and the newest sample has aged out of the window: nothing left to draw.
        return stopped && (hilt.isEmpty() || life.age() - maxAge >= hilt.newestTime());
    }

    /** Whether sampling has stopped. */
    public boolean stopped() { return stopped; }

    @Override
    public boolean prepare(float tickDelta) {
        double now = age + tickDelta;
        controls = 0;
        Vec3 liveHilt = null;
        Vec3 liveTip = null;
        if (!stopped) {
            liveHilt = first.position(tickDelta);
            liveTip = second != null ? second.position(tickDelta) : null;
            // Blade mode needs both ends, so a missing live tip drops the live head entirely and
            // only stored hilt/tip pairs are used.
            if (second != null && liveTip == null) liveHilt = null; // Fall back to the stored samples.
        }
        // The head is the live position if there is one, otherwise the newest stored sample.
        headTime = liveHilt != null ? now : hilt.isEmpty() ? now : hilt.newestTime();
        for (int i = 0; i < hilt.size(); i++) {
            // Skip stored samples at or after the live head so the control times stay increasing.
            if (liveHilt != null && hilt.time(i) >= headTime) break;
            put(controls++, hilt.time(i), hilt.x(i), hilt.y(i), hilt.z(i),
                    tip != null ? tip.x(i) : 0.0, tip != null ? tip.y(i) : 0.0, tip != null ? tip.z(i) : 0.0);
        }
        if (liveHilt != null) put(controls++, headTime, liveHilt.x, liveHilt.y, liveHilt.z,
                liveTip != null ? liveTip.x : 0.0, liveTip != null ? liveTip.y : 0.0, liveTip != null ? liveTip.z : 0.0);
        if (controls < 2) return false;
        // The tail is the oldest control or the window start, whichever is later. At now 25.5 with
        // maxAge 10, that is 15.5.
        tailTime = Math.max(times[0], now - maxAge);
        if (headTime - tailTime < 0.001) return false;

        // h is the newest control and p the one before it; the check above guarantees both exist.
        int h = (controls - 1) * 3;
        int p = (controls - 2) * 3;
        if (tip != null) {
            double ax = tipPoints[h] - hiltPoints[h];
            double ay = tipPoints[h + 1] - hiltPoints[h + 1];
            double az = tipPoints[h + 2] - hiltPoints[h + 2];
            reach = (float) Math.sqrt(ax * ax + ay * ay + az * az);
            // Normal of the plane spanned by the blade and its latest motion.
            Vector3f blade = new Vector3f((float) ax, (float) ay, (float) az);
            // The sum of the hilt and tip steps between the last two controls. If it is parallel
            // to the blade or zero, the cross product vanishes and the previous normal is kept.
            Vector3f moving = new Vector3f(
                    (float) (hiltPoints[h] - hiltPoints[p] + tipPoints[h] - tipPoints[p]),
                    (float) (hiltPoints[h + 1] - hiltPoints[p + 1] + tipPoints[h + 1] - tipPoints[p + 1]),
                    (float) (hiltPoints[h + 2] - hiltPoints[p + 2] + tipPoints[h + 2] - tipPoints[p + 2]));
            blade.cross(moving);
            if (blade.lengthSquared() > 1.0E-10f) normal.set(blade.normalize());
        } else {
            Vec3 viewer = eye.get();
            eyeX = viewer.x;
            eyeY = viewer.y;
            eyeZ = viewer.z;
            reach = width;
            Vector3f toEye = new Vector3f((float) (eyeX - hiltPoints[h]), (float) (eyeY - hiltPoints[h + 1]), (float) (eyeZ - hiltPoints[h + 2]));
            if (toEye.lengthSquared() > 1.0E-10f) normal.set(toEye.normalize());
        }
        return true;
    }

    @Override
    public void point(float s, float t, double[] out) {
        double when = tailTime + (headTime - tailTime) * Math.max(0f, Math.min(1f, s));
        int span = segmentAt(when);
        double spanTime = times[span + 1] - times[span];
        // Coincident control times give u = 0 instead of dividing by nearly zero.
        double u = spanTime > 1.0E-9 ? (when - times[span]) / spanTime : 0;
        float across = Math.max(0f, Math.min(1f, t));

        if (tip != null) {
            curve(hiltPoints, span, u, scratch);
            curve(tipPoints, span, u, scratchTip);
            out[0] = scratch[0] + (scratchTip[0] - scratch[0]) * across;
            out[1] = scratch[1] + (scratchTip[1] - scratch[1]) * across;
            out[2] = scratch[2] + (scratchTip[2] - scratch[2]) * across;
            return;
        }

        curve(hiltPoints, span, u, scratch);
        slope(hiltPoints, span, u, tangent);
        double vx = eyeX - scratch[0];
        double vy = eyeY - scratch[1];
        double vz = eyeZ - scratch[2];
        // The side direction is tangent × (eye − point), which is perpendicular to both, so the
        // ribbon's width faces the viewer.
        double sx = tangent[1] * vz - tangent[2] * vy;
        double sy = tangent[2] * vx - tangent[0] * vz;
        double sz = tangent[0] * vy - tangent[1] * vx;
        double length = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // The offset runs from -width/2 to +width/2, scaled by the taper at s.
        double offset = (across - 0.5) * width * taper.at(s);
        if (length < 1.0E-9) {
            // Viewing along the tangent: there is no side direction, so offset vertically instead.
            out[0] = scratch[0];
            out[1] = scratch[1] + offset;
            out[2] = scratch[2];
            return;
        }
        out[0] = scratch[0] + sx / length * offset;
        out[1] = scratch[1] + sy / length * offset;
        out[2] = scratch[2] + sz / length * offset;
    }

    @Override public Vector3f normal() { return normal; }
    @Override public float reach() { return reach; }
    @Override public boolean closed() { return false; }
    @Override public boolean viewer() { return false; }

    private void put(int i, double when, double hx, double hy, double hz, double tx, double ty, double tz) {
        times[i] = when;
        hiltPoints[i * 3] = hx; hiltPoints[i * 3 + 1] = hy; hiltPoints[i * 3 + 2] = hz;
        if (tip != null) {
            tipPoints[i * 3] = tx; tipPoints[i * 3 + 1] = ty; tipPoints[i * 3 + 2] = tz;
        }
    }

    private int segmentAt(double when) {
        int span = 0;
        while (span < controls - 2 && times[span + 1] < when) span++;
        return span;
    }

    /** Uniform Catmull-Rom between controls {@code i} and {@code i+1}, linearly extrapolated at the ends. */
    private void curve(double[] points, int i, double u, double[] out) {
        double u2 = u * u;
        double u3 = u2 * u;
        for (int a = 0; a < 3; a++) {
            double p1 = points[i * 3 + a];
            double p2 = points[(i + 1) * 3 + a];
            // The missing outer neighbours are mirrored (2·p1 − p2), which makes the end segments
            // extend the line between their two controls.
            double p0 = i > 0 ? points[(i - 1) * 3 + a] : 2.0 * p1 - p2;
            double p3 = i + 2 < controls ? points[(i + 2) * 3 + a] : 2.0 * p2 - p1;
            // The parameter is uniform per segment even when control times are uneven. u = 0
            // yields p1 and u = 1 yields p2.
            out[a] = 0.5 * (2.0 * p1 + (-p0 + p2) * u + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * u2
                    + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * u3);
        }
    }

    /** d/du of {@link #curve}: the ribbon tangent. */
    private void slope(double[] points, int i, double u, double[] out) {
        double u2 = u * u;
        for (int a = 0; a < 3; a++) {
            double p1 = points[i * 3 + a];
            double p2 = points[(i + 1) * 3 + a];
            double p0 = i > 0 ? points[(i - 1) * 3 + a] : 2.0 * p1 - p2;
            double p3 = i + 2 < controls ? points[(i + 2) * 3 + a] : 2.0 * p2 - p1;
            // This is the derivative with respect to u rather than time. Only its direction
            // matters, since the side vector is normalized.
            out[a] = 0.5 * (-p0 + p2 + 2.0 * (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * u
                    + 3.0 * (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * u2);
        }
    }
}
