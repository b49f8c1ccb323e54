// Stand-in for Minecraft's MobCategory (the game is not available here): the spawn groups of entity types.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, MISC
}
