// Stand-in for Minecraft's Enemy (the game is not available here): marks hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
