// Stand-in for Forge's BlockSnapshot (Forge is not available here): a block position and the state it held when taken, to restore a cancelled placement.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replaced;

    private BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState replaced) {
        this.level = level;
        this.pos = pos.m_7949_();
        this.replaced = replaced;
    }

    /** Taken before the placement: remembers the state there now. */
    public static BlockSnapshot create(ResourceKey<Level> dim, LevelAccessor level, BlockPos pos) {
        return new BlockSnapshot(level, pos, level.m_8055_(pos));
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getReplacedBlock() {
        return replaced;
    }

    public BlockState getCurrentBlock() {
        return level.m_8055_(pos);
    }

    /** Puts the remembered state back (block update flags 3). */
    public boolean restore() {
        return level.m_7731_(pos, replaced, 3);
    }
}
