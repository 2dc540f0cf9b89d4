// Stand-in for Minecraft 1.21.1 (host, not rebuilt): a model part: cubes, children, pose; drawing emits the cubes' quads as the game does.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = 1.0F;
        yScale = 1.0F;
        zScale = 1.0F;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) cube.compile(poseStack.last(), buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.scale(xScale, yScale, zScale);
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.values().stream().flatMap(ModelPart::getAllParts));
    }

    /** A box of up to six textured faces, laid out on the texture as the game lays them. */
    public static class Cube {
        private final Polygon[] polygons;

        public Cube(int texU, int texV, float originX, float originY, float originZ, float sizeX, float sizeY, float sizeZ,
                float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight, Set<Direction> faces) {
            float x0 = originX - growX, y0 = originY - growY, z0 = originZ - growZ;
            float x1 = originX + sizeX + growX, y1 = originY + sizeY + growY, z1 = originZ + sizeZ + growZ;
            if (mirror) {
                float t = x1;
                x1 = x0;
                x0 = t;
            }
            float[] v1 = {x0, y0, z0}, v2 = {x1, y0, z0}, v3 = {x1, y1, z0}, v4 = {x0, y1, z0};
            float[] v5 = {x0, y0, z1}, v6 = {x1, y0, z1}, v7 = {x1, y1, z1}, v8 = {x0, y1, z1};
            float u0 = texU, u1 = texU + sizeZ, u2 = texU + sizeZ + sizeX, u3 = texU + sizeZ + sizeX + sizeX;
            float u4 = texU + sizeZ + sizeX + sizeZ, u5 = texU + sizeZ + sizeX + sizeZ + sizeX;
            float w0 = texV, w1 = texV + sizeZ, w2 = texV + sizeZ + sizeY;
            polygons = new Polygon[faces.size()];
            int i = 0;
            if (faces.contains(Direction.DOWN)) polygons[i++] = new Polygon(new float[][] {v6, v5, v1, v2}, u1, w0, u2, w1, texWidth, texHeight, mirror, Direction.DOWN);
            if (faces.contains(Direction.UP)) polygons[i++] = new Polygon(new float[][] {v3, v4, v8, v7}, u2, w1, u3, w0, texWidth, texHeight, mirror, Direction.UP);
            if (faces.contains(Direction.WEST)) polygons[i++] = new Polygon(new float[][] {v1, v5, v8, v4}, u0, w1, u1, w2, texWidth, texHeight, mirror, Direction.WEST);
            if (faces.contains(Direction.NORTH)) polygons[i++] = new Polygon(new float[][] {v2, v1, v4, v3}, u1, w1, u2, w2, texWidth, texHeight, mirror, Direction.NORTH);
            if (faces.contains(Direction.EAST)) polygons[i++] = new Polygon(new float[][] {v6, v2, v3, v7}, u2, w1, u4, w2, texWidth, texHeight, mirror, Direction.EAST);
            if (faces.contains(Direction.SOUTH)) polygons[i] = new Polygon(new float[][] {v5, v6, v7, v8}, u4, w1, u5, w2, texWidth, texHeight, mirror, Direction.SOUTH);
        }

        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            Matrix4f matrix = pose.pose();
            Vector3f normal = new Vector3f();
            Vector3f position = new Vector3f();
            for (Polygon polygon : polygons) {
                pose.transformNormal(polygon.normal, normal);
                for (int i = 0; i < 4; i++) {
                    float[] p = polygon.positions[i];
                    matrix.transformPosition(p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F, position);
                    buffer.addVertex(position.x, position.y, position.z, color, polygon.u[i], polygon.v[i], overlay, light,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }

    private static final class Polygon {
        final float[][] positions;
        final float[] u = new float[4];
        final float[] v = new float[4];
        final Vector3f normal;

        Polygon(float[][] positions, float u1, float v1, float u2, float v2, float texWidth, float texHeight, boolean mirror, Direction face) {
            float[] us = {u2, u1, u1, u2}, vs = {v1, v1, v2, v2};
            this.positions = positions.clone();
            for (int i = 0; i < 4; i++) {
                u[i] = us[i] / texWidth;
                v[i] = vs[i] / texHeight;
            }
            if (mirror) {
                for (int i = 0; i < 2; i++) {
                    float[] p = this.positions[i];
                    this.positions[i] = this.positions[3 - i];
                    this.positions[3 - i] = p;
                    float t = u[i];
                    u[i] = u[3 - i];
                    u[3 - i] = t;
                    t = v[i];
                    v[i] = v[3 - i];
                    v[3 - i] = t;
                }
            }
            normal = new Vector3f(face.getStepX(), face.getStepY(), face.getStepZ());
            if (mirror) normal.mul(-1.0F, 1.0F, 1.0F);
        }
    }
}
