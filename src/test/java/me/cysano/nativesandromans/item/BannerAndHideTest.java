/*
 * Tests hides and nation banners placed as entities. Hides lie on a floor facing the player and
 * break into their item when hit or when their floor goes. Banners stand on floors or hang on
 * walls, and on a command block or gold block they make staff or warband claims. Only permitted
 * players can open the claim editor. The runner is shared by the class, so each test works in its
 * own x range.
 */
package me.cysano.nativesandromans.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.nativesandromans.entity.AnimalHideEntity;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.gui.BannerClaimScreen;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class BannerAndHideTest {
    private static final Runner host = Runner.boot();

    /**
     * Adds a player and moves them to the given x at height 64 and z 0.5.
     */
    private static ServerPlayer player(String name, boolean op, double x) {
        ServerPlayer player = host.addPlayer(name, op);
        player.m_6021_(x, 64, 0.5);
        return player;
    }

    /**
     * Uses the stack against the given face of the block at pos, as a right click on that block
     * would.
     */
    private static void use(ServerPlayer player, ItemStack stack, BlockPos pos, Direction face) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.f_8941_.m_7179_(player, player.m_284548_(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), face, pos, false));
    }

    /**
     * Finds entities of the type within 1.5 blocks of the block's box. It leaves out those
     * carrying the removed flag, the same flag the tests assert once something breaks.
     */
    private static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
        return host.server().m_129783_().m_6443_(type, new AABB(pos).m_82400_(1.5), e -> !e.m_213877_());
    }

    /**
     * True when an item entity near pos holds the item.
     */
    private static boolean dropped(BlockPos pos, Item item) {
        return near(ItemEntity.class, pos).stream().anyMatch(e -> e.m_32055_().m_150930_(item));
    }

    private static String chat(ServerPlayer player) {
        return player.receivedMessages().stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    @Test
    void aHideLaidOnTheFloorFacesThePlayerRefusesOverlapAndBreaksIntoItsItemWhenHit() {
        ServerPlayer player = player("Tanner", false, 11000.5);
        // The player's yaw is set to 90 so the laid hide's rotation can be checked against it.
        player.m_146922_(90.0F);
        ItemStack hides = ModItems.animalHide("bear_hide");
        hides.m_41764_(2);
        BlockPos floor = new BlockPos(11003, 63, 0);
        use(player, hides, floor, Direction.UP);
        List<AnimalHideEntity> laid = near(AnimalHideEntity.class, floor);
        assertEquals(1, laid.size());
        assertEquals(90.0F, laid.get(0).getPeltRotation());
        // A second placement on the same floor is refused, so the stack stays at 1, one less than
        // the two given.
        use(player, hides, floor, Direction.UP);
        assertEquals(1, hides.m_41613_(), "a hide is not laid over another");
        assertEquals("Brown Bear Pelt", hides.m_41786_().getString());

        // Hitting the hide removes it and drops the hide item at the floor.
        player.m_5706_(laid.get(0));
        assertTrue(laid.get(0).m_213877_());
        assertTrue(dropped(floor, hides.m_41720_()));
    }

    @Test
    void aHideWhoseFloorIsGoneBreaks() {
        ServerPlayer player = player("Skinner", false, 11010.5);
        BlockPos floor = new BlockPos(11013, 63, 0);
        use(player, ModItems.animalHide("lion_pelt"), floor, Direction.UP);
        AnimalHideEntity hide = near(AnimalHideEntity.class, floor).get(0);
        // Replaces the floor block, then 20 ticks give the hide time to break now that nothing is
        // under it.
        player.m_284548_().m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
        host.tick(20);
        assertTrue(hide.m_213877_());
        assertTrue(dropped(floor, ModItems.animalHide("lion_pelt").m_41720_()));
    }

    @Test
    void aBannerStandsOnTheFloorHangsOnAWallButNotFromTheCeilingAndSneakUseTakesItDown() {
        ServerPlayer player = player("Standardbearer", false, 11020.5);
        ServerLevel level = player.m_284548_();
        ItemStack banners = ModItems.banner("achaea");
        banners.m_41764_(3);
        BlockPos floor = new BlockPos(11022, 63, 0);
        use(player, banners, floor, Direction.UP);
        // A floor banner stands in the block above the clicked floor, so it is looked for there.
        NationBannerEntity standing = near(NationBannerEntity.class, floor.m_7494_()).get(0);
        assertEquals(2, banners.m_41613_());

        BlockPos wall = new BlockPos(11024, 65, 3);
        level.m_7731_(wall, Blocks.f_50652_.m_49966_(), 3);
        // Hung on the north face of a wall block two blocks above the floor, the banner is found
        // near the block under the wall block, and one more banner is spent.
        use(player, banners, wall, Direction.NORTH);
        assertEquals(1, banners.m_41613_());
        assertEquals(1, near(NationBannerEntity.class, wall.m_7495_()).size());
        use(player, banners, wall, Direction.DOWN);
        assertEquals(1, banners.m_41613_(), "nothing hangs from a ceiling");

        // Sneaking is on only for this use. Taking the standing banner down removes it and drops
        // its item.
        player.m_20260_(true);
        standing.m_6096_(player, InteractionHand.MAIN_HAND);
        player.m_20260_(false);
        assertTrue(standing.m_213877_());
        assertTrue(dropped(floor.m_7494_(), banners.m_41720_()));
    }

    @Test
    void anOperatorsBannerOnACommandBlockMakesAStaffClaim() {
        ServerPlayer op = player("Magistrate", true, 12000.5);
        Mapmod.getTeamManager().createTeam("Curia", op.m_20148_());
        BlockPos commandBlock = new BlockPos(12002, 63, 0);
        op.m_284548_().m_7731_(commandBlock, Blocks.f_50272_.m_49966_(), 3);
        use(op, ModItems.banner("italia"), commandBlock, Direction.UP);
        String chat = chat(op);
        // Only the text around the chunk count is checked, not the count itself.
        assertTrue(chat.contains("Claimed a 100x100 area (") && chat.contains("chunks) for Curia."), chat);
        assertTrue(chat.contains("Staff protection banner raised: 64-block radius."), chat);
        assertEquals(1, near(NationBannerEntity.class, commandBlock.m_7494_()).size());
    }

    @Test
    void aWarbandBannerOnAGoldBlockClaimsItsRadiusAndOpensTheClaimScreenOnlyToThosePermitted() {
        ServerPlayer chief = player("Warchief", false, 12400.5);
        ServerPlayer outsider = player("Outsider", false, 12400.5);
        BlockPos gold = new BlockPos(12402, 63, 0);
        chief.m_284548_().m_7731_(gold, Blocks.f_50074_.m_49966_(), 3);
        // The first use is refused because the chief has no warband yet, and no banner appears.
        use(chief, ModItems.banner("maya"), gold, Direction.UP);
        assertTrue(chat(chief).contains("Create or join a Warband before raising a claim banner"), chat(chief));
        assertTrue(near(NationBannerEntity.class, gold.m_7494_()).isEmpty());

        Mapmod.getTeamManager().createTeam("Jaguars", chief.m_20148_());
        use(chief, ModItems.banner("maya"), gold, Direction.UP);
        // With the Jaguars team, the banner is raised with a 32 block radius in the wilderness.
        assertTrue(chat(chief).contains("Protection banner raised for Jaguars in the wilderness (32 block radius)."), chat(chief));
        NationBannerEntity banner = near(NationBannerEntity.class, gold.m_7494_()).get(0);

        // The client screen is cleared before each interaction, so the check after it sees only
        // what that interaction opened.
        host.client().m_91152_(null);
        banner.m_6096_(chief, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(BannerClaimScreen.class, host.client().f_91080_);
        host.client().m_91152_(null);
        // The outsider is refused on both a plain use and a sneaking use: the banner stays up and
        // no claim screen opens.
        banner.m_6096_(outsider, InteractionHand.MAIN_HAND);
        outsider.m_20260_(true);
        banner.m_6096_(outsider, InteractionHand.MAIN_HAND);
        outsider.m_20260_(false);
        assertTrue(chat(outsider).contains("This banner is protected by Jaguars."), chat(outsider));
        assertFalse(banner.m_213877_(), "an outsider cannot take it down");
        assertFalse(host.client().f_91080_ instanceof BannerClaimScreen);
    }
}
