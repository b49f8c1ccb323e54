// Stand-in for Minecraft's CakeBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CakeBlock extends Block {
    public CakeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
