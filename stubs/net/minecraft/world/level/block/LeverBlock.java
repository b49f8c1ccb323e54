// Stand-in for Minecraft's LeverBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class LeverBlock extends Block {
    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
