// Stand-in for Minecraft's CaveVinesBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CaveVinesBlock extends Block implements BonemealableBlock {
    public CaveVinesBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
