// Stand-in for Minecraft's StemBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends BushBlock implements BonemealableBlock {
    public StemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
