// Stand-in for Minecraft's BasePressurePlateBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BasePressurePlateBlock extends Block {
    public BasePressurePlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
