/*
 * Tracks blocked hits per recruit in its persistent tag. Three blocks, each within HIT_WINDOW of
 * the previous one, break the guard: the recruit stops blocking and BROKEN_UNTIL is set, which
 * canRaise checks.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.nbt.CompoundTag;

public final class ShieldFatigueManager {
    private static final String HITS = "NarGuardHits", LAST_HIT = "NarGuardLastHit", BROKEN_UNTIL = "NarGuardBrokenUntil";
    private static final int HIT_WINDOW = 55, BREAK_TICKS = 45;

    private ShieldFatigueManager() {}

    public static void onBlockedHit(AbstractRecruitEntity recruit) {
        long now = recruit.m_9236_().m_46467_();
        CompoundTag data = recruit.getPersistentData();
        // A hit extends the streak only if it comes within 55 of the last one, and otherwise
        // restarts at 1. For example, hits at 100, 140 and 190 give counts 1, 2 and 3, and the
        // guard stays broken until 235.
        int count = now - data.m_128454_(LAST_HIT) <= HIT_WINDOW ? data.m_128451_(HITS) + 1 : 1;
        data.m_128356_(LAST_HIT, now);
        data.m_128405_(HITS, count);
        if (count < 3) return;
        // The streak resets when the guard breaks, so the next break needs three fresh hits.
        data.m_128405_(HITS, 0);
        data.m_128356_(BROKEN_UNTIL, now + BREAK_TICKS);
        recruit.setShouldBlock(false);
        recruit.m_5810_();
        recruit.disableShield();
    }

    public static boolean canRaise(AbstractRecruitEntity recruit) {
        // Returns true once the current time reaches the stored BROKEN_UNTIL.
        return recruit.m_9236_().m_46467_() >= recruit.getPersistentData().m_128454_(BROKEN_UNTIL);
    }
}
