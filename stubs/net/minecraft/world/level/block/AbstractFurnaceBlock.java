// Stand-in for Minecraft's AbstractFurnaceBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractFurnaceBlock extends Block {
    public AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
