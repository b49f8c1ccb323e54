// Stand-in for Minecraft's OverlayTexture (the game is not available here): packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int f_118083_ = 10 << 16;
}
