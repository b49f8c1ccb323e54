/*
 * Exercises the religion commands: the festival calendar listing and staff clearing of practice
 * cooldowns. The expected calendar text is built from FestivalCalendar and ReligionRegistry for
 * the current day. Cooldowns are seeded straight into ReligionSavedData, so each command's effect
 * can be read back from the same object.
 */
package me.cysano.nativesandromans.command;

import static me.cysano.nativesandromans.command.Staff.host;
import static me.cysano.nativesandromans.command.Staff.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.cysano.nativesandromans.data.FestivalCalendar;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.manager.ReligionManager;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ReligionCommandsTest {

    @Test
    void festivalsListEachFaithsFeastAndTheDaysUntilIt() {
        ServerPlayer player = Staff.join("I5Pilgrim", false, 5000, 5800);
        long day = ReligionManager.currentDay(host.server());
        String said = run(player, "religion festivals");
        assertTrue(said.startsWith("Festival calendar, day " + day + ":"), said);
        int days = FestivalCalendar.daysUntilFestival(day, "roman_cults");
        // Mirrors the command's wording: 0 days reads "today", 1 reads "tomorrow", and 3 reads "in
        // 3 days".
        String when = days == 0 ? "today" : days == 1 ? "tomorrow" : "in " + days + " days";
        assertTrue(said.contains("Roman Cults: " + FestivalCalendar.festivalName("roman_cults") + ", " + when + "."), said);
        // One header line plus one line per registered faith; with 4 faiths the reply has 5 lines.
        assertEquals(ReligionRegistry.getAll().size() + 1, said.lines().count());
    }

    @Test
    void staffClearAPlayersFaithCooldownsAndOthersMayNot() {
        ServerPlayer staff = Staff.join("I5Pontifex", true, 5000, 5800);
        ServerPlayer player = Staff.join("I5Devotee", false, 5000, 5800);
        ReligionSavedData data = ReligionSavedData.get(host.server());
        long day = ReligionManager.currentDay(host.server());
        data.practice(player.m_20148_(), "roman_cults", day, 1);

        // A non-operator gets a result of 0, and the cooldown is still present afterwards.
        assertEquals(0, host.run(player, "religion clearcooldowns I5Devotee"), "staff only");
        assertTrue(data.practicedToday(player.m_20148_(), "roman_cults", day));
        // An unknown faith id is rejected and reported by name.
        assertTrue(run(staff, "religion clearcooldowns I5Devotee atlantean").contains("Unknown religion: atlantean"));
        assertTrue(run(staff, "religion clearcooldowns I5Devotee roman_cults").contains("Cleared I5Devotee's practice cooldown for roman_cults."));
        // Running the same clear twice shows that the first call removes the cooldown and the
        // second finds nothing to clear.
        assertTrue(run(staff, "religion clearcooldowns I5Devotee roman_cults").contains("I5Devotee had no practice cooldown for roman_cults."));

        data.practice(player.m_20148_(), "roman_cults", day, 1);
        // Without a faith argument every cooldown of the player is cleared and counted; only
        // roman_cults was seeded again, so the count is 1.
        assertTrue(run(staff, "religion clearcooldowns I5Devotee").contains("Cleared 1 faith cooldown(s) of I5Devotee."));
    }
}
