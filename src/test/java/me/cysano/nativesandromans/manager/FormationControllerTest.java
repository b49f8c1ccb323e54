/*
 * Tests the formation layout service for player-ordered and AI-led groups of recruits by spawning
 * recruits in the server's level, laying them out, and reading back each unit's hold position,
 * facing and formation flags. Rank and file counts come from the number of distinct rounded
 * coordinates across and along the heading. The shape laid out for a group is remembered under its
 * UUID until cleared, and a remembered AI layout is re-packed on the next tick after a unit dies.
 * Other tests cover the bubble command, releasing a group for attack and the managed melee strike.
 */
package me.cysano.nativesandromans.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import host.Runner;
import me.cysano.nativesandromans.data.FormationPreferences;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class FormationControllerTest {
    /**
     * Booted once and shared by every test in the class; each test spawns its units at distinct
     * coordinates.
     */
    private static final Runner host = Runner.boot();

    /**
     * Spawns count recruits in a row along +X from (x, 64, z), one block apart; the owner is set
     * only when one is passed, while the group is set as given, even null.
     */
    private static List<AbstractRecruitEntity> recruits(ServerPlayer owner, UUID group, int count, double x, double z) {
        ServerLevel level = host.server().m_129783_();
        List<AbstractRecruitEntity> units = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(level);
            unit.m_6034_(x + i, 64, z);
            if (owner != null) unit.setOwnerUUID(Optional.of(owner.m_20148_()));
            unit.setGroupUUID(group);
            level.m_7967_(unit);
            units.add(unit);
        }
        return units;
    }

    private static Set<Long> rounded(List<AbstractRecruitEntity> units, boolean alongZ) {
        Set<Long> values = new TreeSet<>();
        for (AbstractRecruitEntity unit : units) {
            // Coordinates are scaled by 10 and rounded, so slots that differ only by
            // floating-point noise count once; e.g. 110.4999 and 110.5001 both give 1105. The
            // set's size is then the number of distinct ranks (along Z) or files (along X).
            values.add(Math.round((alongZ ? unit.getHoldPos().f_82481_ : unit.getHoldPos().f_82479_) * 10));
        }
        return values;
    }

    @Test
    void aPlayersLineOrderFormsRowsOfTheirLineRanksFacingTheirHeading() {
        ServerPlayer player = host.addPlayer("LineOfficer", false);
        // Yaw 0 points the heading along +Z, so ranks differ in Z and files in X.
        player.m_146922_(0.0F);
        FormationPreferences.setLineRanks(player, 2);
        UUID group = UUID.randomUUID();
        List<AbstractRecruitEntity> units = recruits(player, group, 6, 100, 100);

        // Six units at 2 ranks make 2 rows of 3.
        FormationController.layout(FormationController.Shape.LINE, player, units, new Vec3(110.5, 64, 110.5), 1.0, true);

        assertEquals(2, rounded(units, true).size(), "two ranks deep, one behind the other along the heading");
        assertEquals(3, rounded(units, false).size(), "three files wide");
        // The slots are centred on the ordered point: their mean X and mean Z both equal 110.5.
        double meanX = units.stream().mapToDouble(u -> u.getHoldPos().f_82479_).average().orElseThrow();
        double meanZ = units.stream().mapToDouble(u -> u.getHoldPos().f_82481_).average().orElseThrow();
        assertEquals(110.5, meanX, 1e-6);
        assertEquals(110.5, meanZ, 1e-6);
        for (AbstractRecruitEntity unit : units) {
            assertTrue(unit.isInFormation);
            assertTrue(unit.holdFormation);
            // Every unit gets follow state 3 and both formation flags, and its ownerRot matches
            // the player's yaw of 0.
            assertEquals(3, unit.getFollowState());
            assertEquals(0.0F, unit.ownerRot);
            assertEquals(64.0, unit.getHoldPos().f_82480_, "slots stand on the ground");
        }
        assertEquals(FormationController.Shape.LINE, FormationController.getShape(group));
        // A group with no stored shape reads as MARCH.
        assertEquals(FormationController.Shape.MARCH, FormationController.getShape(UUID.randomUUID()));
    }

    @Test
    void shieldBubbleRingsTheOwnedRecruitsAroundThePlayer() {
        ServerPlayer player = host.player();
        Vec3 centre = player.m_20182_();
        // Units start 3 blocks off in X and Z from the player, so their slots must come from the
        // command rather than where they stand.
        List<AbstractRecruitEntity> units = recruits(player, UUID.randomUUID(), 8, centre.f_82479_ + 3, centre.f_82481_ + 3);

        // The command names no player; the ring is checked around the host's own player, who owns
        // these units, and 100 is passed as given.
        host.run("npc formation bubble 100");

        double first = -1;
        for (AbstractRecruitEntity unit : units) {
            Vec3 slot = unit.getHoldPos();
            double radius = Math.hypot(slot.f_82479_ - centre.f_82479_, slot.f_82481_ - centre.f_82481_);
            if (first < 0) first = radius;
            assertEquals(first, radius, 1e-6, "every unit on one ring around the player");
            // Facing outward means yaw = atan2(-dx, dz) in degrees from the centre to the slot: a
            // slot due +X (dx > 0, dz = 0) gives -90, and a slot due +Z gives 0.
            double outward = Math.toDegrees(Math.atan2(-(slot.f_82479_ - centre.f_82479_), slot.f_82481_ - centre.f_82481_));
            assertEquals(outward, unit.ownerRot, 1e-3, "shields face outward");
        }
        assertTrue(first >= 2.0);
    }

    @Test
    void battleCohortsTakeWedgeLineAndVeeShapesAndRepackWhenUnitsDie() {
        List<AbstractRecruitEntity> wedge = recruits(null, null, 6, 200, 200);
        // Six units make a wedge of rows 1, 2 and 3 (1 + 2 + 3 = 6), with the single unit at the
        // front.
        FormationController.layoutAi(FormationController.Shape.TRIANGLE, wedge, new Vec3(200.5, 64, 220.5), 1.0, true, UUID.randomUUID(), 0.0F, 3);
        // heading 0 faces +Z: the point (one unit) is the front row, the widest row is the rear
        double front = wedge.stream().mapToDouble(u -> u.getHoldPos().f_82481_).max().orElseThrow();
        double rear = wedge.stream().mapToDouble(u -> u.getHoldPos().f_82481_).min().orElseThrow();
        assertEquals(1, wedge.stream().filter(u -> u.getHoldPos().f_82481_ == front).count());
        assertEquals(3, wedge.stream().filter(u -> u.getHoldPos().f_82481_ == rear).count());

        List<AbstractRecruitEntity> vee = recruits(null, null, 5, 300, 200);
        // Five units form a vee facing -90, i.e. towards +X.
        FormationController.layoutAi(FormationController.Shape.VEE, vee, new Vec3(300.5, 64, 220.5), 1.0, true, UUID.randomUUID(), -90.0F, 1);
        // heading -90 faces +X: the point is the rearmost (smallest x) and stands in the middle
        AbstractRecruitEntity point = vee.stream().min((a, b) -> Double.compare(a.getHoldPos().f_82479_, b.getHoldPos().f_82479_)).orElseThrow();
        double middleZ = vee.stream().mapToDouble(u -> u.getHoldPos().f_82481_).average().orElseThrow();
        // The point's Z equals the vee's mean Z, so the other four balance around it.
        assertEquals(middleZ, point.getHoldPos().f_82481_, 1e-6);
        assertEquals(-90.0F, point.ownerRot);

        UUID key = UUID.randomUUID();
        List<AbstractRecruitEntity> line = recruits(null, null, 6, 400, 200);
        // The key remembers this layout, so a dead unit triggers a re-pack.
        FormationController.layoutAi(FormationController.Shape.LINE, line, new Vec3(400.5, 64, 220.5), 1.0, true, key, 0.0F, 2);
        assertEquals(2, rounded(line, true).size());
        assertEquals(3, rounded(line, false).size());
        // Removing the first unit leaves 5; after one tick they are laid out again in 2 rows split
        // 3 and 2 on either side of the target's Z of 220.5, in whichever order.
        line.get(0).m_146870_();
        host.tick(1);
        List<AbstractRecruitEntity> alive = line.subList(1, 6);
        assertEquals(Set.of(3, 2), Set.of((int) alive.stream().filter(u -> u.getHoldPos().f_82481_ > 220.5).count(),
                (int) alive.stream().filter(u -> u.getHoldPos().f_82481_ < 220.5).count()), "re-packed into rows of 3 and 2");

        // Once cleared, the key has no layout, so removing a second unit leaves the others' slots
        // as they were.
        FormationController.clearFormation(key);
        Vec3 before = alive.get(0).getHoldPos();
        alive.get(1).m_146870_();
        host.tick(1);
        assertEquals(before, alive.get(0).getHoldPos(), "a cleared formation is no longer re-packed");
        // Clearing a key that was never laid out must not throw.
        FormationController.clearFormation(UUID.randomUUID());
    }

    @Test
    void releasingAGroupForAttackFreesItsUnits() {
        ServerPlayer player = host.addPlayer("Releaser", false);
        UUID group = UUID.randomUUID();
        List<AbstractRecruitEntity> units = recruits(player, group, 3, 500, 500);
        // Three units are laid out in a square and hold it before the release.
        FormationController.layout(FormationController.Shape.SQUARE, player, units, new Vec3(505, 64, 505), 1.0, true);

        // The release takes the server with the group and owner UUIDs, not the unit list.
        FormationController.releaseForAttack(host.server(), group, player.m_20148_());

        for (AbstractRecruitEntity unit : units) {
            assertFalse(unit.isInFormation);
            assertFalse(unit.holdFormation);
        }
    }

    @Test
    void aManagedStrikeNeedsReachAndAnEndedCooldown() {
        // The two recruits spawn one block apart along X (600 and 601), within reach.
        List<AbstractRecruitEntity> pair = recruits(null, null, 2, 600, 600);
        AbstractRecruitEntity attacker = pair.get(0);
        AbstractRecruitEntity target = pair.get(1);
        float health = target.m_21223_();

        // A landed strike lowers the target's health and sets a cooldown above 7, so an immediate
        // second try fails.
        assertTrue(FormationController.tryManagedMeleeAttack(attacker, target));
        assertTrue(target.m_21223_() < health);
        assertTrue(attacker.attackCooldown > 7);
        assertFalse(FormationController.tryManagedMeleeAttack(attacker, target), "still cooling down");

        // With the cooldown cleared, moving the target to x = 610 (10 blocks away) leaves reach as
        // the only reason for failure.
        attacker.attackCooldown = 0;
        target.m_6034_(610, 64, 600);
        assertFalse(FormationController.tryManagedMeleeAttack(attacker, target), "out of reach");
    }
}
