/*
 * Grows a small olive tree during world generation in three steps. It first lowers the origin onto
 * its support and requires that support to be in tag f_144274_ or to be block f_50093_. It then
 * checks that the whole volume is replaceable before placing anything, so a failed check returns
 * false and leaves the level untouched. Last it writes the leaf canopy and then the log trunk.
 */
package me.cysano.nativesandromans.world;

import com.mojang.serialization.Codec;

import me.cysano.nativesandromans.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Places a small olive tree built from the mod's own log and leaf blocks. */
public final class OliveTreeFeature extends Feature<NoneFeatureConfiguration> {
    public OliveTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();
        // Lowers the origin one block at a time while the block beneath passes m_60795_, stopping
        // at m_141937_ + 1.
        while (origin.m_123342_() > level.m_141937_() + 1
                && level.m_8055_(origin.m_7495_()).m_60795_()) origin = origin.m_7495_();
        BlockState support = level.m_8055_(origin.m_7495_());
        if (!support.m_204336_(BlockTags.f_144274_) && !support.m_60713_(Blocks.f_50093_)) return false;

        int trunkHeight = 4 + random.m_188503_(2);
        // With origin y 64 and trunkHeight 4, top is 68 and canopyBase is 65 plus m_188503_(2).
        int canopyBase = origin.m_123342_() + trunkHeight - 3 + random.m_188503_(2);
        int top = origin.m_123342_() + trunkHeight;

        // Radius 0 on the origin row, 1 on trunk rows and 3 from canopyBase up to top + 1.
        for (int y = origin.m_123342_(); y <= top + 1; y++) {
            int radius = y == origin.m_123342_() ? 0 : y >= canopyBase ? 3 : 1;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = new BlockPos(origin.m_123341_() + x, y, origin.m_123343_() + z);
                    if (!replaceable(level.m_8055_(pos))) return false;
                }
            }
        }

        BlockState leaves = ModBlocks.OLIVE_LEAVES.get().m_49966_()
                .m_61124_(LeavesBlock.f_54419_, false);
        for (int y = canopyBase; y <= top; y++) {
            // Canopy radius is 1 on the bottom row, 2 on the top row and 3 between.
            int radius = y == top ? 2 : y == canopyBase ? 1 : 3;
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Trims the square's corners: at radius 3, offset (3,3) sums to 6 and is
                    // skipped, while (3,1) sums to 4 and is kept.
                    if (Math.abs(x) + Math.abs(z) > 4) continue;
                    // Leaves on the outer ring are randomly left out.
                    if ((Math.abs(x) >= radius || Math.abs(z) >= radius)
                            && random.m_188503_(3) == 0) continue;
                    BlockPos pos = new BlockPos(origin.m_123341_() + x, y, origin.m_123343_() + z);
                    // The value is the horizontal offset plus the rows above trunkHeight - 1, held
                    // between 1 and 7. For example, x=2, z=1 on the row origin + trunkHeight gives
                    // 3 + 1 = 4.
                    int distance = Math.min(7, Math.abs(x) + Math.abs(z)
                            + Math.max(0, y - (origin.m_123342_() + trunkHeight - 1)));
                    if (replaceable(level.m_8055_(pos))) {
                        m_5974_(level, pos, leaves.m_61124_(LeavesBlock.f_54418_,
                                Math.max(1, distance)));
                    }
                }
            }
        }

        BlockState log = ModBlocks.OLIVE_LOG.get().m_49966_();
        // The trunk is placed last without a replaceable check, so it overwrites the leaves set in
        // the centre column below the top.
        for (int y = 0; y < trunkHeight; y++) m_5974_(level, origin.m_6630_(y), log);
        return true;
    }

    private static boolean replaceable(BlockState state) {
        // A position counts as free if its state passes m_60795_, is in tag f_13035_, or passes
        // m_247087_.
        return state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_247087_();
    }
}
