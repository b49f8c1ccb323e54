/*
 * Applies one reputation change for a player and nation through ReputationSavedData, then tells
 * the player what happened. The delta is measured by reading the value before and after, so
 * whatever the store actually applies is what gets reported and returned. A tier rise from
 * ReputationRules, or a crossing of zero in either direction, adds one standing notice.
 */
package me.cysano.nativesandromans.manager;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;

/** Centralized reputation writes, notifications and standing-tier detection. */
public final class ReputationManager {
    private ReputationManager() {
    }

    public static int change(ServerPlayer player, String nationId, int amount, String reason) {
        // These guards return 0 without loading the saved data.
        if (player == null || nationId == null || nationId.isBlank() || amount == 0) return 0;
        var data = me.cysano.nativesandromans.data.save.ReputationSavedData
                .get(player.m_20194_());
        int before = data.getReputation(player.m_20148_(), nationId);
        data.addReputation(player.m_20148_(), nationId, amount);
        int after = data.getReputation(player.m_20148_(), nationId);
        // Measured, not assumed. If the store keeps less than the requested amount, the smaller
        // figure is shown, and a zero result shows nothing.
        int applied = after - before;
        if (applied == 0) return 0;

        var nation = me.cysano.nativesandromans.data.NationRegistry
                .get(me.cysano.nativesandromans.data.NationAffiliations
                        .canonicalId(nationId));
        // Uses the raw id as the name when the canonical id has no registry entry.
        String name = nation == null ? nationId
                : me.cysano.nativesandromans.data.NationAffiliations
                .displayName(nationId);
        ChatFormatting color = applied > 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
        String detail = reason == null || reason.isBlank() ? "" : " — " + reason;
        // Sent with the second argument true, unlike the standing notices below, which pass false.
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        (applied > 0 ? "+" : "") + applied + " " + name
                                + " reputation" + detail)
                .m_130940_(color), true);

        int oldTier = me.cysano.nativesandromans.data.ReputationRules.tier(before);
        int newTier = me.cysano.nativesandromans.data.ReputationRules.tier(after);
        // The branches are exclusive. A change that both raises the tier and crosses from negative
        // to non-negative shows only the tier message.
        if (newTier > oldTier) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            name + " now regards you as " + standingName(after)
                                    + ". New services may be available.")
                    .m_130940_(ChatFormatting.GOLD), false);
        } else if (before >= 0 && after < 0) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            name + " now considers you hostile. Civilians "
                                    + "and captains can still offer amends duties.")
                    .m_130940_(ChatFormatting.DARK_RED), false);
        } else if (before < 0 && after >= 0) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                            "Your amends with " + name
                                    + " are accepted; ordinary services are available again.")
                    .m_130940_(ChatFormatting.GOLD), false);
        }
        return applied;
    }

    /**
     * Fixed thresholds that do not use ReputationRules: 49 gives Friend, 0 gives Neutral and −1
     * gives Hostile.
     */
    public static String standingName(int reputation) {
        if (reputation >= 100) return "Champion";
        if (reputation >= 50) return "Ally";
        if (reputation >= 20) return "Friend";
        if (reputation >= 0) return "Neutral";
        return "Hostile";
    }
}
