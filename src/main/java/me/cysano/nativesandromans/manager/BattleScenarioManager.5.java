package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class BattleScenarioManager {

    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }

    private enum CombatDoctrine {
        PRESS_CENTER,
        SURGE,
        ENVELOP_LEFT,
        ENVELOP_RIGHT,
        ENCIRCLE_REAR,
        ROTATE_FRONT,
        HUNT_RANGED
    }

    private enum FreeManeuver {
        DOUBLE_ENVELOPMENT,
        DEEP_BREAKTHROUGH,
        OBLIQUE_LEFT,
        OBLIQUE_RIGHT,
        REFUSED_LEFT,
        REFUSED_RIGHT,
        FEIGNED_RETREAT,
        DEFENSIVE_CRESCENT
    }

    private record ForceAnalysis(
        Vec3 center, Vec3 forward, Vec3 right, double width, double depth,
        int leftCount, int rightCount, double gapOffset, EnemyShape shape) {}

    private static final class Cohort {
        final UUID formationKey = UUID.randomUUID();
        final List<AbstractRecruitEntity> units = new ArrayList<>();
        Vec3 deploymentCenter;
        Vec3 lastDestination;
        float lastHeading;
        FormationController.Shape lastShape;
        int lastOrderTick = Integer.MIN_VALUE;
        int lastAliveCount;
        final Set<Integer> advancedSections = new HashSet<>();
        boolean dynamicReleased;
    }

    /**
     * Each living, non-routed archer holds its position. It shoots only while the volley window is
     * open and a target with a clear shot exists. In the 58-tick cycle, ticks 0 to 49 shoot and
     * ticks 50 to 57 pause.
     */
    private static void commandDynamicArchers(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        Cohort archers = scenario.cohorts.get(CohortType.ARCHERS);
        if (archers.units.isEmpty()) return;
        // Volleys are loosed for 50 of every 58 ticks.
        boolean volleyActive = scenario.ticks % 58 < 50;
        List<AbstractRecruitEntity> friendlies = allUnits(scenario);
        for (AbstractRecruitEntity archer : archers.units) {
            if (!archer.m_6084_() || scenario.routed.contains(archer.m_20148_())) continue;
            ensureBattleArrows(archer);
            AbstractRecruitEntity nearestTarget = null;
            double nearestDistance = Double.MAX_VALUE;
            for (AbstractRecruitEntity enemy : enemies) {
                double distance = archer.m_20280_(enemy);
                // The clear-shot test runs last, so it is only evaluated for living enemies closer
                // than the best found so far.
                if (enemy.m_6084_() && distance < nearestDistance && battlefieldArrowShot(archer, enemy, friendlies)) {
                    nearestTarget = enemy;
                    nearestDistance = distance;
                }
            }
            boolean volley = volleyActive && nearestTarget != null;
            // Archers hold their position and only shoot at the nearest enemy with a clear shot.
            archer.setAggroState(2);
            archer.setShouldHoldPos(true);
            archer.setShouldMovePos(false);
            archer.setShouldFollow(false);
            // Outside the volley window, or with no clear target, ranged fire is switched off and
            // the target is cleared.
            archer.setShouldRanged(volley);
            archer.m_6710_(volley ? nearestTarget : null);
            if (volley) {
                // Stop moving and face the target while shooting.
                archer.m_21573_().m_26573_();
                archer.m_21563_().m_24960_(nearestTarget, 30f, 30f);
            }
        }
    }

    private static void meleeJockey(Scenario scenario, AbstractRecruitEntity unit, LivingEntity target, double distSq) {
        unit.m_21563_().m_24960_(target, 30f, 30f);
        FormationController.tryManagedMeleeAttack(unit, target);
        // The phase moves one step every 4 ticks and wraps at 12, so each unit repeats a 48-tick
        // rhythm: it presses at phase 0, sidesteps at 3 and 7, and backs off at 10. With a hash of
        // 5 at tick 28, 5 + 7 = 12 gives phase 0. floorMod keeps the phase in 0..11 even when the
        // hash is negative.
        int h = unit.m_20148_().hashCode();
        // Each unit cycles through its own movement rhythm, offset by its UUID.
        int phase = Math.floorMod(h + scenario.ticks / 4, 12);
        // Pressing in only happens beyond 2 blocks (distSq above 4.0). Closer units still get the
        // attack call above but do not close further.
        if (phase == 0 && distSq > 4.0) {
            // Press in on the target.
            battleMover(unit).m_21573_().m_5624_(target, 1.05);
        } else if (phase == 3 || phase == 7) {
            // Sidestep around the target.
            Vec3 toTarget = target.m_20182_().m_82546_(unit.m_20182_());
            double len = Math.hypot(toTarget.f_82479_, toTarget.f_82481_);
            // Matching horizontal positions give no direction, so this returns before dividing by
            // zero. The attack above has already been tried by then.
            if (len < 0.001) return;
            // Bit 4 of the hash picks the sidestep side, so a unit always circles the same way.
            // The strafe point lies 1.1 blocks along the perpendicular (-z, x) of the
            // unit-to-target direction.
            double side = ((h >> 4) & 1) == 0 ? 1.1 : -1.1;
            Vec3 strafe = unit.m_20182_().m_82520_(-toTarget.f_82481_ / len * side, 0.0D,
                toTarget.f_82479_ / len * side);
            battleMover(unit).m_21573_().m_26519_(strafe.f_82479_, strafe.f_82480_, strafe.f_82481_, 0.9);
        } else if (phase == 10 && distSq < 3.2 && unit.m_21223_() < unit.m_21233_() * 0.45f) {
            // A badly wounded unit steps back from the target.
            Vec3 away = unit.m_20182_().m_82546_(target.m_20182_());
            double len = Math.hypot(away.f_82479_, away.f_82481_);
            if (len < 0.001) return;
            // Backing off needs distSq under 3.2, about 1.79 blocks. The retreat point is 1.6
            // blocks straight away from the target.
            Vec3 fleeTo = unit.m_20182_().m_82520_(away.f_82479_ / len * 1.6, 0.0D, away.f_82481_ / len * 1.6);
            battleMover(unit).m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, 1.0);
        }
    }

    /**
     * A mounted unit is steered through the mount it rides; otherwise the unit moves itself.
     */
    private static Mob battleMover(AbstractRecruitEntity unit) {
        return unit.m_20202_() instanceof Mob mount ? mount : unit;
    }

    private static void maybeTriggerCloseTactic(ServerLevel level, ServerPlayer player, Scenario scenario) {
        if (scenario.contactAnnounced || scenario.ticks < 80) return;
        List<AbstractRecruitEntity> enemies = scenario.aiDuel ? duelEnemies(level, scenario) : playerArmy(level, player, scenario.origin);
        if (enemies.isEmpty()) return;
        Vec3 ally = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        Vec3 enemy = forceCenter(enemies, ally);
        horizontalDistance(ally, enemy);
        double sideSign = (scenario.planSeed % 4) - 1.5;

        switch (scenario.battlePlan) {
            case ALL_OUT_CHARGE:
                break;
            case PROBING_FLANKS:
                break;
            case STAGGERED_ASSAULT:
                break;
            default:
        }
    }

    /**
     * The charge starts once the main cohort's center is within 11 blocks horizontally of the
     * enemy center. It never starts in the first 80 ticks, and never again once dynamic combat has
     * begun.
     */
    private static void maybeTriggerCharge(ServerLevel level, ServerPlayer player, Scenario scenario) {
        if (scenario.dynamicCombat || scenario.ticks < 80) return;
        List<AbstractRecruitEntity> enemies = playerArmy(level, player, scenario.origin);
        if (enemies.isEmpty()) return;
        Vec3 ally = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        Vec3 enemy = forceCenter(enemies, ally);
        if (horizontalDistance(ally, enemy) > 11.0) return;
        launchCharge(level, scenario);
        // Marking contact here means a later handleContact treats contact as already announced. It
        // then skips the clash sounds and the contact message.
        scenario.contactAnnounced = true;
        player.m_213846_(Component.m_237113_("Horns sound — the " + scenario.nation.getDisplayName()
            + " line breaks into a full charge!").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
    }

    private static void launchCharge(ServerLevel level, Scenario scenario) {
        // Switch to open melee with a surge doctrine, announced by horn, warcry and footsteps.
        enterDynamicCombat(scenario);
        scenario.doctrine = CombatDoctrine.SURGE;
        // The surge doctrine lasts 55 + 25 = 80 ticks from the charge.
        scenario.doctrineUntil = scenario.ticks + 55 + 25;
        Vec3 chargeCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        playBattleSfx(level, chargeCenter, "barbarian_horn_loud", 2.5f, 1.0f);
        playBattleSfx(level, chargeCenter, "barbarian_warcry_group", 2.5f, 1.0f);
        playBattleSfx(level, chargeCenter, "charge_footsteps", 2.0f, 1.0f);
    }

    /**
     * This can run on every contact. The contact tick is kept from the first call, and planStage
     * is raised to at least 1 but never lowered. Sounds and the message happen only on the first
     * call outside AI duels. The player may be null.
     */
    private static void handleContact(ServerLevel level, ServerPlayer player, Scenario scenario) {
        boolean first = !scenario.contactAnnounced;
        scenario.contactAnnounced = true;
        if (scenario.formationContactTick < 0) scenario.formationContactTick = scenario.ticks;
        switch (scenario.battlePlan) {
            case ALL_OUT_CHARGE:
                scenario.planStage = Math.max(scenario.planStage, 1);
                break;
            case PROBING_FLANKS:
                scenario.planStage = Math.max(scenario.planStage, 1);
                break;
            case STAGGERED_ASSAULT:
                scenario.planStage = Math.max(scenario.planStage, 1);
                break;
            default:
                break;
        }
        if (first && !scenario.aiDuel) {
            Vec3 meleeCenter = dynamicMeleeCenter(scenario);
            playBattleSfx(level, meleeCenter, "sword_clash_random", 2.0f, 1.0f);
            playBattleSfx(level, meleeCenter, "shield_bash_random", 2.0f, 1.0f);
            if (player != null) player.m_213846_(Component.m_237113_("Contact! The "
                + scenario.nation.getDisplayName() + " general chooses "
                + planName(scenario.battlePlan) + ".").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * A freeContactStage guard makes each stage fire at most once. Stage two is tested in the same
     * tick, right after stage one, and does not itself require stage one, so both stages can fire
     * together.
     */
    private static void manageFreeDuelContact(
        ServerLevel level, ServerPlayer observer, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // After contact each free maneuver releases its cohorts in two stages, driven by time
        // since contact or by losses and enemy numbers.
        if (!scenario.contactAnnounced || scenario.broken || enemies.isEmpty()) return;
        if (scenario.formationContactTick < 0) scenario.formationContactTick = scenario.ticks;
        // elapsed counts from the first recorded contact tick. That tick is set here if
        // handleContact has not already set it.
        int elapsed = scenario.ticks - scenario.formationContactTick;
        int alive = aliveCount(scenario);
        // forceMismatch holds when enemies outnumber the living allies by more than 22%: with 50
        // alive, 62 or more enemies. underPressure also holds once fewer than 72% of the starting
        // size remain, for example under 72 of 100.
        boolean forceMismatch = enemies.size() > alive * 1.22;
        boolean underPressure = alive < scenario.initialSize * 0.72 || forceMismatch;

        switch (scenario.freeManeuver) {
            case DOUBLE_ENVELOPMENT -> {
                boolean ringReady = encirclementReady(scenario, enemies);
                if (scenario.freeContactStage < 1 && (ringReady || elapsed >= 190)) {
                    // Open combat begins only once; later stages and maneuvers reuse it.
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ENCIRCLE_REAR;
                    scenario.doctrineUntil = scenario.ticks + 180;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario,
                        ringReady ? "closes both wings behind the enemy line"
                            : "orders the delayed wings to attack from the flanks");
                }
                if (scenario.freeContactStage < 2 && (elapsed >= 270 || underPressure)) {
                    releaseCohort(scenario, CohortType.MAIN);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 110;
                    scenario.freeContactStage = 2;
                    announceFreeShift(observer, scenario, "closes the ring from every side");
                }
            }
            case OBLIQUE_LEFT, OBLIQUE_RIGHT -> {
                // One wing attacks with the main line while the other is held back until the second stage.
                CohortType attacking = scenario.freeManeuver == FreeManeuver.OBLIQUE_LEFT
                    ? CohortType.LEFT_WING : CohortType.RIGHT_WING;
                CohortType refused = attacking == CohortType.LEFT_WING ? CohortType.RIGHT_WING : CohortType.LEFT_WING;
                if (scenario.freeContactStage < 1 && elapsed >= 8) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.MAIN);
                    releaseCohort(scenario, attacking);
                    scenario.doctrine = attacking == CohortType.LEFT_WING
                        ? CombatDoctrine.ENVELOP_RIGHT : CombatDoctrine.ENVELOP_LEFT;
                    scenario.doctrineUntil = scenario.ticks + 115;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario,
                        "overloads one flank while the far wing hangs back");
                }
                if (scenario.freeContactStage < 2 && (elapsed >= 90 || underPressure)) {
                    releaseCohort(scenario, refused);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 100;
                    scenario.freeContactStage = 2;
                    announceFreeShift(observer, scenario, "swings the refused flank into the opened side");
                }
            }
            case REFUSED_LEFT, REFUSED_RIGHT -> {
                // The named wing is held back; the opposite flank attacks first.
                CohortType refused = scenario.freeManeuver == FreeManeuver.REFUSED_LEFT
                    ? CohortType.LEFT_WING : CohortType.RIGHT_WING;
                CohortType attacking = refused == CohortType.LEFT_WING ? CohortType.RIGHT_WING : CohortType.LEFT_WING;
                if (scenario.freeContactStage < 1 && elapsed >= 12) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.MAIN);
                    releaseCohort(scenario, attacking);
                    scenario.doctrine = attacking == CohortType.LEFT_WING
                        ? CombatDoctrine.ENVELOP_RIGHT : CombatDoctrine.ENVELOP_LEFT;
                    scenario.doctrineUntil = scenario.ticks + 125;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario, "attacks hard from the advanced flank");
                }
                if (scenario.freeContactStage < 2 && (elapsed >= 115 || underPressure)) {
                    releaseCohort(scenario, refused);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.doctrineUntil = scenario.ticks + 100;
                    scenario.freeContactStage = 2;
                    announceFreeShift(observer, scenario,
                        "unleashes the protected flank as a fresh counterstroke");
                }
            }
            case DEEP_BREAKTHROUGH -> {
                if (scenario.freeContactStage < 1) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.MAIN);
                    scenario.doctrine = CombatDoctrine.SURGE;
                    scenario.doctrineUntil = scenario.ticks + 90;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario, "drives the wedge into the weakest point");
                }
                if (scenario.freeContactStage < 2 && elapsed >= 35) {
                    // Commit the reserve together with one wing, picked by the plan seed.
                    releaseCohort(scenario, CohortType.RESERVE);
                    // An even plan seed sends the left wing, an odd one the right.
                    releaseCohort(scenario, (scenario.planSeed & 1) == 0
                        ? CohortType.LEFT_WING : CohortType.RIGHT_WING);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.doctrineUntil = scenario.ticks + 100;
                    scenario.freeContactStage = 2;
                    announceFreeShift(observer, scenario, "pours the reserve through the breach");
                }
            }
            case FEIGNED_RETREAT -> {
                if (scenario.freeContactStage < 1) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 115;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario, "springs the ambush as the pursuers enter the pocket");
                }
                if (scenario.freeContactStage < 2 && elapsed >= 38) {
                    releaseCohort(scenario, CohortType.MAIN);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.SURGE;
                    scenario.doctrineUntil = scenario.ticks + 85;
                    scenario.freeContactStage = 2;
                }
            }
            case DEFENSIVE_CRESCENT -> {
                if (scenario.freeContactStage < 1 && (elapsed >= 65 || underPressure)) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.MAIN);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.SURGE;
                    scenario.doctrineUntil = scenario.ticks + 90;
                    scenario.freeContactStage = 1;
                    announceFreeShift(observer, scenario, "countercharges from the hollow center");
                }
                if (scenario.freeContactStage < 2 && (elapsed >= 125 || underPressure)) {
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 110;
                    scenario.freeContactStage = 2;
                    announceFreeShift(observer, scenario, "folds the crescent inward on both flanks");
                }
            }
        }
    }

    /**
     * True only when both wings are more than 2.5 blocks past the enemy center along the
     * ally-to-enemy direction. The left wing must also be on the negative side of right and the
     * right wing on the positive side, each by at least minimumLateral.
     */
    private static boolean encirclementReady(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        if (enemies.isEmpty()) return false;
        Vec3 enemyCenter = forceCenter(enemies, scenario.origin);
        Vec3 allyCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        // Both wings must be past the enemy center along the line of advance and spread wide
        // enough to either side of it.
        Vec3 forward = horizontalDirection(allyCenter, enemyCenter);
        // right is forward turned a quarter turn in the horizontal plane: a forward of (0, 0, 1)
        // gives (1, 0, 0).
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        ForceAnalysis analysis = analyzeForce(enemies, enemyCenter, allyCenter);
        // The required lateral spread scales with enemy width but never drops below 5 blocks. A
        // width of 20 needs 8.4.
        double minimumLateral = Math.max(5.0, analysis.width * 0.42);
        Vec3 leftOffset = cohortCenter(scenario.cohorts.get(CohortType.LEFT_WING), allyCenter).m_82546_(enemyCenter);
        Vec3 rightOffset = cohortCenter(scenario.cohorts.get(CohortType.RIGHT_WING), allyCenter).m_82546_(enemyCenter);
        return leftOffset.m_82526_(forward) > 2.5 && rightOffset.m_82526_(forward) > 2.5
            && leftOffset.m_82526_(right) < -minimumLateral
            && rightOffset.m_82526_(right) > minimumLateral;
    }

    /**
     * Messages go only to an observer. With a null observer, the shift still happens but nothing
     * is announced.
     */
    private static void announceFreeShift(ServerPlayer observer, Scenario scenario, String action) {
        if (observer != null) observer.m_213846_(Component.m_237113_("The "
            + scenario.nation.getDisplayName() + " general " + action
            + ".").m_130940_(ChatFormatting.GOLD));
    }
}
