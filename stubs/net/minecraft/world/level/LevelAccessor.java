// Stand-in for Minecraft's LevelAccessor (the game is not available here): reads and writes a level's blocks and schedules block ticks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    boolean m_7471_(BlockPos pos, boolean moving);

    boolean m_7967_(Entity entity);

    void m_186460_(BlockPos pos, Block block, int delay);

    RandomSource m_213780_();

    MinecraftServer m_7654_();
}
