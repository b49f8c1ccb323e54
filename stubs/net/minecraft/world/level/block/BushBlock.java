// Stand-in for Minecraft's BushBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BushBlock extends Block {
    public BushBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
