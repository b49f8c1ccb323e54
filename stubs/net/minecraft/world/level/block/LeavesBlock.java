// Stand-in for Minecraft's LeavesBlock (the game is not available here): leaves that keep their distance to a log and decay when cut off.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LeavesBlock extends Block {
    public static final IntegerProperty f_54418_ = BlockStateProperties.f_61414_;
    public static final BooleanProperty f_54419_ = BlockStateProperties.f_61447_;

    public LeavesBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_54418_, 7).m_61124_(f_54419_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's LeavesBlock also registers a waterlogged property; this stub keeps only the
        // distance and the persistent flag.
        builder.m_61104_(f_54418_, f_54419_);
    }

    @Override
    public boolean m_6724_(BlockState state) {
        return state.m_61143_(f_54418_) == 7 && !state.m_61143_(f_54419_);
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (m_6724_(state)) {
            // Minecraft drops the block's resources before removing decaying leaves; this stub
            // only removes them, so nothing drops.
            level.m_7471_(pos, false);
        }
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        level.m_7731_(pos, updateDistance(state, level, pos), 3);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        int d = distanceAt(neighbor) + 1;
        if (d != 1 || state.m_61143_(f_54418_) != d) level.m_186460_(pos, this, 1);
        return state;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return updateDistance(m_49966_().m_61124_(f_54419_, true), context.m_43725_(), context.m_8083_());
    }

    private static BlockState updateDistance(BlockState state, LevelAccessor level, BlockPos pos) {
        int d = 7;
        for (Direction dir : Direction.values()) {
            d = Math.min(d, distanceAt(level.m_8055_(pos.m_121945_(dir))) + 1);
            if (d == 1) break;
        }
        return state.m_61124_(f_54418_, d);
    }

    private static int distanceAt(BlockState neighbor) {
        if (neighbor.m_204336_(BlockTags.f_13106_)) return 0;
        return neighbor.m_61138_(f_54418_) ? neighbor.m_61143_(f_54418_) : 7;
    }
}
