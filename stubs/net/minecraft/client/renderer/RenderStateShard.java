// Stand-in for Minecraft's RenderStateShard (the game is not available here): one piece of draw state; drawing is a no-op, so a shard only names what it would set.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /** POSITION_COLOR_SHADER: the shader for untextured, coloured vertices. */
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard();

    public static class ShaderStateShard extends RenderStateShard {
    }
}
