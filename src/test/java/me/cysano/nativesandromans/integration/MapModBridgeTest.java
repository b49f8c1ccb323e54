/*
 * Tests the bridge between nation features and the map mod. It covers staff claims raised by a
 * banner on a command block, nation banners shown on regions, outpost markers, moving a pledger
 * into the nation's team, and the MapModBridge region queries. Changes are checked on the map
 * mod's region, team and marker managers. Syncing is checked through the packets MapModNetworking
 * records per player. One runner serves every test, so each test uses its own far-apart
 * coordinates and names.
 */
package me.cysano.nativesandromans.integration;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.MapMarker;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.network.MapModNetworking;
import me.cysano.mapmod.network.ServerNetworkHandler;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.manager.OutpostManager;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import org.junit.jupiter.api.Test;

class MapModBridgeTest {
    private static final Runner host = Runner.boot();

    /**
     * True when any message the player has received contains the text.
     */
    private static boolean said(ServerPlayer player, String text) {
        return player.receivedMessages().stream().anyMatch(m -> m.getString().contains(text));
    }

    /** The staff member, sneaking, puts a banner on top of a command block. */
    private static void raiseBannerOn(ServerPlayer staff, BlockPos commandBlock) {
        ServerLevel level = staff.m_284548_();
        level.m_7731_(commandBlock, Blocks.f_50272_.m_49966_(), 3);
        ItemStack banner = ModItems.banner("maya");
        staff.m_21008_(InteractionHand.MAIN_HAND, banner);
        // Sneaking is switched on and stays on after the call.
        staff.m_20260_(true);
        staff.f_8941_.m_7179_(staff, level, banner, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(commandBlock), Direction.UP, commandBlock, false));
    }

    /**
     * Walks the recorded packets from newest to oldest and returns the latest one with this id
     * sent to this player, or null if there is none.
     */
    private static MapModNetworking.Sent lastSent(ServerPlayer player, int id) {
        List<MapModNetworking.Sent> sent = MapModNetworking.sent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).player().equals(player.m_20148_()) && sent.get(i).id() == id) return sent.get(i);
        }
        return null;
    }

    /**
     * Creates a region whose display name is its id and adds width chunks in a row along x at one
     * chunk z. For example, (750, 740, 3) covers chunks 750, 751 and 752.
     */
    private static Region region(String id, int fromChunkX, int chunkZ, int width) {
        Mapmod.getRegionManager().createRegion(id, id);
        for (int cx = fromChunkX; cx < fromChunkX + width; cx++) {
            Mapmod.getRegionManager().addChunksToRegion(id, List.of(new int[]{cx, chunkZ}));
        }
        return Mapmod.getRegionManager().getRegion(id);
    }

    @Test
    void aBannerOnACommandBlockClaimsTheStaffsWarbandAHundredBlockSquare() {
        ServerPlayer staff = host.addPlayer("ClaimStaff", true);
        staff.m_6034_(10500.5, 71, 10497.5);
        Team wardens = Mapmod.getTeamManager().createTeam("Claim Wardens", staff.m_20148_());

        // 10500 falls in chunk 656. The square from 10450 to 10550 spans chunks 653 to 659, seven
        // per side, which gives the 49 chunks the message reports.
        raiseBannerOn(staff, new BlockPos(10500, 70, 10500));

        assertTrue(said(staff, "Claimed a 100x100 area (49 chunks) for Claim Wardens."));
        assertTrue(said(staff, "Staff protection banner raised"));
        // The claim id is built from the command block's x and z.
        Region claim = Mapmod.getRegionManager().getRegion("staffclaim_10500_10500");
        assertEquals("Claim Wardens Claim", claim.getDisplayName());
        assertEquals(wardens.getId(), claim.getOwnerTeamId());
        assertTrue(wardens.getOwnedRegions().contains("staffclaim_10500_10500"));
        assertTrue(claim.containsBlock(10450, 10550) && claim.containsBlock(10550, 10450));
        assertNotNull(lastSent(staff, ServerNetworkHandler.REGIONS), "synced to the players");

        // A square centred 20 blocks east of the first would overlap the existing claim, so it is
        // refused and no region is made for it.
        raiseBannerOn(staff, new BlockPos(10520, 70, 10500));
        assertTrue(said(staff, "That area overlaps an existing region."));
        assertNull(Mapmod.getRegionManager().getRegion("staffclaim_10520_10500"));

        // An operator who belongs to no warband gets the warband message instead of a claim.
        ServerPlayer loner = host.addPlayer("ClaimLoner", true);
        raiseBannerOn(loner, new BlockPos(10800, 70, 10800));
        assertTrue(said(loner, "You must be in a warband to claim land."));
    }

    @Test
    void givingARegionANationFliesItsBannerOnTheMapAndRemovingItLowersIt() {
        ServerPlayer staff = host.addPlayer("BannerStaff", true);
        Region vale = region("mmb_vale", 700, 700, 2);

        // Assigning Maya sets the region's banner texture to that nation's banner path and resyncs
        // the regions.
        host.run(staff, "npc setNation mmb_vale maya");
        assertEquals("nativesandromans:textures/entity/banner/banner_maya.png", vale.getBannerTexture());
        assertNotNull(lastSent(staff, ServerNetworkHandler.REGIONS));

        host.run(staff, "npc removeNation mmb_vale");
        assertNull(vale.getBannerTexture());
        assertTrue(said(staff, "Removed nation from region mmb_vale"));
    }

    @Test
    void anOutpostShowsAsAMapIconIsRestoredAtServerStartAndGoesWhenDeleted() {
        ServerPlayer staff = host.addPlayer("OutpostStaff", true);
        // The corners (11500, 64, 11500) and (11510, 67, 11506) put the marker at their midpoint:
        // x = (11500 + 11510) / 2 = 11505 and z = (11500 + 11506) / 2 = 11503.
        host.run(staff, "npc outpost pos1 11500 64 11500");
        host.run(staff, "npc outpost pos2 11510 67 11506");
        host.run(staff, "npc outpost create mmbfort");

        assertTrue(said(staff, "Created independent MapMod outpost icon outpost:mmbfort."));
        MapMarker marker = Mapmod.getMapMarkerManager().get("outpost:mmbfort");
        var outpost = OutpostSavedData.get(host.server()).getOutpost("mmbfort");
        assertEquals(OutpostManager.markerName(outpost) + " Outpost", marker.getName());
        assertEquals("outpost", marker.getType());
        assertEquals(11505, marker.getX());
        assertEquals(11503, marker.getZ());
        assertNotNull(lastSent(staff, ServerNetworkHandler.MARKERS));

        // The marker is deleted straight from the map mod and a server start event is posted
        // again. The marker coming back with the same name shows outposts are re-added at start.
        Mapmod.getMapMarkerManager().remove("outpost:mmbfort");
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server()));
        assertEquals(marker.getName(), Mapmod.getMapMarkerManager().get("outpost:mmbfort").getName());

        host.run(staff, "npc outpost delete mmbfort");
        assertNull(Mapmod.getMapMarkerManager().get("outpost:mmbfort"));
    }

    @Test
    void aPledgeJoinsTheNationsFellowshipAndSyncsItToThePlayer() {
        ServerPlayer staff = host.addPlayer("FellowStaff", true);
        ServerPlayer pledger = host.addPlayer("FellowPledger", false);
        // The pledger leads a one-member team that owns a region, so the pledge must empty and
        // remove that team and free its land.
        Team lone = Mapmod.getTeamManager().createTeam("Lone Band", pledger.m_20148_());
        Region holding = region("mmb_holding", 720, 720, 1);
        holding.setOwnerTeamId(lone.getId());

        host.run(staff, "npc nationChoice set FellowPledger maya");

        Team maya = Mapmod.getTeamManager().getTeamByName("Maya");
        assertTrue(maya.isMember(pledger.m_20148_()));
        assertTrue(said(pledger, "You now stand with the warband of Maya."));
        assertNull(Mapmod.getTeamManager().getTeamByName("Lone Band"), "the one-man band is left empty and gone");
        assertNull(holding.getOwnerTeamId(), "its land is free again");
        // The player info packet starts with a boolean that must be true, followed by the id of
        // the Maya team.
        FriendlyByteBuf info = lastSent(pledger, ServerNetworkHandler.PLAYER_INFO).body();
        assertTrue(info.readBoolean());
        assertEquals(maya.getId(), info.m_130259_());
        assertNotNull(lastSent(pledger, ServerNetworkHandler.TEAMS));
        assertNotNull(lastSent(pledger, ServerNetworkHandler.PLAYER_NAMES));
    }

    @Test
    void regionQueriesReadTheMapModsRegions() {
        region("mmb_isle", 740, 740, 1);
        region("mmb_plain", 750, 740, 3);
        List<String> nation = List.of("mmb_isle", "mmb_plain", "mmb_nowhere");

        // The plain spans blocks 12000 to 12047 in x and 11840 to 11855 in z, so integer division
        // puts its centre at (12023, 11847). It wins over the one-chunk isle as the larger region,
        // and the unknown id does not stop a result.
        assertArrayEquals(new int[]{(750 * 16 + 752 * 16 + 15) / 2, (740 * 16 + 740 * 16 + 15) / 2},
                MapModBridge.findNationRegionCenter(nation), "the centre of the largest region");
        assertNull(MapModBridge.findNationRegionCenter(List.of("mmb_nowhere")));
        // A point 3 blocks into the isle's chunk is inside. Chunk 745 lies between the two regions
        // and is outside.
        assertTrue(MapModBridge.isInsideRegions(nation, 740 * 16 + 3, 740 * 16 + 3));
        assertFalse(MapModBridge.isInsideRegions(nation, 745 * 16, 740 * 16));
        assertTrue(MapModBridge.isRegionValid("mmb_plain"));
        assertFalse(MapModBridge.isRegionValid("mmb_nowhere"));
        // Bounds come back as min x, min z, max x and max z in blocks, with the max edge at the
        // last block of the last chunk.
        assertArrayEquals(new int[]{750 * 16, 740 * 16, 752 * 16 + 15, 740 * 16 + 15}, MapModBridge.getRegionBounds("mmb_plain"));
        assertNull(MapModBridge.getRegionBounds("mmb_nowhere"));
        Set<Integer> chunkXs = MapModBridge.getRegionChunks("mmb_plain").stream().map(c -> c[0]).collect(Collectors.toSet());
        assertEquals(Set.of(750, 751, 752), chunkXs);
        assertEquals("mmb_plain", MapModBridge.getRegionIdAt(751 * 16 + 8, 740 * 16 + 8));
        assertEquals("", MapModBridge.getRegionIdAt(760 * 16, 760 * 16));
    }
}
