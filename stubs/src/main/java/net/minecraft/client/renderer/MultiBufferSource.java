// Stand-in for the game's MultiBufferSource (not available here): only what this project calls.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    /**
     * Batches vertices per render type until the batch is ended. Nothing is drawn: a buffer counts
     * the vertices it was given, and ending a batch drops them.
     */
    public static class BufferSource implements MultiBufferSource {
        private final Map<RenderType, CountingBuffer> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new CountingBuffer());
        }

        /** endBatch: ends every open batch. */
        public void m_109911_() {
            buffers.clear();
        }

        /** endBatch of one render type. */
        public void m_109912_(RenderType type) {
            buffers.remove(type);
        }

    }

    /** A vertex buffer that transforms positions and counts finished vertices. */
    final class CountingBuffer implements VertexConsumer {
        private final Vector3f position = new Vector3f();
        private final Vector3f normal = new Vector3f();
        private int vertices;

        @Override
        public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
            pose.transformPosition(x, y, z, position);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer m_86008_(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer m_85969_(int light) {
            return this;
        }

        @Override
        public VertexConsumer m_252939_(Matrix3f matrix, float x, float y, float z) {
            matrix.transform(x, y, z, normal);
            return this;
        }

        @Override
        public void m_5752_() {
            vertices++;
        }
    }
}
