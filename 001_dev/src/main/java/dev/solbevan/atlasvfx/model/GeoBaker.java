package dev.solbevan.atlasvfx.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a {@link ModelPart} tree from a parsed {@link GeoModel}.
 *
 * <p>Bedrock puts every pivot in model space, Y up, in pixels. {@code ModelPart} puts every
 * offset relative to its parent, Y down, in pixels. So each bone's offset from its parent is its
 * pivot minus its parent's pivot, with Y measured down from the top of the model rather than up
 * from the feet.
 */
public final class GeoBaker {
    /** Bedrock measures Y from the floor, up. A part measures it from here, down. */
    static final float ORIGIN_HEIGHT = 24.0F;

    private static final Set<Direction> ALL_FACES = EnumSet.allOf(Direction.class);

    private GeoBaker() {
    }

    /** Bakes {@code model}, hanging bones without a known parent under a new root. */
    public static BakedGeo bake(GeoModel model) {
        Map<String, GeoModel.Bone> byName = new LinkedHashMap<>();
        Map<String, List<GeoModel.Bone>> children = new HashMap<>();
        List<GeoModel.Bone> roots = new ArrayList<>();

        // Names are collected in a first pass so a child may be listed before its parent. If two
        // bones share a name, the later one wins here and in the part maps.
        for (GeoModel.Bone bone : model.bones()) {
            byName.put(bone.name(), bone);
        }
        for (GeoModel.Bone bone : model.bones()) {
            // A bone with no parent or an unknown parent becomes a root. Bones on a parent cycle,
            // including a bone that names itself as parent, are never reached and get no part.
            if (bone.parent() != null && byName.containsKey(bone.parent())) {
                children.computeIfAbsent(bone.parent(), ignored -> new ArrayList<>()).add(bone);
            } else {
                roots.add(bone);
            }
        }

        Map<String, ModelPart> parts = new LinkedHashMap<>();
        Map<String, ModelPart> rootChildren = new LinkedHashMap<>();
        for (GeoModel.Bone root : roots) {
            rootChildren.put(root.name(), build(model, root, null, children, parts));
        }
        ModelPart root = new ModelPart(List.of(), rootChildren);
        return new BakedGeo(model, root, parts, GeoRig.of(model));
    }

    private static ModelPart build(
            GeoModel model,
            GeoModel.Bone bone,
            float @Nullable [] parentPivot,
            Map<String, List<GeoModel.Bone>> children,
            Map<String, ModelPart> parts
    ) {
        float[] pivot = bone.pivot();
        List<ModelPart.Cube> cuboids = new ArrayList<>();
        Map<String, ModelPart> childParts = new LinkedHashMap<>();

        int rotated = 0;
        for (GeoModel.Cube cube : bone.cubes()) {
            // A null or all-zero rotation keeps the cube in the bone's own part, boxed against the
            // bone's pivot.
            if (cube.rotation() != null && !zero(cube.rotation())) {
                // A rotated cube gets its own part placed at the cube's pivot, so the rotation
                // turns it about that point.
                float[] cubePivot = cube.pivot() != null ? cube.pivot() : centre(cube);
                ModelPart holder = new ModelPart(cuboids(model, cube, cubePivot), Map.of());
                PartPose pose = transform(cubePivot, pivot, cube.rotation());
                // Both calls are needed: loadPose sets the current pose, and setInitialPose sets
                // what resetPose returns to.
                holder.loadPose(pose);
                holder.setInitialPose(pose);
                // The counter only counts rotated cubes, so holder names run #cube0, #cube1 and so
                // on within each bone.
                childParts.put("#cube" + rotated++, holder);
            } else {
                cuboids.addAll(cuboids(model, cube, pivot));
            }
        }
        for (GeoModel.Bone child : children.getOrDefault(bone.name(), List.of())) {
            // Child offsets are taken from this bone's pivot.
            childParts.put(child.name(), build(model, child, pivot, children, parts));
        }

        ModelPart part = new ModelPart(cuboids, childParts);
        PartPose pose = transform(pivot, parentPivot, bone.rotation());
        part.loadPose(pose);
        part.setInitialPose(pose);
        // Children are built first, so they come before their parent in this map. Cube holders are
        // never added.
        parts.put(bone.name(), part);
        return part;
    }

    /** {@code pivot} moved to be offset from {@code parentPivot}, with Y measured down from the model's top. */
    static PartPose transform(float[] pivot, float @Nullable [] parentPivot, float[] rotationDegrees) {
        // Example: a pivot of (2, 20, 0) under a parent at (0, 24, 0) gives y = 4 - 0 = 4, so the
        // offset is (2, 4, 0). With no parent the offset is taken from (0, 24, 0).
        float x = pivot[0];
        float y = ORIGIN_HEIGHT - pivot[1];
        float z = pivot[2];
        if (parentPivot != null) {
            x -= parentPivot[0];
            y -= ORIGIN_HEIGHT - parentPivot[1];
            z -= parentPivot[2];
        }
        return PartPose.offsetAndRotation(
                x,
                y,
                z,
                rotationDegrees[0] * Mth.DEG_TO_RAD,
                rotationDegrees[1] * Mth.DEG_TO_RAD,
                rotationDegrees[2] * Mth.DEG_TO_RAD
        );
    }

    /**
     * {@code cube}'s box, moved to be offset from {@code pivot} and flipped to Y-down.
     *
     * <p>{@code pivot} is Bedrock's, Y-up; the result is {@code ModelPart}'s, Y-down, which is why
     * the Y of the size is subtracted rather than added.
     */
    static float[] box(GeoModel.Cube cube, float[] pivot) {
        float[] o = cube.origin();
        float[] s = cube.size();
        // Example: pivot Y 24, origin Y 20, size Y 4 gives 0, so the cube's top sits level with
        // the pivot.
        return new float[] {
                o[0] - pivot[0],
                pivot[1] - o[1] - s[1],
                o[2] - pivot[2]
        };
    }

    private static List<ModelPart.Cube> cuboids(GeoModel model, GeoModel.Cube cube, float[] pivot) {
        float[] at = box(cube, pivot);
        float[] s = cube.size();
        float inflate = cube.inflate();
        float width = model.textureWidth();
        float height = model.textureHeight();

        // ModelPart.Cube takes whole-pixel texture offsets, so a fractional size or UV goes
        // through FaceCuboid instead.
        if (cube.boxUv() != null && whole(s) && whole(cube.boxUv())) {
            // Whole-pixel box mapping: ModelPart's own box layout fits it.
            return List.of(new ModelPart.Cube(
                    Math.round(cube.boxUv()[0]),
                    Math.round(cube.boxUv()[1]),
                    at[0], at[1], at[2],
                    s[0], s[1], s[2],
                    inflate, inflate, inflate,
                    cube.mirror(),
                    width, height,
                    ALL_FACES
            ));
        }
        if (cube.boxUv() != null) {
            return List.of(FaceCuboid.of(
                    at[0], at[1], at[2], s[0], s[1], s[2],
                    inflate, cube.mirror(), width, height,
                    boxFaces(cube.boxUv(), s)
            ));
        }

        Map<Direction, GeoModel.FaceUv> byFace = new EnumMap<>(Direction.class);
        for (Map.Entry<GeoModel.Face, GeoModel.FaceUv> entry : cube.faces().entrySet()) {
            byFace.put(direction(entry.getKey()), entry.getValue());
        }
        // A cube with no faces listed draws nothing.
        if (byFace.isEmpty()) {
            return List.of();
        }
        return List.of(FaceCuboid.of(
                at[0], at[1], at[2], s[0], s[1], s[2],
                inflate, cube.mirror(), width, height, byFace
        ));
    }

    /** The {@code ModelPart} direction a Bedrock face name maps to. */
    static Direction direction(GeoModel.Face face) {
        // North and south keep their names, east and west swap, and up and down swap.
        return switch (face) {
            case NORTH -> Direction.NORTH;
            case SOUTH -> Direction.SOUTH;
            case EAST -> Direction.WEST;
            case WEST -> Direction.EAST;
            case UP -> Direction.DOWN;
            case DOWN -> Direction.UP;
        };
    }

    /** The per-face rectangles of a box mapping at {@code uv}, for a box of {@code size} rounded down. */
    static Map<Direction, GeoModel.FaceUv> boxFaces(float[] uv, float[] size) {
        float u = uv[0];
        float v = uv[1];
        float x = (float) Math.floor(size[0]);
        float y = (float) Math.floor(size[1]);
        float z = (float) Math.floor(size[2]);

        Map<Direction, GeoModel.FaceUv> faces = new EnumMap<>(Direction.class);
        // Example: uv (0, 0) and size (4, 2, 3) give east at (0, 3) 3×2, north at (3, 3) 4×2, west
        // at (7, 3), south at (10, 3), and up at (3, 0) 4×3.
        faces.put(direction(GeoModel.Face.EAST), new GeoModel.FaceUv(u, v + z, z, y));
        faces.put(direction(GeoModel.Face.NORTH), new GeoModel.FaceUv(u + z, v + z, x, y));
        faces.put(direction(GeoModel.Face.WEST), new GeoModel.FaceUv(u + z + x, v + z, z, y));
        faces.put(direction(GeoModel.Face.SOUTH), new GeoModel.FaceUv(u + z + x + z, v + z, x, y));
        faces.put(direction(GeoModel.Face.UP), new GeoModel.FaceUv(u + z, v, x, z));
        // The bottom sits beside the top and is read upside down.
        faces.put(direction(GeoModel.Face.DOWN), new GeoModel.FaceUv(u + z + x, v + z, x, -z));
        return faces;
    }

    private static boolean whole(float[] values) {
        for (float value : values) {
            if (value != Math.floor(value)) {
                return false;
            }
        }
        return true;
    }

    private static float[] centre(GeoModel.Cube cube) {
        float[] o = cube.origin();
        float[] s = cube.size();
        return new float[] { o[0] + s[0] * 0.5F, o[1] + s[1] * 0.5F, o[2] + s[2] * 0.5F };
    }

    private static boolean zero(float[] rotation) {
        return rotation[0] == 0.0F && rotation[1] == 0.0F && rotation[2] == 0.0F;
    }
}
