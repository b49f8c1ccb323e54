// Stand-in for Minecraft's PathComputationType (the game is not available here): the kind of mover a path is for.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}
