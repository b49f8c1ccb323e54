// Stand-in for Minecraft's MultiBufferSource (the game is not available here): hands out vertex sinks per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** A source whose buffers accept vertices; ending a batch draws nothing. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return VertexConsumer.NO_OP;
        }

        public void m_109912_(RenderType type) {
        }
    }
}
