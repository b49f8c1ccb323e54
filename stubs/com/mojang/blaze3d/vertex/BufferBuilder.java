// Stand-in for Minecraft's BufferBuilder (the game is not available here): accepts vertices and draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
    }

    public VertexConsumer m_5483_(double x, double y, double z) { return this; }
    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
    public VertexConsumer m_7421_(float u, float v) { return this; }
    public VertexConsumer m_7122_(int u, int v) { return this; }
    public VertexConsumer m_7120_(int u, int v) { return this; }
    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
    public void m_5752_() { }
}
