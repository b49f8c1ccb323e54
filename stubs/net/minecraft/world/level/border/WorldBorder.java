// Stand-in for Minecraft's WorldBorder (the game is not available here): the square edge of the world, at the game's default size around 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF_SIZE = 5.9999968E7D / 2.0D;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF_SIZE && pos.m_123341_() < HALF_SIZE
            && pos.m_123343_() + 1 > -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
    }
}
