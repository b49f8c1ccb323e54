// Stand-in for Minecraft's CartographyTableBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CartographyTableBlock extends Block {
    public CartographyTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
