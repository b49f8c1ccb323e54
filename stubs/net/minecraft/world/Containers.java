// Stand-in for Minecraft's Containers (the game is not available here): dropping items into the world.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** dropContents: every stack of the container spills at the block. */
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_()) m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack);
        }
    }

    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            int size = Math.min(stack.m_41613_(), 10 + level.f_46441_.m_188503_(21));
            ItemStack part = stack.m_41777_();
            part.m_41764_(size);
            stack.m_41774_(size);
            level.m_7967_(new ItemEntity(level, x, y, z, part));
        }
    }
}
