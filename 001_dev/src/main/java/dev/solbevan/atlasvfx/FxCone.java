package dev.solbevan.atlasvfx;

import java.util.Random;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Geometry for launched motes: samples a direction uniformly from a cone around an axis.
 *
 * @see Motion
 */
public final class FxCone
{
    private FxCone()
    {
    }

    /**
     * Samples a direction from the cone of half-angle {@code halfAngleDegrees} around
     * {@code axis}, uniformly over the spherical cap.
     *
     * <p>A degenerate {@code axis} (near zero length) falls back to {@code +Y}; the angle is
     * clamped to {@code [0,180]}. The result is unit length.
     *
     * @param axis             the direction the cone opens around
     * @param halfAngleDegrees the spread from {@code axis}, half-angle in degrees
     * @param random           the randomness being consumed
     *
     * @return a unit vector inside the cone
     */
    public static Vector3f sample(Vector3f axis, float halfAngleDegrees, Random random)
    {
        Vector3f axisUnit = new Vector3f(axis);
        if (axisUnit.lengthSquared() < 1.0e-8f)
        {
            axisUnit.set(0.0f, 1.0f, 0.0f);
        }
        axisUnit.normalize();

        // An orthonormal frame around the axis.
        Vector3f helper = Math.abs(axisUnit.y) < 0.9f ? new Vector3f(0.0f, 1.0f, 0.0f) : new Vector3f(1.0f, 0.0f, 0.0f);
        Vector3f tangent = new Vector3f(helper).cross(axisUnit).normalize();
        Vector3f bitangent = new Vector3f(axisUnit).cross(tangent);

        // Uniform over the cap: the area element is proportional to dcosθ dφ, so uniformity
        // means choosing cosθ — and not the angle — between cos(halfAngle) and 1.
        float cosLimit = (float) Math.cos(Math.toRadians(Mth.clamp(halfAngleDegrees, 0.0f, 180.0f)));
        float cosTheta = Mth.lerp(random.nextFloat(), cosLimit, 1.0f);
        float sinTheta = (float) Math.sqrt(Math.max(0.0f, 1.0f - cosTheta * cosTheta));
        float phi = random.nextFloat() * (float) (Math.PI * 2.0);

        float lateralX = sinTheta * Mth.cos(phi);
        float lateralY = sinTheta * Mth.sin(phi);

        return new Vector3f(axisUnit.x * cosTheta + tangent.x * lateralX + bitangent.x * lateralY,
                axisUnit.y * cosTheta + tangent.y * lateralX + bitangent.y * lateralY,
                axisUnit.z * cosTheta + tangent.z * lateralX + bitangent.z * lateralY).normalize();
    }

    /**
     * The initial speed of a launched mote that should travel {@code reach} blocks under the
     * motion's drag.
     *
     * @param motion the motion the mote was built with
     * @param reach  the distance the mote should travel, in blocks; negative counts as zero
     *
     * @return the initial speed, in blocks per tick
     */
    public static double launchSpeed(Motion motion, float reach)
    {
        // Under per-tick drag d the total travel is v / (1 - d).
        return Math.max(0.0f, reach) * (1.0 - Mote.drag(motion));
    }
}
