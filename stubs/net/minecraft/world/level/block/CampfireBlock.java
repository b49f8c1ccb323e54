// Stand-in for Minecraft's CampfireBlock (the game is not available here): a campfire, placed lit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class CampfireBlock extends Block {
    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61443_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only lit here; Minecraft's campfire also has facing, signal fire, waterlogged.
        builder.m_61104_(BlockStateProperties.f_61443_);
    }
}
