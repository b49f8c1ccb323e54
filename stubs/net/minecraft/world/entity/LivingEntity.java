// Stand-in for Minecraft's LivingEntity (the game is not available here).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
