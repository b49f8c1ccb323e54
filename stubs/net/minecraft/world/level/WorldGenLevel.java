// Stand-in for Minecraft's WorldGenLevel (the game is not available here): the level features place blocks in.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
