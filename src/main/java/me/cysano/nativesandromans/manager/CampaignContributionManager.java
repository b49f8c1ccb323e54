/*
 * Awards campaign contribution points to players in named tracks and grants nation reputation for
 * killing enemy-nation NPCs in war. Each public recorder chooses a track and an amount and passes
 * them to record. record adds the points to the server's saved data, tells the player the new
 * track and total values, and grants a legacy once the total reaches 100. War kills count only
 * when the victim's responsible player is in a different MapMod team that is actively at war with
 * the killer's team.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.Locale;
import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.data.War;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.manager.WarManager;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.save.CampaignContributionSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class CampaignContributionManager {
    private CampaignContributionManager() {}

    public static void recordRaidKill(ServerPlayer player, boolean campaignObjective) {
        // A campaign-objective kill is worth 2 points instead of 1.
        record(
                player,
                "raid",
                campaignObjective ? 2 : 1,
                campaignObjective ? "barbarian campaign" : "raid");
    }

    public static void recordOutpostKill(ServerPlayer player) {
        record(player, "outpost", 1, "outpost assault");
    }

    public static void recordVictory(
            ServerPlayer player, String track, int points, String source) {
        record(player, track, points, source);
    }

    public static void recordMapModWarKill(ServerPlayer player, Entity victimEntity) {
        final TeamManager teams = Mapmod.getTeamManager();
        final WarManager wars = Mapmod.getWarManager();
        if (teams == null || wars == null) {
            return;
        }
        final UUID killerTeam = teams.getPlayerTeamId(player.m_20148_());
        // Killing a hired NPC or an owned recruit counts against its owner, so it counts as a kill
        // in the war with the owner's team.
        final UUID victimPlayer = responsiblePlayer(victimEntity);
        // Kills of unowned mobs, self-kills and killers without a team give nothing.
        if (killerTeam == null
                || victimPlayer == null
                || victimPlayer.equals(player.m_20148_())) {
            return;
        }
        final UUID victimTeam = teams.getPlayerTeamId(victimPlayer);
        if (victimTeam == null || killerTeam.equals(victimTeam)) {
            return;
        }
        final War war = wars.getWarBetween(killerTeam, victimTeam);
        // Only an active war gives the 3-point war credit.
        if (war != null && war.isActive()) {
            final Team enemy = teams.getTeam(victimTeam);
            record(player, "war", 3, "war against "
                    + (enemy == null ? "an enemy warband" : enemy.getName()));
        }
    }

    public static void recordEnemyNationNpcReputation(
            ServerPlayer player, NpcEntity victim) {
        // Bandits never change reputation, even though they carry a nation id.
        if (player == null || victim == null || victim.isBandit()) {
            return;
        }
        final String enemyNationId = NationAffiliations.canonicalId(victim.getNationId());
        if (enemyNationId == null || enemyNationId.isBlank()) {
            return;
        }
        final TeamManager teams = Mapmod.getTeamManager();
        final WarManager wars = Mapmod.getWarManager();
        if (teams == null || wars == null) {
            return;
        }
        final UUID playerTeamId = teams.getPlayerTeamId(player.m_20148_());
        if (playerTeamId == null) {
            return;
        }
        // The enemy fellowship is looked up by the nation's display name, so the victim's nation
        // must have a team of that name at war with the player's team.
        final Team enemyFellowship =
                teams.getTeamByName(NationAffiliations.displayName(enemyNationId));
        if (enemyFellowship == null
                || playerTeamId.equals(enemyFellowship.getId())
                || !wars.areAtWar(playerTeamId, enemyFellowship.getId())) {
            return;
        }
        final PlayerNationSavedData nations = PlayerNationSavedData.get(player.m_20194_());
        final String playerNation = nations.getNation(player.m_20148_());
        // Reputation goes to the player's own nation and needs a nation different from the
        // victim's.
        if (playerNation == null
                || NationAffiliations.sameNation(playerNation, enemyNationId)) {
            return;
        }
        ReputationManager.change(
                player,
                playerNation,
                1,
                "defeated an enemy "
                        + victim.getRole().getDisplayName().toLowerCase(Locale.ROOT)
                        + " during active war");
    }

    private static UUID responsiblePlayer(Entity entity) {
        // Returns null for any other entity, or for a hired or owned unit with no current owner.
        if (entity instanceof ServerPlayer victimPlayer) {
            return victimPlayer.m_20148_();
        }
        if (entity instanceof NpcEntity npc && npc.isHired()) {
            final Player owner = npc.getHiringPlayer();
            return owner == null ? null : owner.m_20148_();
        }
        if (entity instanceof AbstractRecruitEntity recruit && recruit.getIsOwned()) {
            final Player owner = recruit.getOwner();
            return owner == null ? null : owner.m_20148_();
        }
        return null;
    }

    private static void record(ServerPlayer player, String track, int amount, String source) {
        // A null player or an amount of 0 or less records nothing and sends no message.
        if (player == null || amount <= 0) {
            return;
        }
        final CampaignContributionSavedData data =
                CampaignContributionSavedData.get(player.m_20194_());
        final CampaignContributionSavedData.Entry before = data.get(player.m_20148_());
        final int trackBefore = trackValue(before, track);
        final int total = data.add(player.m_20148_(), track, amount);
        // The track value is computed from the earlier reading plus the amount. A custom track
        // from recordVictory reads 0 before, so only the amount is shown. For example, raid 4 plus
        // 2 shows "6 in this service".
        final int trackAfter = trackBefore + amount;
        player.m_5661_(Component.m_237113_("Contribution +" + amount + " (" + source
                        + ") - " + trackAfter + " in this service, " + total + " total")
                .m_130940_(ChatFormatting.AQUA), true);
        // The award is attempted on every record call once the total is at least 100, not only
        // when the total first crosses 100.
        if (total >= 100) {
            LegacyManager.award(player, "Campaign Veteran");
        }
    }

    private static int trackValue(CampaignContributionSavedData.Entry entry, String track) {
        // Only "raid", "outpost" and "war" map to stored fields; any other track reads as 0.
        return switch (track) {
            case "raid" -> entry.raid();
            case "outpost" -> entry.outpost();
            case "war" -> entry.war();
            default -> 0;
        };
    }
}
