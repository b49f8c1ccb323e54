// Stand-in for Minecraft's AbstractUniform (the game is not available here): a shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    private final float[] values = new float[4];

    public void m_5985_(float x) {
        values[0] = x;
    }

    public void m_5889_(float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public float[] values() {
        return values;
    }
}
