// Stand-in for Minecraft's BarrelBlockEntity (the game is not available here): a 27-slot container at the block.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends BaseContainerBlockEntity {
    public BarrelBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58941_, pos, state, 27);
    }
}
