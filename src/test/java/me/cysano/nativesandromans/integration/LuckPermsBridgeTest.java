/*
 * Checks that pledging to a nation puts the player in a LuckPerms group named after it, reading
 * groups and parents back from StandInLuckPerms. The second test calls LuckPermsBridge directly. A
 * group that already exists still gets the player as a parent, and a nation name containing spaces
 * is refused before any group changes.
 */
package me.cysano.nativesandromans.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import host.Runner;
import net.luckperms.StandInLuckPerms;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class LuckPermsBridgeTest {
    /**
     * One server runner is booted for the class and shared by both tests, so each test uses its
     * own player names.
     */
    private static final Runner host = Runner.boot();

    @Test
    void aPledgeMakesThePlayerAMemberOfTheNationsGroup() {
        ServerPlayer staff = host.addPlayer("LpStaff", true);
        ServerPlayer pledger = host.addPlayer("LpPledger", false);

        host.run(staff, "npc nationChoice set LpPledger hohokam");

        assertTrue(StandInLuckPerms.groups().contains("hohokam"));
        assertEquals(Set.of("hohokam"), StandInLuckPerms.parentsOf(pledger.m_20148_()));
    }

    @Test
    void aGroupThatExistsIsJoinedAndANameUnfitForACommandRunsNone() {
        ServerPlayer first = host.addPlayer("LpFirst", false);
        ServerPlayer second = host.addPlayer("LpSecond", false);
        assertTrue(LuckPermsBridge.assignNationParent(first, "teotihuacan"));

        // The first call created the group, so on this call the create step fails, yet the parent
        // is still added and true is returned.
        assertTrue(LuckPermsBridge.assignNationParent(second, "teotihuacan"), "creategroup fails, parent add still succeeds");
        assertEquals(Set.of("teotihuacan"), StandInLuckPerms.parentsOf(second.m_20148_()));

        Set<String> before = StandInLuckPerms.groups();
        // A name with spaces is refused with false, and neither the group set nor the player's
        // parents change.
        assertFalse(LuckPermsBridge.assignNationParent(second, "x op LpSecond"));
        assertEquals(before, StandInLuckPerms.groups());
        assertEquals(Set.of("teotihuacan"), StandInLuckPerms.parentsOf(second.m_20148_()));
    }
}
