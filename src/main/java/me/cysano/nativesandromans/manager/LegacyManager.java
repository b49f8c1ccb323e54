/*
 * Keeps a per-player count for each deed in saved data and awards a title when a count reaches a
 * fixed milestone. award changes saved data and messages the player only when the title is new.
 */
package me.cysano.nativesandromans.manager;

import java.util.List;

import me.cysano.nativesandromans.data.save.LegacySavedData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LegacyManager {
    public static final String DUTIES = "duties";
    public static final String RAIDS = "raids";
    public static final String OUTPOSTS = "outposts";
    public static final String CAMPAIGNS = "campaigns";
    public static final String TRADE = "trade";

    private LegacyManager() {}

    /**
     * The milestones test for exact values of the count returned by increment, so each title is
     * tried once. A deed that matches none of the constants is still counted but earns nothing.
     */
    public static void record(ServerPlayer player, String deed) {
        LegacySavedData data = LegacySavedData.get(player.m_20194_());
        int count = data.increment(player.m_20148_(), deed);
        if (DUTIES.equals(deed)) {
            if (count == 1) award(player, "Provincial Volunteer");
            if (count == 10) award(player, "Trusted Servant");
            if (count == 25) award(player, "Veteran of the Frontier");
        } else if (RAIDS.equals(deed) && count == 1) {
            award(player, "Defender of the Roads");
        } else if (OUTPOSTS.equals(deed) && count == 1) {
            award(player, "Breaker of Outposts");
        } else if (CAMPAIGNS.equals(deed) && count == 1) {
            award(player, "Shield of the Settlement");
        } else if (TRADE.equals(deed) && count == 20) {
            award(player, "Friend of the Market");
        }
    }

    public static void award(ServerPlayer player, String title) {
        // When the saved data reports the title was not added, the method returns early and no
        // message is sent.
        if (!LegacySavedData.get(player.m_20194_()).award(player.m_20148_(), title)) return;
        player.m_5661_(Component.m_237113_("Title earned: " + title)
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237113_("Use /titles to review your distinctions.")
                .m_130940_(ChatFormatting.YELLOW), false);
    }

    public static List<String> titles(ServerPlayer player) {
        return LegacySavedData.get(player.m_20194_()).titles(player.m_20148_());
    }
}
