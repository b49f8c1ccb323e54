// Stand-in for Minecraft's EnchantmentTableBlock (the game is not available here): the block class, so blocks can be told apart by kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class EnchantmentTableBlock extends Block {
    public EnchantmentTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
