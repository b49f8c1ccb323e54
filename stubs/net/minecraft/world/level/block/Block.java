// Stand-in for Minecraft's Block (the game is not available here): a block and its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState = new BlockState(this);

    public final BlockState m_49966_() {
        return defaultState;
    }
}
