// Stand-in for Minecraft's LevelChunkSection (the game is not available here): a 16-cubed part of the level, read through the level.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int minX;
    private final int minY;
    private final int minZ;

    public LevelChunkSection(Level level, int minX, int minY, int minZ) {
        this.level = level;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
    }

    public BlockState m_62982_(int x, int y, int z) {
        return level.m_8055_(new BlockPos(minX + x, minY + y, minZ + z));
    }

    /** Whether some block of the section may match: the ground layers it covers and the blocks set in it. */
    public boolean m_63002_(Predicate<BlockState> test) {
        for (int y = 0; y < 16; y++) {
            if (test.test(Level.ground(minY + y))) return true;
        }
        return level.changedBlocksIn(minX, minY, minZ).values().stream().anyMatch(test);
    }

}
