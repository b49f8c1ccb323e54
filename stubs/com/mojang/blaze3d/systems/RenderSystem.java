// Stand-in for Minecraft's RenderSystem (the game is not available here): GL state calls are no-ops.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean flag) {}
    public static void setShaderTexture(int unit, int glId) {}
    public static void setShader(Supplier<ShaderInstance> shader) {}
    public static void setShaderColor(float r, float g, float b, float a) {}
}
