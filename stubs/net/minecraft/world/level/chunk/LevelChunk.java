// Stand-in for Minecraft's LevelChunk (the game is not available here): a 16x16 column of the flat level, seen as sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public ChunkPos m_7697_() {
        return pos;
    }

    public int m_151559_() {
        return (level.m_151558_() - level.m_141937_()) >> 4;
    }

    public int m_151568_(int sectionIndex) {
        return (level.m_141937_() >> 4) + sectionIndex;
    }

    @Override
    public LevelChunkSection[] m_7103_() {
        LevelChunkSection[] sections = new LevelChunkSection[m_151559_()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(level, pos.m_45604_(), m_151568_(i) << 4, pos.m_45605_());
        }
        return sections;
    }
}
