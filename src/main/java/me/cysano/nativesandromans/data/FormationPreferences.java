/*
 * Keeps each player's default depth for assigned infantry blocks in their persisted data, clamped
 * to 1 through 20 both when stored and when read back.
 */
package me.cysano.nativesandromans.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player default for how deep assigned infantry blocks stand, kept between 1 and 20 ranks.
 */
public final class FormationPreferences {
    private static final String LINE_RANKS = "NativesAndRomansLineRanks";

    public static int getLineRanks(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        // A player with no saved value gets 1 rank. A stored value outside the range, such as 35,
        // is read back as 20.
        return persisted.m_128441_(LINE_RANKS) ? Mth.m_14045_(persisted.m_128451_(LINE_RANKS), 1, 20) : 1;
    }

    public static void setLineRanks(Player player, int value) {
        CompoundTag root = player.getPersistentData();
        CompoundTag persisted = root.m_128469_(Player.PERSISTED_NBT_TAG);
        // Clamping on write as well means a request of 0 or -5 is saved as 1, so stored data stays
        // in range even if the read path changes.
        persisted.m_128405_(LINE_RANKS, Mth.m_14045_(value, 1, 20));
        root.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    private FormationPreferences() {}
}
