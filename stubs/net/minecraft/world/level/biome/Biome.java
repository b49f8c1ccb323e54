// Stand-in for Minecraft's Biome (the game is not available here): a biome; the flat world is all plains.
package net.minecraft.world.level.biome;

public class Biome {
}
