// Stand-in for Blaze3D of Minecraft 1.21.1 (host, not rebuilt): one consumer writing to two.
package com.mojang.blaze3d.vertex;

public class VertexMultiConsumer {
    public static VertexConsumer create(VertexConsumer first, VertexConsumer second) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                first.addVertex(x, y, z);
                second.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                first.setColor(red, green, blue, alpha);
                second.setColor(red, green, blue, alpha);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                first.setUv(u, v);
                second.setUv(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                first.setUv1(u, v);
                second.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                first.setUv2(u, v);
                second.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                first.setNormal(x, y, z);
                second.setNormal(x, y, z);
                return this;
            }
        };
    }
}
