// Stand-in for Minecraft's Level (the game is not available here).
package net.minecraft.world.level;

public abstract class Level {
}
