// Stand-in for Minecraft's ItemInHandRenderer (the game is not available here): held-item drawing, a no-op.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
