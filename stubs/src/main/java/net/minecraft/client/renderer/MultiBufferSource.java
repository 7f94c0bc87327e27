// Stand-in for Minecraft 1.21.1 net.minecraft.client.renderer.MultiBufferSource (not the real game): hands out one recording VertexConsumer per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new VertexConsumer());
        }

        // Nothing is drawn; the recorded vertices stay readable in buffers.
        public void endBatch(RenderType type) {
        }
    }
}
