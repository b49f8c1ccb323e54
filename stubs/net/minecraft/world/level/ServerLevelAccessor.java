// Stand-in for Minecraft's ServerLevelAccessor (the game is not available here): a level accessor on the server side.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
