package com.midadex.clean_combos.client.anim;

import com.midadex.clean_combos.combat.Moveset;
import com.midadex.clean_combos.combat.SwingGeometry;
import com.midadex.clean_combos.combat.SwingStep;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Maps where the blade is in a swing to the arm pose that realises it.
 *
 * <p>For the swept families the lead arm follows the blade's bearing, tilted
 * toward the edge direction by {@link #WRIST_LEAD_DEG}. Jab families have no
 * sweep, so they point along the blade direction and only drop while the arm
 * is retracted.</p>
 *
 * <p>Directions are computed in the body's frame and converted into the arm's
 * model frame by {@link #toModel}.</p>
 */
public final class SwingPoses {

    /** A rotation in the arm's own frame, in radians. */
    public record Pose(float pitch, float yaw, float roll) {}

    /**
     * The item held in one hand, in that hand's bone frame — see
     * {@link #itemDisplay(ItemStack, LivingEntity, boolean)}.
     *
     * @param rotation the rotation part of the item's third-person display transform
     */
    public record ItemDisplay(Matrix3f rotation, Vector3f blade, Vector3f edge, Vector3f grip) {}

    private SwingPoses() {}

    /** Maximum downward tilt, in degrees, applied to jab families while the arm is retracted. */
    private static final float RETRACT_DROP_DEG = 50f;

    /** How far the support arm's yaw is offset from the lead arm's, in radians. */
    private static final float SUPPORT_CONVERGE = 0.45f;

    /** Degrees the arm is tilted from the blade toward the edge direction on swept swings. */
    private static final double WRIST_LEAD_DEG = 35;

    /** Where the blade and its edge point on the item icon before the display transform is applied. */
    static final Vector3f ITEM_BLADE = new Vector3f(1, 1, 0).normalize();
    /**
     * ITEM_BLADE and ITEM_EDGE are perpendicular, since their dot product is 0.
     */
    static final Vector3f ITEM_EDGE = new Vector3f(-1, 1, 0).normalize();

    /**
     * An orthonormal frame whose first column is {@code blade} and second the part of
     * {@code edge} perpendicular to it. Both vectors are modified in place.
     * {@code null} when either is degenerate.
     */
    @Nullable
    private static Matrix3f frame(Vector3f blade, Vector3f edge) {
        if (blade.lengthSquared() < 1e-8f) return null;
        blade.normalize();
        // Subtract edge's projection onto blade, which is already unit length, so edge becomes
        // perpendicular to it.
        edge.fma(-blade.dot(edge), blade);
        if (edge.lengthSquared() < 1e-6f) return null;
        edge.normalize();
        // The third column is blade cross edge, giving a right-handed frame with determinant +1,
        // so products of two frames stay rotations.
        return new Matrix3f(blade, edge, new Vector3f(blade).cross(edge));
    }

    /**
     * The lead arm's rotation toward the blade at point {@code t} of a swing of
     * {@code style}. Swept families lean toward the edge direction by
     * {@link #WRIST_LEAD_DEG}; jab families are tilted down while retracted.
     */
    public static Pose leadArm(Moveset.PoseFamily style, SwingStep step, float t,
            float approachPitch, Vector3f bodyRotation) {
        Vec3 blade = bladeDirection(style, step, t, approachPitch);
        if (SwingGeometry.sweeps(style)) {
            Vec3 edge = SwingGeometry.edgeDirection(style, step, canonicalFrame(approachPitch), t);
            double lead = Math.toRadians(WRIST_LEAD_DEG);
            // This tilts the blade 35° toward the edge only when edge is a unit vector
            // perpendicular to blade. The length does not matter because aim normalises.
            blade = blade.scale(Math.cos(lead)).add(edge.scale(Math.sin(lead)));
        } else {
            // Rotate the direction about the x axis; the less the arm is extended, the larger the drop.
            double drop = Math.toRadians(RETRACT_DROP_DEG * (1f - SwingGeometry.extension(t)) / 0.65f);
            blade = new Vec3(
                    blade.x,
                    blade.y * Math.cos(drop) - blade.z * Math.sin(drop),
                    blade.z * Math.cos(drop) + blade.y * Math.sin(drop));
        }
        Vector3f model = toModel(blade, bodyRotation);
        return aim(model.x, model.y, model.z);
    }

    /** The blade direction at point {@code t} of the swing, in model space. */
    public static Vector3f bladeModel(Moveset.PoseFamily style, SwingStep step, float t,
            float approachPitch, Vector3f bodyRotation) {
        return toModel(bladeDirection(style, step, t, approachPitch), bodyRotation);
    }

    /** The blade-edge direction at point {@code t} of the swing, in model space. */
    public static Vector3f edgeModel(Moveset.PoseFamily style, SwingStep step, float t,
            float approachPitch, Vector3f bodyRotation) {
        return toModel(SwingGeometry.edgeDirection(style, step, canonicalFrame(approachPitch), t), bodyRotation);
    }

    /**
     * The extra rotation, as ZYX Euler angles, that carries the held item's blade and
     * edge onto the swing's {@code blade} and {@code edge}, computed in the arm's bone
     * frame. {@code null} when either frame is degenerate.
     */
    @Nullable
    public static Vector3f itemRotation(Vector3f blade, Vector3f edge, Pose arm, ItemDisplay display) {
        // The -90° turn about X and the 180° turn about Y carry the arm's Euler rotation into the
        // bone frame. The matrix is orthonormal, so transformTranspose below applies its inverse
        // and moves the model-space vectors into that frame.
        Matrix3f armFrame = new Matrix3f()
                .rotationZYX(arm.roll(), arm.yaw(), arm.pitch())
                .rotateX(-Mth.HALF_PI)
                .rotateY(Mth.PI);
        Matrix3f target = frame(armFrame.transformTranspose(new Vector3f(blade)),
                armFrame.transformTranspose(new Vector3f(edge)));
        Matrix3f source = frame(new Vector3f(display.blade()), new Vector3f(display.edge()));
        // Because source is orthonormal its transpose is its inverse, so target times
        // source-transposed maps the item's blade and edge onto the swing's. Note that target is
        // overwritten by mul.
        return target != null && source != null
                ? target.mul(source.transpose()).getEulerAnglesZYX(new Vector3f())
                : null;
    }

    /**
     * The third-person display transform of {@code stack} held by {@code holder}, with the
     * blade and edge directions and the grip point it implies. {@code null} for empty
     * stacks, custom-rendered models, or a transform that scales an axis to nothing.
     */
    @Nullable
    public static ItemDisplay itemDisplay(ItemStack stack, LivingEntity holder, boolean leftArm) {
        if (stack.isEmpty()) return null;
        BakedModel model = Minecraft.getInstance().getItemRenderer().getModel(stack, holder.level(), holder, 0);
        if (model == null || model.isCustomRenderer()) return null;

        PoseStack scratch = new PoseStack();
        model.getTransforms()
                .getTransform(leftArm ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)
                .apply(leftArm, scratch);

        Matrix4f m = scratch.last().pose();
        Matrix3f rotation = rotationOf(m);
        if (rotation == null) return null;

        // Undo the GUI transform so the icon-space axes are expressed in model space.
        PoseStack gui = new PoseStack();
        model.getTransforms().getTransform(ItemDisplayContext.GUI).apply(false, gui);
        Matrix3f icon = rotationOf(gui.last().pose());
        // If the GUI transform collapses an axis, fall back to identity rather than rejecting the
        // item.
        Matrix3f iconToModel = icon != null ? icon.transpose() : new Matrix3f();

        Vector3f blade = rotation.transform(iconToModel.transform(new Vector3f(ITEM_BLADE))).normalize();
        Vector3f edge = rotation.transform(iconToModel.transform(new Vector3f(ITEM_EDGE))).normalize();
        // transformPosition includes the display transform's translation as well as its rotation.
        Vector3f grip = m.transformPosition(geometryOffset(model));
        // Remove the component along the blade, keeping only the perpendicular offset.
        grip = new Vector3f(blade).mul(-grip.dot(blade)).add(grip);

        return new ItemDisplay(rotation, blade, edge, grip);
    }

    /** Number of ints per vertex in a baked quad's packed vertex data. */
    private static final int VERTEX_INTS = DefaultVertexFormat.BLOCK.getVertexSize() / 4;

    /** Cached geometry offsets per model. */
    private static final Map<BakedModel, Vector3f> GEOMETRY_OFFSETS = new WeakHashMap<>();

    /**
     * The centre of {@code model}'s quad bounding box relative to the block centre
     * (0.5, 0.5, 0.5), or zero when the model has no quads.
     */
    private static Vector3f geometryOffset(BakedModel model) {
        Vector3f cached = GEOMETRY_OFFSETS.get(model);
        // Copies are returned so callers cannot alter the cached vector.
        if (cached != null) return new Vector3f(cached);

        Vector3f min = new Vector3f(Float.POSITIVE_INFINITY);
        Vector3f max = new Vector3f(Float.NEGATIVE_INFINITY);
        // A fixed seed makes models with random quad choices yield the same quads every time, so
        // the cached offset is repeatable.
        RandomSource random = RandomSource.create(42L);
        List<Direction> faces = new ArrayList<>(Arrays.asList(Direction.values()));
        // The null face adds the quads that are not tied to a culling face. An ArrayList is used
        // because the list from Arrays.asList cannot grow.
        faces.add(null);
        for (Direction face : faces) {
            for (BakedQuad quad : model.getQuads(null, face, random)) {
                int[] data = quad.getVertices();
                // Position is the first three ints of each vertex. The v + 2 bound stops a short
                // trailing vertex from being read past the end.
                for (int v = 0; v + 2 < data.length; v += VERTEX_INTS) {
                    Vector3f point = new Vector3f(
                            Float.intBitsToFloat(data[v]),
                            Float.intBitsToFloat(data[v + 1]),
                            Float.intBitsToFloat(data[v + 2]));
                    min.min(point);
                    max.max(point);
                }
            }
        }
        // min.x exceeds max.x only when no vertex was read. For example, bounds from 0 to 1 give a
        // centre of 0.5 and an offset of 0.
        Vector3f offset = min.x <= max.x
                ? new Vector3f(min).add(max).mul(0.5f).sub(0.5f, 0.5f, 0.5f)
                : new Vector3f();
        GEOMETRY_OFFSETS.put(model, offset);
        return new Vector3f(offset);
    }

    /**
     * The upper 3x3 of {@code m} with each column normalised, removing scale — or
     * {@code null} where a column scales to nothing.
     */
    @Nullable
    private static Matrix3f rotationOf(Matrix4f m) {
        Matrix3f rotation = new Matrix3f();
        m.get3x3(rotation);
        Vector3f column = new Vector3f();
        for (int i = 0; i < 3; i++) {
            rotation.getColumn(i, column);
            // Comparing the squared length with 1e-8 rejects columns shorter than 1e-4.
            // Normalising the surviving columns strips per-axis scale.
            if (column.lengthSquared() < 1e-8f) return null;
            rotation.setColumn(i, column.normalize());
        }
        return rotation;
    }

    /**
     * The translation, in pixels, that keeps the grip point fixed when the item is
     * rotated by {@code r}.
     */
    public static Vector3f gripPivotOffset(Quaternionf r, ItemDisplay item) {
        Vector3f orbit = r.transform(new Vector3f(item.grip()));
        // This is the translation that puts the rotated grip back where it was, scaled by 16
        // pixels per block. For example, grip (0.1, 0, 0) turned 180° about Y gives (3.2, 0, 0).
        return new Vector3f(item.grip()).sub(orbit).mul(16f);
    }

    /** A frame at the origin with zero yaw and the given pitch. */
    private static SwingGeometry.Frame canonicalFrame(float approachPitch) {
        return SwingGeometry.Frame.of(Vec3.ZERO, 0f, approachPitch);
    }

    /** The direction the blade points at point {@code t} of {@code style}. */
    private static Vec3 bladeDirection(Moveset.PoseFamily style, SwingStep step, float t, float approachPitch) {
        return SwingGeometry.bladeDirection(style, step, canonicalFrame(approachPitch), t);
    }

    /** Carry a body-frame direction into the arm's model frame, undoing the body rotation. */
    private static Vector3f toModel(Vec3 dir, Vector3f bodyRotation) {
        Vector3f v = new Vector3f((float) -dir.x, (float) dir.y, (float) -dir.z);
        // A unit quaternion's conjugate is its inverse, so this undoes the Z-then-Y-then-X body
        // rotation. The axis flips on either side convert between body and model axes, so keep
        // them and their order together.
        new Quaternionf().rotateZ(bodyRotation.z).rotateY(bodyRotation.y).rotateX(bodyRotation.x).conjugate().transform(v);
        return new Vector3f(-v.x, -v.y, v.z);
    }

    /** The pitch/yaw that points the arm's length axis along a model-frame vector; roll is zero. */
    private static Pose aim(double x, double y, double z) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-6) return new Pose(0f, 0f, 0f);
        x /= len; y /= len; z /= len;
        // The clamp keeps rounding past ±1 out of acos. y = 1 gives pitch 0 and y = -1 gives -π.
        float pitch = (float) -Math.acos(Mth.clamp(y, -1.0, 1.0));
        // When the arm is nearly vertical, x and z are tiny and atan2 of them is meaningless, so
        // yaw is pinned to 0.
        float yaw = Math.abs(Math.sin(pitch)) < 1e-4 ? 0f : (float) Math.atan2(-x, -z);
        return new Pose(pitch, yaw, 0f);
    }

    /**
     * Derive the support arm from the lead arm: same pitch, yaw offset by
     * {@link #SUPPORT_CONVERGE} toward the lead side, no roll.
     */
    public static Pose supportArm(Pose lead, boolean leadIsRight) {
        return new Pose(lead.pitch(), lead.yaw() + (leadIsRight ? SUPPORT_CONVERGE : -SUPPORT_CONVERGE), 0f);
    }

    /**
     * How far the torso turns with the swing. Jab families turn with extension, signed
     * by the lead hand; swept families follow the blade's bearing.
     */
    public static float torsoYaw(Moveset.PoseFamily style, SwingStep step, float t, float approachPitch, boolean leadIsRight) {
        if (!SwingGeometry.sweeps(style)) {
            // The torso goes from 0.25 at no extension to -0.2 at full extension, mirrored when
            // the left hand leads.
            float yaw = Mth.lerp(SwingGeometry.extension(t), 0.25f, -0.2f);
            return leadIsRight ? yaw : -yaw;
        }
        Vec3 dir = bladeDirection(style, step, t, approachPitch);
        // The forward component is clamped so the angle stays in front of the body.
        return (float) Math.atan2(-dir.x, Math.max(0.001, dir.z)) * 0.3f;
    }

    /** Interpolate each channel toward the swing pose: {@code w=0} gives the vanilla value, {@code w=1} the swing. */
    public static Pose blend(Pose vanilla, Pose swing, float w) {
        // Mth.lerp is not clamped, so a w outside 0..1 extrapolates past either pose.
        return new Pose(
                Mth.lerp(w, vanilla.pitch(), swing.pitch()),
                Mth.lerp(w, vanilla.yaw(), swing.yaw()),
                Mth.lerp(w, vanilla.roll(), swing.roll()));
    }

}
