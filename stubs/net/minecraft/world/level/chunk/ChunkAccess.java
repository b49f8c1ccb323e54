// Stand-in for Minecraft's ChunkAccess (the game is not available here): a chunk of any generation status.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    public abstract ChunkPos m_7697_();

    public abstract LevelChunkSection[] m_7103_();
}
