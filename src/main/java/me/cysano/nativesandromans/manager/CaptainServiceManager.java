/*
 * Builds the text a captain NPC gives a player: a status briefing and the reputation still needed
 * for the next hire offer. briefing checks its sources in a fixed priority: an active raid, then
 * an active MapMod war for the player's team, then nearby ready outposts, then market disruption.
 * It returns the first that applies and falls back to a quiet-roads message. nextUnlock reads the
 * offers for the captain's nation and reports the lowest requirement still above the given
 * reputation.
 */
package me.cysano.nativesandromans.manager;

import java.util.Comparator;
import java.util.List;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.data.War;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.MarketSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.server.level.ServerPlayer;

public final class CaptainServiceManager {
   private CaptainServiceManager() {
   }

   public static String briefing(ServerPlayer player, NpcEntity captain) {
      if (RaidManager.hasActiveRaid(player.m_20148_())) {
         return "Threat: raiders are currently attacking your forces.";
      }
      // War status is consulted only when both MapMod managers exist; otherwise the briefing moves
      // straight on to outposts.
      if (Mapmod.getTeamManager() != null && Mapmod.getWarManager() != null) {
         Team team = Mapmod.getTeamManager().getPlayerTeam(player.m_20148_());
         if (team != null) {
            List<War> wars = Mapmod.getWarManager().getActiveWarsForTeam(team.getId());
            if (!wars.isEmpty()) {
               // Only the first active war is named, even if the team has several.
               Team opponent = Mapmod.getTeamManager().getTeam(wars.get(0).getOpponent(team.getId()));
               return "War footing: " + team.getName() + " is fighting " + (opponent == null ? "an enemy warband" : opponent.getName()) + ". Enemy player and owned-unit defeats earn campaign contribution.";
            }
         }
      }
      // Counts outposts in the player's dimension whose state is READY and whose centre lies
      // within 512 blocks of the captain horizontally, comparing squared distance against 512² =
      // 262144 so no square root is needed.
      long ready = OutpostSavedData.get(player.m_20194_()).getOutposts().stream().filter(o -> o.dimension.equals(player.m_9236_().m_46472_().m_135782_()) && o.state == OutpostSavedData.State.READY).filter(o -> {
         double dx = o.centerX() - captain.m_20185_(), dz = o.centerZ() - captain.m_20189_();
         return dx * dx + dz * dz <= 262144.0D;
      }).count();
      // Disruption is looked up even when outposts are found, but the outpost message takes
      // precedence over it.
      boolean shortage = MarketSavedData.get(player.m_20194_()).isDisrupted(captain.getNationId(), player.m_9236_().m_46467_());
      if (ready > 0L) {
         // Pluralises by count; e.g. ready = 1 gives "1 hostile outpost reported nearby" and ready
         // = 3 gives "3 hostile outposts".
         return ready + " hostile outpost" + (ready == 1L ? "" : "s") + " reported nearby. Shift-use the captain for duties.";
      }
      if (shortage) {
         return "The local market is disrupted after recent violence; supplies command higher prices.";
      }
      return "The roads are presently quiet. Patrol, courier and frontier contracts remain available.";
   }

   public static String nextUnlock(NpcEntity captain, int reputation) {
      Nation nation = NationRegistry.get(captain.getNationId());
      if (nation == null) {
         // An unknown nation yields an empty string rather than a message.
         return "";
      }
      // Chooses the offer with the smallest requirement strictly above the reputation; e.g.
      // requirements 0, 50 and 200 with reputation 60 select the 200 offer.
      HireOffer next = HireOffer.forNation(nation).stream().filter(offer -> offer.requiredReputation() > reputation).min(Comparator.comparingInt(HireOffer::requiredReputation)).orElse(null);
      // The subtraction runs before the string concatenation because evaluation goes left to
      // right, so the example above prints "140 reputation until …".
      return next == null ? "All national recruitment services unlocked." : next.requiredReputation() - reputation + " reputation until " + next.displayName() + ".";
   }
}
