/*
 * Registers four literal commands with no permission requirement, and each one must be run by a
 * player because the source is asked for its player. Reputation, titles and contributions read
 * saved data or LegacyManager and print a chat summary, returning a count as the command result.
 * Claim fly hands the player to ClaimFlightManager's toggle and returns its result.
 */
package me.cysano.nativesandromans.command;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;
import java.util.UUID;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.save.CampaignContributionSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.manager.ClaimFlightManager;
import me.cysano.nativesandromans.manager.LegacyManager;
import me.cysano.nativesandromans.manager.ReputationManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Commands every player may use: /reputation, /titles, /contributions and /claim fly. */
public class PlayerCommands {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("reputation")
                .executes(ctx -> showReputation(ctx.getSource().m_81375_())));
        dispatcher.register(Commands.m_82127_("titles")
                .executes(ctx -> showTitles(ctx.getSource().m_81375_())));
        dispatcher.register(Commands.m_82127_("contributions")
                .executes(ctx -> showContributions(ctx.getSource().m_81375_())));
        dispatcher.register(Commands.m_82127_("claim")
                .then(Commands.m_82127_("fly")
                        .executes(ctx -> ClaimFlightManager.toggle(ctx.getSource().m_81375_()))));
    }

    /** Lists the nations the player has a standing with other than zero. */
    private static int showReputation(ServerPlayer player) {
        ReputationSavedData data = ReputationSavedData.get(player.m_20194_());
        UUID id = player.m_20148_();
        int shown = 0;
        player.m_213846_(Component.m_237113_("Your standing:").m_130940_(ChatFormatting.GOLD));
        // Only playable nations are checked, and a standing of exactly zero is skipped, so a
        // player whose standings are all zero sees only the stranger line.
        for (Nation nation : NationAffiliations.playableNations()) {
            int reputation = data.getReputation(id, nation.getId());
            if (reputation == 0) continue;
            // Each line shows the nation's display name, the number and its standing name;
            // negative standings print red and positive ones grey.
            player.m_213846_(Component.m_237113_("  " + NationAffiliations.displayName(nation.getId()) + ": "
                    + reputation + " (" + ReputationManager.standingName(reputation) + ")")
                    .m_130940_(reputation < 0 ? ChatFormatting.RED : ChatFormatting.GRAY));
            shown++;
        }
        if (shown == 0) {
            player.m_213846_(Component.m_237113_("  You are a stranger to every nation.").m_130940_(ChatFormatting.GRAY));
        }
        // The result counts the listed nations, so standings of 5, 0 and -3 return 2, and 0 means
        // no nation was shown.
        return shown;
    }

    private static int showTitles(ServerPlayer player) {
        List<String> titles = LegacyManager.titles(player);
        player.m_213846_(Component.m_237113_(titles.isEmpty()
                ? "You have earned no distinctions yet."
                : "Your distinctions: " + String.join(", ", titles)).m_130940_(ChatFormatting.GOLD));
        // The result is the number of titles, so it is 0 when the no-distinctions message is
        // shown.
        return titles.size();
    }

    private static int showContributions(ServerPlayer player) {
        // The entry is used without a null check, and its raid, outpost and war counts are printed
        // alongside their total, which is also the command result.
        CampaignContributionSavedData.Entry entry = CampaignContributionSavedData.get(player.m_20194_()).get(player.m_20148_());
        player.m_213846_(Component.m_237113_("Campaign contribution: raids " + entry.raid() + ", outposts "
                + entry.outpost() + ", war " + entry.war() + " (total " + entry.total() + ").").m_130940_(ChatFormatting.GOLD));
        return entry.total();
    }
}
