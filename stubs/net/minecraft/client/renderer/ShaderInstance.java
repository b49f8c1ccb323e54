// Stand-in for Minecraft's ShaderInstance (the game is not available here): a shader handle with nothing behind it.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
