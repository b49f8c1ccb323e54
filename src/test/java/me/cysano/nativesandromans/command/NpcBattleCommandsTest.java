/*
 * Drives staff /npc commands on the shared server through the Staff helpers and checks both the
 * text each command returns and what it changes: formation depth and the shield bubble, bandit
 * raids and campaigns, test armies, AI duels and settlement controllers. Each test joins its own
 * named player at its own coordinates, which keeps the entities of different tests apart. Time
 * passes by ticking in steps of 20 while collecting what the player is told. fightUntil shortens a
 * fight by having the player strike every enemy sent against them before each step, and tagged
 * finds those enemies through the player id stored in their persistent data.
 */
package me.cysano.nativesandromans.command;

import static me.cysano.nativesandromans.command.Staff.host;
import static me.cysano.nativesandromans.command.Staff.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.save.SettlementSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class NpcBattleCommandsTest {

    /** The living entities with the tag that were sent against the player (battle units and raiders carry the player's id). */
    private static List<LivingEntity> tagged(ServerPlayer player, String tag) {
        List<LivingEntity> found = new ArrayList<>();
        // Only the entities of the level returned by m_129783_ are scanned, so units in any other
        // level are never found.
        host.server().m_129783_().m_8583_().forEach(e -> {
            CompoundTag data = e.getPersistentData();
            // When the data holds the battle owner key that key is read; otherwise the raid key is
            // read. An entity holding neither key fails the containsKey check below and is
            // skipped.
            String key = data.m_128403_("NarBattleTargetOwner") ? "NarBattleTargetOwner" : "NarRaidTarget";
            // Besides the tag and a stored id equal to the player's, the entity must be a
            // LivingEntity that passes m_6084_. That way struck-down units stop counting, and
            // loops that wait for the list to empty can end.
            if (e instanceof LivingEntity living && living.m_6084_() && e.m_19880_().contains(tag)
                    && data.m_128403_(key) && data.m_128342_(key).equals(player.m_20148_())) found.add(living);
        });
        return found;
    }

    /** Whether the text holds one of the endings that an AI duel announces. */
    private static boolean duelEnded(String said) {
        // The three phrases cover mutual destruction, a win by either side and a rout of both
        // armies, so a test can accept whichever ending the duel reaches.
        return said.contains("The AI battle ended in mutual destruction.") || said.contains(" wins the AI battle")
                || said.contains("Both armies rout");
    }

    /** Ticks in steps of 20, the player striking down every living entity with the tag before each step, until the text is said. */
    private static String fightUntil(ServerPlayer player, String tag, String text, int steps) {
        StringBuilder said = new StringBuilder();
        // The text is checked before each step, so the loop stops as soon as the text appears and
        // runs at most steps × 20 ticks; steps 5, for example, allows 100 ticks. The returned text
        // may lack the phrase if it never came, and the callers assert on it.
        for (int i = 0; i < steps && !said.toString().contains(text); i++) {
            // The list is fetched again each step, so units that appeared since the last step are
            // struck too. Each one takes 1000 damage from a source built from the player.
            for (LivingEntity enemy : tagged(player, tag)) enemy.m_6469_(DamageSources.get().m_269075_(player), 1000.0F);
            said.append(Staff.tick(player, 20));
        }
        return said.toString();
    }

    /**
     * Works like fightUntil without the striking: it ticks 20 at a time until the text has been
     * said or the steps run out, and returns everything said along the way.
     */
    private static String tickUntil(ServerPlayer player, String text, int steps) {
        StringBuilder said = new StringBuilder();
        for (int i = 0; i < steps && !said.toString().contains(text); i++) said.append(Staff.tick(player, 20));
        return said.toString();
    }

    @Test
    void lineRanksAreSavedAndTheBubbleFormsOwnTroopsAroundTheOfficer() {
        // The true flag joins the player as staff, whom the /npc tree accepts.
        ServerPlayer officer = Staff.join("I5Tribune", true, 5000, 6200);
        assertTrue(run(officer, "npc formation lineRanks 4").contains("Your line formations will now be 4 rank(s) deep."));
        assertEquals(4, FormationPreferences.getLineRanks(officer));
        // 21 is refused by the argument parser before the command runs, since the depth is bounded
        // at 20.
        assertTrue(run(officer, "npc formation lineRanks 21").contains("Integer must not be more than 20"));
        // This runs before any troops exist, so the bubble has no one to form.
        assertTrue(run(officer, "npc formation bubble").contains("No troops of yours nearby to form a shield bubble."));

        ServerLevel level = officer.m_284548_();
        List<AbstractRecruitEntity> troops = new ArrayList<>();
        // Six recruits owned by the officer stand at x 5010 to 5015 and z 6210, against the
        // officer's 5000 and 6200, which puts each of them about 14 to 18 blocks away.
        for (int i = 0; i < 6; i++) {
            AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(level);
            unit.m_6034_(5010 + i, 64, 6210);
            unit.setOwnerUUID(Optional.of(officer.m_20148_()));
            level.m_7967_(unit);
            troops.add(unit);
        }
        assertTrue(run(officer, "npc formation bubble 80").contains("Shield bubble! 6 troops form up around you, shields outward."));
        for (AbstractRecruitEntity unit : troops) {
            // Each unit must be given a hold position within 8 blocks of where the officer stands.
            assertTrue(unit.getHoldPos() != null && unit.getHoldPos().m_82554_(officer.m_20182_()) < 8.0, "held close around the officer");
        }
    }

    @Test
    void aRaidSpawnsBanditsAroundThePlayerAndBeatingThemPaysTheReward() {
        ServerPlayer player = Staff.join("I5Wayfarer", true, 5000, 6300);
        // Raids are switched off first so that each refusal can be checked, and then switched back
        // on. An explicit raid gets the same refusal whether raids are off or one is already
        // running.
        assertTrue(run(player, "npc raid off").contains("Bandit raids disabled"));
        assertTrue(run(player, "npc raid status").contains("Bandit raids are disabled."));
        assertTrue(run(player, "npc raid european 3").contains("Raids are disabled, or you already have an active raid."));
        assertTrue(run(player, "npc raid on").contains("Bandit raids enabled."));

        assertTrue(run(player, "npc raid european 3").contains("Raid incoming: 3 bandits."));
        assertTrue(run(player, "npc raid").contains("you already have an active raid"));
        // The vanguard gets up to 15 steps, which is 300 ticks, to arrive.
        String said = tickUntil(player, "the vanguard attacks!", 15);
        assertTrue(said.contains("the vanguard attacks!"), said);
        List<LivingEntity> bandits = tagged(player, "nar_bandit");
        // At least one bandit must exist, and every bandit must be within 48 blocks of the player.
        assertTrue(!bandits.isEmpty() && bandits.stream().allMatch(b -> b.m_20270_(player) < 48.0), "bandits around the player");

        // The coin value is read before the fight so that the reward shows up as an increase.
        int coins = RomanCoinItem.getInventoryValue(player);
        said = fightUntil(player, "nar_bandit", "The raiding party is shattered.", 60);
        assertTrue(said.contains("The raiding party is shattered."), said);
        assertTrue(said.contains("Service reward: "), said);
        assertTrue(RomanCoinItem.getInventoryValue(player) > coins);
        // Beating the raid also grants this title.
        assertTrue(run(player, "titles").contains("Defender of the Roads"));
    }

    @Test
    void campaignsAreSwitchedAndAStaffSummonedWarbandGathers() {
        ServerPlayer player = Staff.join("I5Settler", true, 5000, 6400);
        assertTrue(run(player, "npc campaign off").contains("campaigns are now disabled."));
        assertTrue(run(player, "npc campaign status").contains("Rare barbarian base campaigns are disabled. Config chance: "));
        assertTrue(run(player, "npc campaign on").contains("campaigns are now enabled."));
        String said = run(player, "npc campaign start 4");
        assertTrue(said.contains("Scouts report that the Staff-summoned Warband are gathering beyond your settlement."), said);
        assertTrue(said.contains("Started a barbarian campaign against I5Settler."), said);
        // While the campaign's raid runs, a second start is refused with the raid message, so a
        // campaign takes up the player's one active raid.
        assertTrue(run(player, "npc campaign start").contains("A raid is disabled or already active for this player."));
        said = tickUntil(player, "the vanguard attacks!", 15);
        assertTrue(said.contains("the vanguard attacks!"), said);
        said = fightUntil(player, "nar_bandit", "The raiding party is shattered.", 60);
        // A campaign raid that is beaten also reports a campaign contribution.
        assertTrue(said.contains("Campaign contribution: "), said);
    }

    @Test
    void aTestArmyDeploysAdvancesAndIsDefeated() {
        ServerPlayer player = Staff.join("I5Legate", true, 5000, 6500);
        assertTrue(run(player, "npc battle status").contains("No active battle scenario."));
        assertTrue(run(player, "npc battle stop").contains("You have no active battle scenario."));
        // 8 is the smallest army size the parser accepts.
        assertTrue(run(player, "npc battle start 7").contains("Integer must not be less than 8"));
        assertTrue(run(player, "npc battle start 8 dacia").contains("Battle scenario: Dacia army (8) deployed 34 blocks ahead."));
        // Exactly as many tagged units exist as the size that was asked for.
        assertEquals(8, tagged(player, "nar_battle_scenario_unit").size());
        assertTrue(run(player, "npc battle status").contains("Dacia: 8/8 enemies remain; phase: deploying"));
        assertTrue(run(player, "npc battle debug on").contains("Battle debug overlay enabled."));
        // Up to 40 steps, which is 800 ticks, are allowed for both the advance line and the
        // contact line, and both are collected in said.
        String said = tickUntil(player, "Contact!", 40);
        assertTrue(said.contains("The enemy standards dip. Their line advances!"), said);
        assertTrue(said.contains("Contact!"), said);
        // The player kills every unit each step, so 5 steps are enough for the victory line.
        said = fightUntil(player, "nar_battle_scenario_unit", "Victory", 5);
        assertTrue(said.contains("Victory \u2014 the Dacia test army has been defeated."), said);
        assertTrue(run(player, "npc battle debug off").contains("Battle debug overlay disabled."));
    }

    @Test
    void aiDuelsDeployBothArmiesMeetAndEnd() {
        ServerPlayer player = Staff.join("I5Observer", true, 5000, 6600);
        assertTrue(run(player, "npc battle duel 8 dacia maeatae").contains("AI battle deployed: Dacia versus Maeatae (8 per side)."));
        // A duel of 8 per side tags 16 units to the observer.
        assertEquals(16, tagged(player, "nar_battle_scenario_unit").size());
        String said = tickUntil(player, "have made contact", 60);
        assertTrue(said.contains("The two AI battle lines have made contact: "), said);
        assertTrue(run(player, "npc battle status").startsWith("AI Duel: Dacia "));
        // Striking every unit can end the duel in any of the three ways, so duelEnded accepts each
        // of them.
        said = fightUntil(player, "nar_battle_scenario_unit", "AI battle", 5);
        assertTrue(duelEnded(said), said);

        assertTrue(run(player, "npc battle freeduel 8 italia dacia").contains("Free Duel deployed: Italia versus Dacia (8 per side)."));
        assertTrue(run(player, "npc battle cavduel 8 numidia dacia").contains("Cavalry Duel deployed: Numidia versus Dacia (8 per side)."));
        // Starting two duels one after the other leaves only the second one's 16 units, not 32.
        assertEquals(16, tagged(player, "nar_battle_scenario_unit").size(), "a new duel replaces the last");
        assertTrue(run(player, "npc battle stop").contains("Battle scenario cleared."));
        assertEquals(0, tagged(player, "nar_battle_scenario_unit").size());
        run(player, "npc battle cavduel 8 numidia dacia");
        said = "";
        // Waits up to 150 steps, which is 3000 ticks, for the riders to fight on their own, and
        // stops early once no tagged unit is left alive.
        for (int i = 0; i < 150 && !tagged(player, "nar_battle_scenario_unit").isEmpty(); i++) said += Staff.tick(player, 20);
        // Riders can keep out of each other's reach for longer than this wait: once some have fallen, the observer strikes down the rest.
        if (!duelEnded(said)) {
            // Some riders must have fallen without help before the observer steps in, which shows
            // the duel was actually fought.
            assertTrue(tagged(player, "nar_battle_scenario_unit").size() < 16, said);
            said += fightUntil(player, "nar_battle_scenario_unit", "AI battle", 5);
        }
        assertTrue(duelEnded(said), said);
    }

    @Test
    void aSettlementControllerKeepsItsPeopleAndIsSwitchedAndDeleted() {
        ServerPlayer staff = Staff.join("I5Founder", true, 5000, 6700);
        assertTrue(run(staff, "npc settlement create i5_vicus atlantis").contains("Unknown nation: atlantis"));
        // Vicus5 is refused as an id, while i5_vicus is accepted below.
        assertTrue(run(staff, "npc settlement create Vicus5 dacia").contains("Invalid settlement id."));
        // The controller is placed where the staff stands, 5000, 64, 6700, with the radius of 16
        // that was given.
        assertTrue(run(staff, "npc settlement create i5_vicus dacia 16").contains("Created settlement controller i5_vicus for dacia at 5000, 64, 6700 (radius 16)."));
        assertTrue(run(staff, "npc settlement create i5_vicus dacia").contains("Settlement controller already exists: i5_vicus"));
        assertTrue(run(staff, "npc settlement list").contains("i5_vicus \u2014 dacia at 5000, 64, 6700 \u2014 maintaining population"));
        // The search box spans 4980 to 5020 and 6680 to 6720, centred on the controller and wider
        // than its 16-block radius, and covers y 40 to 90.
        AABB area = new AABB(4980, 40, 6680, 5020, 90, 6720);
        // One try every 200 ticks, and a failed try waits 400 more.
        List<NpcEntity> people = List.of();
        // Ten waits of 200 ticks, 2000 ticks in all, leave room for a failed try and its longer
        // wait before a later try succeeds.
        for (int i = 0; i < 10 && people.isEmpty(); i++) {
            host.tick(200);
            // Only NPCs whose nation is dacia and that stand inside the box are counted.
            people = staff.m_284548_().m_6443_(NpcEntity.class, area, npc -> "dacia".equals(npc.getNationId()));
        }
        assertTrue(!people.isEmpty(), "the settlement spawned its people");

        assertTrue(run(staff, "npc settlement off i5_vicus").contains("Settlement controller i5_vicus is now disabled."));
        assertTrue(run(staff, "npc settlement status i5_vicus").contains("i5_vicus: disabled; nation=dacia; region=unmapped; radius=16."));
        assertTrue(run(staff, "npc settlement on i5_vicus").contains("is now enabled."));
        assertTrue(run(staff, "npc settlement delete i5_vicus").contains("Deleted settlement controller i5_vicus."));
        // Deleting removes the saved record, not just the reply's listing.
        assertEquals(null, SettlementSavedData.get(host.server()).get("i5_vicus"));
        assertTrue(run(staff, "npc settlement status i5_vicus").contains("Unknown settlement controller: i5_vicus"));
    }
}
