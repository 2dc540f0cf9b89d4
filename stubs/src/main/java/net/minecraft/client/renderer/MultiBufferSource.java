// Stand-in for Minecraft 1.21.1 (host, not rebuilt): hands out a buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SequencedMap;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) {
        return new BufferSource(buffer, new LinkedHashMap<>());
    }

    /** The batching source: each render type's vertices are kept until its batch ends, then drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        /**
         * Both buffers are ignored and endLastBatch does nothing here; the game writes into the
         * given buffers, and endLastBatch draws the open batch.
         */
        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endLastBatch() {
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(builders.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            BufferBuilder builder = builders.remove(type);
            if (builder != null) RenderSystem.draw(type, builder);
        }
    }
}
