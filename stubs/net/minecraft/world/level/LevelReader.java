// Stand-in for Minecraft's LevelReader (the game is not available here): reads a level's blocks, heights and biomes.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    int m_6924_(Heightmap.Types type, int x, int z);

    BlockPos m_5452_(Heightmap.Types type, BlockPos pos);

    int m_141937_();

    int m_151558_();

    int m_5736_();

    boolean m_5776_();

    Holder<Biome> m_204166_(BlockPos pos);

    boolean m_7232_(int chunkX, int chunkZ);

    boolean m_45527_(BlockPos pos);

}
