// Stand-in for the Workers mod's crop work area (the mod is not available here): which grown plants a farmer picks.
package com.talhanation.workers.entities.workarea;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.StemGrownBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CropArea {
    /** Crops at their top age, grown melons and pumpkins, and sweet berries from age 2. */
    public boolean isPickable(BlockState state) {
        Block block = state.m_60734_();
        if (block instanceof SweetBerryBushBlock) return state.m_61143_(SweetBerryBushBlock.f_57244_) >= 2;
        if (block instanceof StemGrownBlock) return true;
        if (!(block instanceof CropBlock)) return false;
        for (Property<?> property : state.m_61147_()) {
            if (property instanceof IntegerProperty age && "age".equals(property.m_61708_())) {
                int max = 0;
                for (int value : age.m_6908_()) max = Math.max(max, value);
                return state.m_61143_(age) >= max;
            }
        }
        return false;
    }
}
