package dev.solbevan.atlasvfx.trail;

import dev.solbevan.atlasvfx.FxCurve;
import dev.solbevan.atlasvfx.FxLife;

import java.util.Random;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * A {@link SweptSurface} shaped as a tapered, serrated lane that grows forward from a frame along its forward axis.
 *
 * <p>{@code s} runs along the lane from root to tip and {@code t} runs across it from one edge to the other.
 */
public final class LaneSweep implements SweptSurface {
    // Where the outline reaches full width, as a fraction of the lane length.
    private static final float WIDEST = 0.55f;
    // Fraction of each barb segment spent ramping back up to full width.
    private static final float BARB_TIP = 0.15f;

    private final SweepFrameSource source;
    private final float reach;
    private final float halfWidth;
    private final float halfAngle;
    private final int extendTicks;
    private final float clearance;
    private final float[] barbDepths;

    @Nullable private SweepFrame frame;
    private int age;
    private float extension;
    private float root;
    private final Vector3f normal = new Vector3f(0f, 1f, 0f);

    /**
     * @param reach length of the lane once fully grown, in blocks
     * @param halfWidth widest half-width in blocks
     * @param halfAngle fan half-angle in degrees that caps the width near the root; 0 disables the cap
     * @param extendTicks ticks to grow out to full reach
     * @param barbs number of serrations along the lane
     * @param barbDepth how far each serration bites at most, as a fraction of the half-width
     * @param clearance distance in blocks kept clear in front of a first-person viewer
     * @param seed seed for the random serration depths
     */
    public LaneSweep(SweepFrameSource source, float reach, float halfWidth, float halfAngle, int extendTicks,
            int barbs, float barbDepth, float clearance, long seed) {
        this.source = source;
        this.reach = Math.max(0f, reach);
        this.halfWidth = Math.max(0f, halfWidth);
        this.halfAngle = Mth.clamp(halfAngle, 0f, 89f);
        // At least 1 so the growth division in prepare never divides by zero.
        this.extendTicks = Math.max(1, extendTicks);
        this.clearance = Math.max(0f, clearance);
        // Capped at 0.85 so a serration always leaves at least 0.15 of the width.
        float depth = Mth.clamp(barbDepth, 0f, 0.85f);
        Random r = new Random(seed);
        this.barbDepths = new float[Math.max(0, barbs)];
        for (int i = 0; i < barbDepths.length; i++) {
            // Each serration gets a random depth between half and the full depth.
            barbDepths[i] = depth * (0.5f + 0.5f * r.nextFloat());
        }
    }

    @Override
    public void tick(FxLife life) { this.age = life.age(); }

    @Override
    public boolean prepare(float tickDelta) {
        SweepFrame now = source.frame(tickDelta);
        // A null frame from the source keeps the last one seen.
        if (now != null) frame = now;
        // Grows linearly to full reach over extendTicks.
        extension = Mth.clamp((age + tickDelta) / extendTicks, 0f, 1f);
        if (frame == null || reach <= 0f || extension <= 0.0001f) return false;
        float length = reach * extension;
        // For a first-person viewer, pull the root forward past the clearance; the tip stays put.
        root = source.viewer() && length > 0f ? Math.min(0.999f, clearance / length) : 0f;
        Vec3 up = frame.up();
        normal.set((float) up.x, (float) up.y, (float) up.z).normalize();
        return root < 0.999f;
    }

    @Override
    public void point(float s, float t, double[] out) {
        SweepFrame f = frame;
        // s is remapped onto [root, 1], so raising root squeezes the whole lane beyond the
        // clearance rather than cutting it off. With root 0.25, s = 0 lands a quarter of the way
        // out.
        float u = lerp(Mth.clamp(s, 0f, 1f), root, 1f);
        double over = reach * extension * u;
        // Near the root the width is capped by the fan cone of halfAngle.
        double fan = halfWidth;
        // halfAngle is clamped to at most 89 degrees, so the tangent stays finite. At 45 degrees,
        // a point 0.5 blocks out is capped at 0.5 blocks half-width.
        if (halfAngle > 0f) fan = Math.min(fan, over * Math.tan(Math.toRadians(halfAngle)));
        double depth = fan * outline(u) * barb(u);
        // t from 0 to 1 maps to -depth through +depth across the lane.
        double across = (Mth.clamp(t, 0f, 1f) * 2.0 - 1.0) * depth;

        Vec3 o = f.origin();
        Vec3 forward = f.forward();
        Vec3 right = f.right();
        out[0] = o.x + forward.x * over + right.x * across;
        out[1] = o.y + forward.y * over + right.y * across;
        out[2] = o.z + forward.z * over + right.z * across;
    }

    /** Width profile: rises smoothly from 0.3 at the root to full width, then tapers linearly to a point at the tip. */
    static float outline(float u) {
        if (u <= WIDEST) return 0.3f + 0.7f * FxCurve.SMOOTH.at(u / WIDEST);
        // Past WIDEST the width falls linearly to zero at the tip, so u = 0.775 gives 0.5.
        return Mth.clamp((1f - u) / (1f - WIDEST), 0f, 1f);
    }

    /** Sawtooth serration factor: each segment ramps up to full width, then slopes down by its depth. */
    float barb(float u) {
        int n = barbDepths.length;
        if (n == 0) return 1f;
        // Clamped just below 1 so that s = 1 stays in the last segment instead of indexing one
        // past it. With 4 barbs, u = 1 gives along = 3.9996 and segment 3.
        float along = Mth.clamp(u, 0f, 0.9999f) * n;
        int segment = (int) along;
        float g = along - segment;
        float depth = barbDepths[segment];
        // The first BARB_TIP of a segment climbs from 1 - depth back to 1, and the rest slopes
        // down to 1 - depth at its end. With depth 0.4, g = 0.575 gives 1 - 0.4 * 0.5 = 0.8.
        if (g < BARB_TIP) return lerp(g / BARB_TIP, 1f - depth, 1f);
        return 1f - depth * (g - BARB_TIP) / (1f - BARB_TIP);
    }

    @Override public Vector3f normal() { return normal; }
    @Override public float reach() { return reach * extension; }
    @Override public boolean closed() { return false; }
    @Override public boolean viewer() { return false; }

    private static float lerp(float t, float a, float b) { return a + (b - a) * t; }
}
