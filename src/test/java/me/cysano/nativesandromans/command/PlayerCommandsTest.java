/*
 * Drives player-facing chat commands through the shared host in Staff and checks the text they
 * answer with: the reputation listing, earned titles and campaign contributions, and claim flight.
 * Each test logs in its own named player and changes server saved data or map data directly. It
 * then runs the command again and compares the chat lines that Staff.run collected since the
 * command started.
 */
package me.cysano.nativesandromans.command;

import static me.cysano.nativesandromans.command.Staff.host;
import static me.cysano.nativesandromans.command.Staff.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.manager.CampaignContributionManager;
import me.cysano.nativesandromans.manager.LegacyManager;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class PlayerCommandsTest {

    @Test
    void reputationListsEachNationsStandingWithItsName() {
        ServerPlayer player = Staff.join("I5Traveller", false, 5000, 5600);
        // Both "reputation" and "/reputation" are run, so the command is expected to answer with
        // or without the leading slash.
        assertTrue(run(player, "reputation").contains("You are a stranger to every nation."));

        // Standing is written straight into the server's saved data instead of being earned; 55 is
        // expected to read as Ally and -30 as Hostile.
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "dacia", 55);
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "maya", -30);
        String said = run(player, "/reputation");
        assertTrue(said.contains("Dacia: 55 (Ally)"), said);
        assertTrue(said.contains("Maya: -30 (Hostile)"), said);
        // Italia is never set for this player, so the listing only covers nations that have a
        // recorded value.
        assertFalse(said.contains("Italia"), "nations with no standing are left out");
    }

    @Test
    void titlesAndContributionsShowWhatThePlayerEarned() {
        ServerPlayer player = Staff.join("I5Veteran", false, 5000, 5600);
        assertTrue(run(player, "titles").contains("You have earned no distinctions yet."));
        assertTrue(run(player, "contributions").contains("Campaign contribution: raids 0, outposts 0, war 0 (total 0)."));

        // One record under each of two legacy categories is expected to earn the two titles
        // checked below, listed in this order.
        LegacyManager.record(player, LegacyManager.RAIDS);
        LegacyManager.record(player, LegacyManager.OUTPOSTS);
        // A raid victory worth 5 plus one outpost kill should give raids 5, outposts 1, war 0, and
        // total 6 (5 + 1 + 0).
        CampaignContributionManager.recordVictory(player, "raid", 5, "raid victory");
        CampaignContributionManager.recordOutpostKill(player);
        // Reading from index 0 covers every message since the player joined, so the /titles hint
        // must come from one of the record calls above rather than from a command.
        assertTrue(Staff.since(player, 0).contains("Use /titles to review your distinctions."));
        assertTrue(run(player, "titles").contains("Your distinctions: Defender of the Roads, Breaker of Outposts"));
        assertTrue(run(player, "contributions").contains("Campaign contribution: raids 5, outposts 1, war 0 (total 6)."));
    }

    @Test
    void claimFlyTogglesFlightOnlyInsideTheWarbandsOwnClaim() {
        ServerPlayer player = Staff.join("I5Flyer", false, 5000, 5700);
        // The player has no team yet, so the command refuses and the flag checked on the next line
        // stays off.
        assertTrue(run(player, "claim fly").contains("You can only use /claim fly inside your warband's own claim."));
        assertFalse(player.m_150110_().f_35936_);

        Team team = Mapmod.getTeamManager().createTeam("I5 Warband", player.m_20148_());
        Mapmod.getRegionManager().createRegion("i5_claim", "I5 Claim");
        // Chunk coordinates are block coordinates shifted right by 4: 5000 >> 4 = 312 and 5700 >>
        // 4 = 356, the chunk the player stands in.
        Mapmod.getRegionManager().addChunksToRegion("i5_claim", List.of(new int[]{5000 >> 4, 5700 >> 4}));
        // The region only counts as the warband's claim once its owner team id is the id of the
        // team the player created.
        Mapmod.getRegionManager().getRegion("i5_claim").setOwnerTeamId(team.getId());

        assertTrue(run(player, "claim fly").contains("Claim flight enabled."));
        assertTrue(player.m_150110_().f_35936_ && player.m_150110_().f_35935_);
        // Comparing the whole string checks that disabling flight sends exactly one message line.
        assertEquals("Claim flight disabled.\n", run(player, "claim fly"));
        assertFalse(player.m_150110_().f_35936_);
        // A result of 0 is expected for "claim walk", the same result host.run gives for the
        // refused staff-only command in the religion tests.
        assertEquals(0, host.run(player, "claim walk"));
    }
}
