// Stand-in for Minecraft's CaveVinesPlantBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class CaveVinesPlantBlock extends Block implements BonemealableBlock {
    public CaveVinesPlantBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
