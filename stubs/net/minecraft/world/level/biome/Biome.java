// Stand-in for Minecraft's Biome (the game is not available here): a biome; the flat world is plains unless a biome is filled over an area.
package net.minecraft.world.level.biome;

public class Biome {
}
