/*
 * Exercises the mod's connected gates, the iron portcullis and the olive sapling at x 8000 to 8024
 * of the shared host's world, each test at its own x. Blocks are placed either through a helper
 * that uses an item on a block face, or by writing states straight into the level. Results are
 * read from ConnectedGateBlock's state properties, collision checks on a walker-sized box, and
 * dropped item entities.
 */
package me.cysano.nativesandromans.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Runner;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.manager.RitualManager;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class GateAndSaplingTest {
    private static final Runner host = Runner.boot();
    /** A block giving a full redstone signal, as a lever switched on would. */
    private static final Block POWER = new Block(BlockBehaviour.Properties.m_284310_()) {
        // Returns 15, the highest redstone level, for every state and side. The portcullis test
        // sets it into the level as its signal source.
        @Override
        public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    };

    /**
     * The stack goes to the main hand and is used on the given face at the block's centre. A block
     * item then places into the neighbour on that face, which is why placements aim at y 63 to
     * fill y 64.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_7179_(player, player.m_284548_(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    @Test
    void aClickOpensAndClosesTheWholeConnectedGateAndAnOpenGateLetsEntitiesThrough() {
        ServerPlayer player = host.addPlayer("Gatekeeper", false);
        ServerLevel level = player.m_284548_();
        // The player is moved with m_6021_ to z 0.5, two blocks from the gates at z 2; the facing
        // check expects them to face NORTH.
        player.m_6021_(8000.5, 64, 0.5);
        ItemStack gates = new ItemStack(ModItems.OAK_GATE.get(), 3);
        // Three uses from one stack of three: gates at x 8000 and 8001 on the ground, and a third
        // on top of the 8001 one. This gives left, right and top, and a count of 0 shows each use
        // placed one.
        use(player, gates, new BlockPos(8000, 63, 2), Direction.UP);
        use(player, gates, new BlockPos(8001, 63, 2), Direction.UP);
        use(player, gates, new BlockPos(8001, 64, 2), Direction.UP);
        assertEquals(0, gates.m_41613_());
        BlockPos left = new BlockPos(8000, 64, 2), right = new BlockPos(8001, 64, 2), top = new BlockPos(8001, 65, 2);
        assertEquals(Direction.NORTH, level.m_8055_(left).m_61143_(ConnectedGateBlock.f_54117_), "facing the player");
        // The left gate must see a neighbour to its right and one up-right, and the top gate one
        // below.
        assertTrue(level.m_8055_(left).m_61143_(ConnectedGateBlock.CONNECT_RIGHT));
        assertTrue(level.m_8055_(left).m_61143_(ConnectedGateBlock.CONNECT_UP_RIGHT));
        assertTrue(level.m_8055_(top).m_61143_(ConnectedGateBlock.CONNECT_DOWN));
        // A box the size of a walker standing inside the left gate's cell; per the messages, false
        // from m_45772_ means the gate blocks it.
        AABB walker = new AABB(8000.2, 64, 2.2, 8000.8, 65.8, 2.8);
        assertFalse(level.m_45772_(walker), "a closed gate blocks the way");

        // An empty-hand click on the right section opens all three, and a click on the left closes
        // all three, so the toggle reaches the whole group from any member.
        use(player, ItemStack.f_41583_, right, Direction.NORTH);
        for (BlockPos pos : new BlockPos[] {left, right, top}) assertTrue(level.m_8055_(pos).m_61143_(ConnectedGateBlock.OPEN));
        assertTrue(level.m_45772_(walker), "an open gate lets one through");
        use(player, ItemStack.f_41583_, left, Direction.NORTH);
        for (BlockPos pos : new BlockPos[] {left, right, top}) assertFalse(level.m_8055_(pos).m_61143_(ConnectedGateBlock.OPEN));

        // Breaking the top section must drop exactly one gate item within a block of it, and the
        // right section's CONNECT_UP must then clear.
        player.f_8941_.m_9280_(top);
        assertEquals(1, level.m_6443_(ItemEntity.class, new AABB(top).m_82400_(1), e -> e.m_32055_().m_150930_(ModItems.OAK_GATE.get())).size(), "the gate's item back");
        assertFalse(level.m_8055_(right).m_61143_(ConnectedGateBlock.CONNECT_UP), "connections follow the neighbours");
    }

    @Test
    void aRedstoneSignalBesideOneSectionOpensThePortcullisUntilItStops() {
        ServerLevel level = host.server().m_129783_();
        BlockState closed = ModBlocks.IRON_PORTCULLIS.get().m_49966_();
        BlockPos a = new BlockPos(8010, 64, 2), b = new BlockPos(8011, 64, 2), source = new BlockPos(8012, 64, 2);
        // Two portcullis sections sit side by side, and the source is placed next to b only. a,
        // which doesn't touch the source, still opens, showing that the group shares the signal.
        level.m_7731_(a, closed, 3);
        level.m_7731_(b, closed, 3);
        level.m_7731_(source, POWER.m_49966_(), 3);
        assertTrue(level.m_8055_(a).m_61143_(ConnectedGateBlock.OPEN), "the group shares the signal");
        assertTrue(level.m_8055_(b).m_61143_(ConnectedGateBlock.POWERED));
        // Replacing the source with f_50016_ removes the signal, and the group must close again.
        level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
        assertFalse(level.m_8055_(a).m_61143_(ConnectedGateBlock.OPEN));

        ServerPlayer player = host.addPlayer("Portcullis breaker", false);
        // a is broken with whatever the player holds, and b with the vanilla item f_42427_.
        // Exactly one drop within 3 blocks, a portcullis, shows that only the f_42427_ break
        // yields the block.
        player.f_8941_.m_9280_(a);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42427_));
        player.f_8941_.m_9280_(b);
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(a).m_82400_(3), e -> true);
        assertEquals(1, drops.size(), "only the pickaxe gets a portcullis back");
        assertTrue(drops.get(0).m_32055_().m_150930_(ModItems.IRON_PORTCULLIS.get()));
    }

    @Test
    void aPlantedOliveSaplingGrowsIntoAnOliveTree() {
        ServerPlayer player = host.addPlayer("Grower", false);
        ServerLevel level = player.m_284548_();
        player.m_6021_(8020.5, 64, 0.5);
        // The sapling item is used on y 63, so the sapling stands at 8020, 64, 6.
        use(player, new ItemStack(ModItems.OLIVE_SAPLING.get()), new BlockPos(8020, 63, 6), Direction.UP);
        BlockPos sapling = new BlockPos(8020, 64, 6);
        assertTrue(level.m_8055_(sapling).m_60713_(ModBlocks.OLIVE_SAPLING.get()));
        // The random block ticks the level gives a sapling (without running the world's clock on for thousands of ticks).
        for (int i = 0; i < 1000 && level.m_8055_(sapling).m_60713_(ModBlocks.OLIVE_SAPLING.get()); i++) {
            // The loop stops as soon as the block is no longer a sapling, after at most 1000
            // ticks, so a tree that grows early isn't ticked again.
            level.m_8055_(sapling).m_222972_(level, sapling, level.f_46441_);
        }
        // The grown tree must have logs at y 64 through 67, and leaves at 8021, 68, 6, one block
        // east on the level above the top log.
        for (int y = 64; y < 68; y++) assertTrue(level.m_8055_(new BlockPos(8020, y, 6)).m_60713_(ModBlocks.OLIVE_LOG.get()));
        assertTrue(level.m_8055_(new BlockPos(8021, 68, 6)).m_60713_(ModBlocks.OLIVE_LEAVES.get()), "a canopy around the top");
        host.tick(10);
        // The box spans x 8016-8024, y 64-70 and z 2-10, four blocks out from the trunk. Each leaf
        // found is counted and given one random tick. The second pass subtracts the leaves still
        // there, so any leaf that vanished leaves the count above 0.
        Iterable<BlockPos> crown = BlockPos.m_121940_(new BlockPos(8016, 64, 2), new BlockPos(8024, 70, 10));
        int leaves = 0;
        for (BlockPos p : crown) {
            if (!level.m_8055_(p).m_60713_(ModBlocks.OLIVE_LEAVES.get())) continue;
            leaves++;
            level.m_8055_(p).m_222972_(level, p, level.f_46441_);
        }
        for (BlockPos p : crown) if (level.m_8055_(p).m_60713_(ModBlocks.OLIVE_LEAVES.get())) leaves--;
        assertEquals(0, leaves, "leaves joined to the olive logs do not decay");
        // Next to the grown tree, starting grove_offering at 8022, 64, 6 must report no failure.
        assertNull(RitualManager.startFailure(player, level, new BlockPos(8022, 64, 6), RitualRegistry.get("grove_offering")));
    }
}
