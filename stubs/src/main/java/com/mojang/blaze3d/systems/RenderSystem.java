// Stand-in for Blaze3D of Minecraft 1.21.1 (host, not rebuilt): GL state calls. There is no GL:
// state calls do nothing, and each draw is recorded for the host to read at the end of the frame.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    /** One draw call: a render type and the vertices it was given. */
    public record Draw(RenderType type, List<BufferBuilder.Vertex> vertices) {
    }

    private static final List<Draw> DRAWS = new ArrayList<>();

    public static void setShaderTexture(int slot, ResourceLocation texture) {
    }

    public static void draw(RenderType type, BufferBuilder buffer) {
        if (!buffer.vertices().isEmpty()) DRAWS.add(new Draw(type, List.copyOf(buffer.vertices())));
    }

    /** Host side: the draws since the last call. */
    public static List<Draw> drainDraws() {
        List<Draw> out = List.copyOf(DRAWS);
        DRAWS.clear();
        return out;
    }
}
