/*
 * Tests, through AtTheClient's static helpers, that NpcNetworking packets change server state and
 * reach the client copies only when they should. One test stores a commander voice and a line-rank
 * count and expects them back on a later join. One turns battle debug on and off by command and
 * reads ClientBattleDebug. One sends quest, banner and tactical-order packets that must all be
 * refused.
 */
package me.cysano.nativesandromans.network;

import static me.cysano.nativesandromans.gui.AtTheClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.Optional;
import java.util.UUID;

import me.cysano.nativesandromans.client.ClientBattleDebug;
import me.cysano.nativesandromans.client.ClientCommanderVoice;
import me.cysano.nativesandromans.client.ClientFormationPreferences;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.save.QuestSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.manager.QuestManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientSyncTest {
    @AfterEach
    void handBack() {
        leave();
    }

    @Test
    void theVoiceAndLineRanksAPlayerSetAreKeptAndReachTheirClientAtTheNextLogin() {
        ServerPlayer player = join("I8Centurion", 8000, 800);
        NpcNetworking.sendSetCommanderVoice(1);
        NpcNetworking.sendSetLineRanks(25);
        // One host tick lets the server handle both packets before the asserts.
        host.tick(1);
        assertEquals(1, CommanderVoice.get(player));
        // The client sent 25 and 20 is read back, so the server caps the rank count rather than
        // refusing it.
        assertEquals(20, FormationPreferences.getLineRanks(player), "clamped to 20 ranks");
        assertEquals(20, ClientFormationPreferences.getLineRanks(), "the server echoes the stored value");

        host.server().m_6846_().m_11286_(player);
        // The client copies are set to other values (voice 0, ranks 1), so the asserts after the
        // next join pass only if the stored 1 and 20 are sent again.
        ClientCommanderVoice.set(0);
        ClientFormationPreferences.setLineRanks(1);
        join("I8Centurion", 8000, 800);
        assertEquals(1, ClientCommanderVoice.get());
        assertEquals(20, ClientFormationPreferences.getLineRanks());
    }

    @Test
    void battleDebugSendsTheMarkersAndPhaseToTheClientUntilTurnedOff() {
        ServerPlayer player = host.addPlayer("I8Observer", true);
        player.m_6021_(8000, 64, 900);
        sitAt(player);
        host.run(player, "npc battle debug on");
        host.run(player, "npc battle start 8");
        // Twenty ticks after the start give battle debug time to send markers and a phase line.
        host.tick(20);
        assertFalse(ClientBattleDebug.markers().isEmpty());
        assertTrue(ClientBattleDebug.phase().startsWith("Battle debug: "), ClientBattleDebug.phase());

        host.run(player, "npc battle debug off");
        // These run with no tick after debug is turned off, so the client copies must already be
        // cleared when the command returns.
        assertTrue(ClientBattleDebug.markers().isEmpty());
        assertEquals("", ClientBattleDebug.phase());
        host.run(player, "npc battle stop");
    }

    @Test
    void packetsFromTooFarOrWithoutTheRightChangeNothing() {
        ServerPlayer player = join("I8Meddler", 8000, 1000);
        ServerLevel level = player.m_284548_();
        NpcEntity npc = npc(player, "italia", NpcRole.CIVILIAN);
        npc.m_6021_(8020, 64, 1000);
        npc.setHasQuestOffer(true);
        // The NPC stands 20 blocks from the player along x (8020 against 8000), and the quest
        // asked for is the first one it shows the player.
        NpcNetworking.sendQuestAccept(npc.m_19879_(), QuestManager.getVisibleQuests(player, npc).get(0).getId());

        BlockPos pos = player.m_20183_().m_7918_(-2, 0, 0);
        level.m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        NationBannerEntity banner = new NationBannerEntity(level);
        banner.configure("italia", false, Direction.DOWN, UUID.randomUUID());
        banner.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_7967_(banner);
        // This asks to add I8Meddler at whitelist index 1 with BannerPermission.FULL; the asserts
        // check that neither this nor player-specific protection took effect.
        NpcNetworking.sendBannerClaimEdit(banner.m_19879_(), true, false, 5.0F, new String[]{"", "I8Meddler"},
                new int[]{0, BannerPermission.FULL.bitFlag}, 0);

        UUID group = UUID.randomUUID();
        AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        unit.m_6034_(8003, 64, 1003);
        unit.setOwnerUUID(Optional.of(player.m_20148_()));
        unit.setGroupUUID(group);
        level.m_7967_(unit);
        // The order names the player's own block, where no command table was placed.
        NpcNetworking.sendTacticalOrder(player.m_20183_(), group, FormationController.Shape.LINE, 8010, 1010);
        host.tick(1);

        assertEquals(0, QuestSavedData.get(host.server()).getActiveQuestCount(player.m_20148_()), "20 blocks is too far to take a quest");
        assertFalse(banner.isPlayerSpecificProtection(), "only a permitted player edits a banner");
        assertNull(banner.getWhitelistName(1), "the whitelist is untouched");
        assertNull(unit.getHoldPos(), "no command table there, no order");
    }
}
