package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class BattleScenarioManager {

    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }
    private enum BattlePhase { DEPLOY, ADVANCE, CHARGE, ENGAGED, BREAKTHROUGH }

    private enum CombatDoctrine {
        PRESS_CENTER,
        SURGE,
        ENVELOP_LEFT,
        ENVELOP_RIGHT,
        ENCIRCLE_REAR,
        ROTATE_FRONT,
        HUNT_RANGED
    }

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

    private record ForceAnalysis(Vec3 center, Vec3 forward, Vec3 right, double width, double depth, int leftCount,
            int rightCount, double gapOffset, EnemyShape shape) {}

    private static void manageContactPlan(ServerLevel level, ServerPlayer announcer, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        if (!scenario.contactAnnounced || scenario.broken) return;
        // Contact time is fixed on the first call after contact is announced. elapsed counts from
        // then.
        if (scenario.formationContactTick < 0) {
            scenario.formationContactTick = scenario.ticks;
        }

        int elapsed = scenario.ticks - scenario.formationContactTick;
        int alive = aliveCount(scenario);
        // Example: with initialSize 50, pressure starts below 36 alive, or when more than 1.25
        // enemies stand per living unit.
        boolean underPressure = alive < scenario.initialSize * 0.72 || enemies.size() > alive * 1.25;

        // Each check uses planStage < N and then raises planStage, so no stage runs twice. Stages
        // are tested in order, so several can fire in one call, and the last one's doctrine wins.
        // Java's % keeps the sign of planSeed, so offsets like planSeed % 30 fall in 0..29 only
        // for a non-negative seed.
        switch (scenario.battlePlan) {
            case STAGGERED_ASSAULT -> {
                if (scenario.planStage < 2 && elapsed >= 35 + scenario.planSeed % 30) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    // The wing that goes first is chosen by the seed's low bit. The doctrine
                    // envelops toward the opposite side.
                    CohortType firstWing = (scenario.planSeed & 1) == 0 ? CohortType.LEFT_WING : CohortType.RIGHT_WING;
                    releaseCohort(scenario, firstWing);
                    scenario.doctrine = firstWing == CohortType.LEFT_WING
                            ? CombatDoctrine.ENVELOP_RIGHT
                            : CombatDoctrine.ENVELOP_LEFT;
                    scenario.doctrineUntil = scenario.ticks + 90;
                    scenario.planStage = 2;
                    announcePlanShift(announcer, scenario, "sends one wing around the shield bind.");
                    playBattleSfx(level, dynamicMeleeCenter(scenario), "battle_yell_random", 1.5F, 1.0F);
                }
                if (scenario.planStage < 3 && elapsed >= 80 + scenario.planSeed % 45) {
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 100;
                    scenario.planStage = 3;
                    announcePlanShift(announcer, scenario, "widens the fight while the center keeps shields locked.");
                }
                if (scenario.planStage < 4 && (underPressure || elapsed >= 165 + scenario.planSeed % 65)) {
                    releaseCohort(scenario, CohortType.MAIN);
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.doctrineUntil = scenario.ticks + 90;
                    scenario.planStage = 4;
                    announcePlanShift(announcer, scenario, "lets the center spill forward from the shield wall.");
                }
            }
            case SHIELD_BIND -> {
                if (scenario.planStage < 1 && (elapsed >= 155 + scenario.planSeed % 80 || underPressure)) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 120;
                    scenario.planStage = 1;
                    announcePlanShift(announcer, scenario, "keeps the center locked while the wings peel out.");
                }
            }
            case PROBING_FLANKS -> {
                if (scenario.planStage < 2 && elapsed >= 45 + scenario.planSeed % 40) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = (scenario.planSeed & 1) == 0
                            ? CombatDoctrine.ENVELOP_LEFT
                            : CombatDoctrine.ENVELOP_RIGHT;
                    scenario.doctrineUntil = scenario.ticks + 120;
                    scenario.planStage = 2;
                    announcePlanShift(announcer, scenario, "probes around the shield line with both wings.");
                }
                if (scenario.planStage < 3 && (elapsed >= 135 + scenario.planSeed % 60 || underPressure)) {
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.doctrineUntil = scenario.ticks + 95;
                    scenario.planStage = 3;
                    announcePlanShift(announcer, scenario, "feeds the reserve into the flank fight.");
                }
                if (scenario.planStage < 4 && underPressure && elapsed >= 120) {
                    releaseCohort(scenario, CohortType.MAIN);
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.planStage = 4;
                    announcePlanShift(announcer, scenario, "lets the center break formation under pressure.");
                }
            }
            case RESERVE_COUNTER -> {
                if (scenario.planStage < 1 && elapsed >= 40 + scenario.planSeed % 55) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.RESERVE);
                    scenario.reserveCommitted = true;
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.doctrineUntil = scenario.ticks + 105;
                    scenario.planStage = 1;
                    announcePlanShift(announcer, scenario, "throws the reserve into a counterattack.");
                    playBattleSfx(level, dynamicMeleeCenter(scenario), "battle_yell_random", 1.8F, 0.95F);
                }
                if (scenario.planStage < 2 && elapsed >= 135 + scenario.planSeed % 45) {
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.planStage = 2;
                }
            }
            case ALL_OUT_CHARGE -> {
                if (scenario.planStage < 2 && elapsed >= 45 + scenario.planSeed % 35) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    releaseCohort(scenario, CohortType.MAIN);
                    scenario.doctrine = CombatDoctrine.PRESS_CENTER;
                    scenario.doctrineUntil = scenario.ticks + 90;
                    scenario.planStage = 2;
                    announcePlanShift(announcer, scenario, "drives its shield line into the locked enemy shields.");
                    playBattleSfx(level, dynamicMeleeCenter(scenario), "shield_bash_random", 2.1F, 0.95F);
                }
                if (scenario.planStage < 3 && elapsed >= 110 + scenario.planSeed % 45) {
                    releaseCohort(scenario, CohortType.LEFT_WING);
                    releaseCohort(scenario, CohortType.RIGHT_WING);
                    scenario.doctrine = CombatDoctrine.ROTATE_FRONT;
                    scenario.planStage = 3;
                }
            }
            default -> {
            }
        }
    }

    private static void announcePlanShift(ServerPlayer announcer, Scenario scenario, String action) {
        // No announcement is made without an announcer or in an AI duel.
        if (announcer == null || scenario.aiDuel) return;
        announcer.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName() + " general " + action)
                .m_130940_(ChatFormatting.GOLD));
    }

    // ==================================================================
    // Morale: fleeing, rallying and rout (dynamic combat only)
    // ==================================================================

    private static void updateMorale(ServerLevel level, ServerPlayer announcer, Scenario scenario,
                                     List<AbstractRecruitEntity> enemies, int enemyFighting) {
        if (!scenario.dynamicCombat || scenario.broken) return;

        int alive = aliveCount(scenario);
        if (alive == 0) return;
        int fighting = alive - routedCount(scenario);
        // Math.max keeps a zero initialSize from dividing by zero. Routed units do not count
        // toward strength.
        double strength = fighting / (double) Math.max(1, scenario.initialSize);
        // Integer form of fighting/enemyFighting < 2/3 that cannot divide by zero. Example: 10
        // against 16 gives 30 < 32, so outnumbered.
        boolean outnumbered = fighting * 3 < enemyFighting * 2;

        // Wavering is set once and announced once. Nothing here clears it.
        if (!scenario.wavering && strength < 0.55) {
            scenario.wavering = true;
            if (announcer != null) {
                announcer.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName()
                        + " line wavers — men glance to the rear!").m_130940_(ChatFormatting.YELLOW));
            }
            playBattleSfx(level, dynamicMeleeCenter(scenario), "distant_groan_random", 1.8F, 1.0F);
        }

        // Example: with initialSize 40, the army breaks below 12 fighting, or below 18 when
        // outnumbered.
        if (strength < 0.30 || (strength < 0.45 && outnumbered)) {
            breakArmy(level, announcer, scenario);
            return;
        }

        if (strength < 0.80) {
            for (Cohort cohort : scenario.cohorts.values()) {
                if (!cohort.dynamicReleased) continue;
                for (AbstractRecruitEntity unit : cohort.units) {
                    if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                    // Fear grows as strength drops under 0.80. At strength 0.5 it is 0.33, plus
                    // 0.30 when m_21223_ is below 30% of m_21233_, plus 0.25 when foes exceed
                    // nearby friends by 3. Foes and friends are counted within 7 blocks (49 = 7²).
                    double fear = (0.80 - strength) * 1.1;
                    if (unit.m_21223_() < unit.m_21233_() * 0.30F) fear += 0.30;
                    int foes = 0;
                    int friends = 0;
                    for (AbstractRecruitEntity enemy : enemies) {
                        if (enemy.m_6084_() && unit.m_20280_(enemy) < 49.0) foes++;
                    }
                    for (AbstractRecruitEntity friend : cohort.units) {
                        if (friend != unit && friend.m_6084_() && !scenario.routed.contains(friend.m_20148_())
                                && unit.m_20280_(friend) < 49.0) {
                            friends++;
                        }
                    }
                    if (foes >= friends + 3) fear += 0.25;
                    // The roll repeats on every call. Example: fear 0.88 routs with chance 0.216
                    // per call. Fear at or below 0.40 never routs.
                    if (fear > 0.40 && level.f_46441_.m_188501_() < (fear - 0.40) * 0.45) {
                        routUnit(scenario, unit);
                    }
                }
            }
        }

        // Rallying runs even when strength is 0.80 or more.
        rallyRouted(level, scenario, enemies);
    }

    private static void breakArmy(ServerLevel level, ServerPlayer announcer, Scenario scenario) {
        scenario.broken = true;
        scenario.wavering = true;
        // Every cohort is released before every unit is routed.
        for (CohortType type : CohortType.values()) {
            releaseCohort(scenario, type);
        }
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            routUnit(scenario, unit);
        }
        if (announcer != null) {
            announcer.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName()
                    + " army breaks and flees the field!")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        Vec3 center = dynamicMeleeCenter(scenario);
        playBattleSfx(level, center, "distant_horn", 2.5F, 0.9F);
        playBattleSfx(level, center, "distant_groan_random", 2.2F, 1.0F);
    }

    /**
     * routed is a set, so routing the same unit twice has no further effect.
     */
    private static void routUnit(Scenario scenario, AbstractRecruitEntity unit) {
        scenario.routed.add(unit.m_20148_());
        unit.m_6710_(null);
        unit.setShouldBlock(false);
        unit.m_5810_();
        unit.setAggroState(0);
    }

    private static void driveRouted(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // Every call clears target, blocking, hold and move flags on routed units, so nothing else
        // keeps them fighting.
        if (scenario.routed.isEmpty()) return;
        Vec3 threat = forceCenter(enemies, scenario.origin);
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            if (!scenario.routed.contains(unit.m_20148_())) continue;
            unit.m_6710_(null);
            unit.setShouldBlock(false);
            unit.setShouldHoldPos(false);
            unit.setShouldMovePos(false);
            // A new flee move is issued only when m_26571_ reports true. Otherwise the unit keeps
            // the move it already has.
            if (!battleMover(unit).m_21573_().m_26571_()) continue;
            // flee away from the enemy's center, spread sideways per unit
            Vec3 away = horizontalDirection(threat, unit.m_20182_());
            // A UUID's hash never changes, so each unit keeps the same sideways offset on every
            // tick.
            int hash = unit.m_20148_().hashCode();
            // Rotates the flee direction 90° in the horizontal plane and scales it by bits 3–5 of
            // the UUID hash minus 3.5. This gives -3.5 to 3.5 in steps of 1 and never 0, so routed
            // units fan out instead of stacking. Example: bits 011 give -0.5.
            Vec3 side = new Vec3(away.f_82481_, 0.0, -away.f_82479_).m_82490_(((hash >> 3) & 7) - 3.5);
            Vec3 target = unit.m_20182_().m_82549_(away.m_82490_(14.0)).m_82549_(side);
            battleMover(unit).m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.18);
        }
    }

    private static void rallyRouted(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // broken armies do not rally
        if (scenario.broken || scenario.routed.isEmpty()) return;
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            if (!scenario.routed.contains(unit.m_20148_())) continue;
            boolean pressed = false;
            for (AbstractRecruitEntity enemy : enemies) {
                if (enemy.m_6084_() && unit.m_20280_(enemy) < 324.0) {
                    pressed = true;
                    break;
                }
            }
            // A routed unit with no live enemy within 18 blocks (324 = 18²) returns with a 35%
            // chance per call. setAggroState(2) reverses the 0 set by routUnit.
            if (!pressed && level.f_46441_.m_188501_() < 0.35F) {
                scenario.routed.remove(unit.m_20148_());
                unit.setAggroState(2);
            }
        }
    }

    private static String moraleNote(Scenario scenario) {
        // A broken army reports "routed" whatever the individual counts say.
        if (scenario.broken) return " (routed)";
        int routed = routedCount(scenario);
        if (routed > 0) return " (" + routed + " fleeing)";
        return scenario.wavering ? " (wavering)" : "";
    }

    /**
     * Counts only units returned by allUnits. UUIDs in routed that belong to other units are not
     * counted.
     */
    private static int routedCount(Scenario scenario) {
        int count = 0;
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            if (scenario.routed.contains(unit.m_20148_())) count++;
        }
        return count;
    }

    private static void playBattleSfx(ServerLevel level, Vec3 at, String name, float volume, float pitch) {
        SoundEvent sound = ModSounds.sfx(name);
        // Unknown sound names are skipped silently.
        if (sound != null) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    private static void updateDynamicSupport(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> targets,
                                             ForceAnalysis enemy, boolean force) {
        Vec3 friendlyCenter = dynamicMeleeCenter(scenario);
        // Forward points from this army's melee center toward the enemy center. Support cohorts
        // are placed behind it along that line.
        Vec3 forward = horizontalDirection(friendlyCenter, enemy.center);
        float yaw = yaw(forward);

        Cohort archers = scenario.cohorts.get(CohortType.ARCHERS);
        if (!archers.dynamicReleased) {
            // Archers stand 9 blocks behind the melee center. If a target is within 8 blocks (64 =
            // 8²), they pull back to 15.
            Vec3 desired = friendlyCenter.m_82546_(forward.m_82490_(9.0));
            if (nearestTargetDistanceSq(archers, targets) < 64.0) {
                desired = desired.m_82546_(forward.m_82490_(6.0));
            }
            commandCohort(scenario, CohortType.ARCHERS, FormationController.Shape.LINE,
                    terrainAnchor(level, desired, 3), yaw, 1, force);
        }

        Cohort reserve = scenario.cohorts.get(CohortType.RESERVE);
        if (!reserve.dynamicReleased) {
            // The reserve stays 5 blocks behind the melee center in a square until it is released.
            Vec3 desired = friendlyCenter.m_82546_(forward.m_82490_(5.0));
            commandCohort(scenario, CohortType.RESERVE, FormationController.Shape.SQUARE,
                    terrainAnchor(level, desired, 2), yaw, 3, force);
        }
    }

    private static Vec3 dynamicMeleeCenter(Scenario scenario) {
        List<AbstractRecruitEntity> melee = new ArrayList<>();
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            // Archers are left out so a rear archer line does not pull the melee center backward.
            // scenario.origin is passed as the fallback.
            if (entry.getKey() != CohortType.ARCHERS) melee.addAll(entry.getValue().units);
        }
        return forceCenter(melee, scenario.origin);
    }

    /**
     * Rewinds released, unrouted, living units whose movement this tick took them through a living
     * enemy.
     */
    private static void preventDynamicCrossing(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        for (Cohort cohort : scenario.cohorts.values()) {
            if (!cohort.dynamicReleased) continue;
            for (AbstractRecruitEntity unit : cohort.units) {
                if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                Vec3 current = unit.m_20182_();
                Vec3 previous = scenario.safePositions.put(unit.m_20148_(), current);
                // Put returns the last stored position and records the current one in a single
                // call. A unit's first tick has nothing to compare against. Moves under 0.3 blocks
                // (0.09 squared) are ignored.
                if (previous == null || horizontalDistanceSq(previous, current) < 0.09) continue;

                boolean crossed = false;
                for (AbstractRecruitEntity enemy : enemies) {
                    if (!enemy.m_6084_()) continue;
                    Vec3 beforeLine = enemy.m_20182_().m_82546_(previous);
                    Vec3 afterLine = enemy.m_20182_().m_82546_(current);
                    // The step passes the enemy only if the vectors from the old and new positions
                    // to the enemy point in opposing directions (negative horizontal dot product).
                    // Otherwise the enemy lies wholly ahead of or behind the step.
                    if (beforeLine.f_82479_ * afterLine.f_82479_ + beforeLine.f_82481_ * afterLine.f_82481_ >= 0.0) continue;
                    // 0.30 is a squared distance, so the step must come within about 0.55 blocks
                    // of the enemy to count as a crossing.
                    if (horizontalSegmentDistanceSq(enemy.m_20182_(), previous, current) < 0.30) {
                        crossed = true;
                        break;
                    }
                }

                if (crossed) {
                    // undo a step that passed through an enemy
                    battleMover(unit).m_21573_().m_26573_();
                    unit.m_6034_(previous.f_82479_, previous.f_82480_, previous.f_82481_);
                    unit.m_20256_(Vec3.f_82478_);
                    // The put above stored the rejected position. Storing the restored spot again
                    // means the next tick measures from where the unit now stands.
                    scenario.safePositions.put(unit.m_20148_(), previous);
                }
            }
        }
    }

    private static double horizontalSegmentDistanceSq(Vec3 point, Vec3 start, Vec3 end) {
        double dx = end.f_82479_ - start.f_82479_;
        double dz = end.f_82481_ - start.f_82481_;
        double lengthSq = dx * dx + dz * dz;
        // A near-zero-length step would divide by almost nothing. Measure to the start point
        // instead.
        if (lengthSq < 0.000001) return horizontalDistanceSq(point, start);
        double fraction = ((point.f_82479_ - start.f_82479_) * dx + (point.f_82481_ - start.f_82481_) * dz) / lengthSq;
        // Clamping keeps the nearest point on the segment, not on the infinite line through it.
        fraction = Mth.m_14008_(fraction, 0.0, 1.0);
        double nearestX = start.f_82479_ + dx * fraction - point.f_82479_;
        double nearestZ = start.f_82481_ + dz * fraction - point.f_82481_;
        return nearestX * nearestX + nearestZ * nearestZ;
    }

    private static void assignTargets(Scenario scenario, List<AbstractRecruitEntity> recruits, ServerPlayer fallbackTarget) {
        ForceAnalysis enemy = analyzeForce(recruits, fallbackTarget == null ? scenario.origin : fallbackTarget.m_20182_(), scenario.origin);
        List<AbstractRecruitEntity> friendlies = allUnits(scenario);
        // Archers shoot during 50 of every 58 ticks and pause for 8. They never shoot during
        // DEPLOY.
        boolean volley = scenario.phase != BattlePhase.DEPLOY && scenario.ticks % 58 < 50;
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            boolean ranged = entry.getKey() == CohortType.ARCHERS;
            for (AbstractRecruitEntity unit : entry.getValue().units) {
                if (!unit.m_6084_()) continue;
                if (ranged) ensureBattleArrows(unit);
                LivingEntity target = unit.m_5448_();
                // A kept target is dropped when it fails m_6084_, is not an enemy, or is beyond 80
                // blocks (6400 = 80²).
                if (target != null && (!target.m_6084_() || !areEnemies(unit, target) || unit.m_20280_(target) > 6400.0)) target = null;
                // During the volley pause archers lose their target before any new search.
                if (ranged && !volley) {
                    unit.setShouldRanged(false);
                    unit.m_6710_(null);
                    continue;
                }
                if (target == null) target = frontageTarget(unit, recruits, enemy, ranged, friendlies, scenario.pursuingRear);
                // The fallback player replaces a missing or too-distant target.
                if ((target == null || unit.m_20280_(target) > 6400.0) && fallbackTarget != null) target = fallbackTarget;
                if (ranged) {
                    boolean canFire = target != null && battlefieldArrowShot(unit, target, friendlies);
                    unit.setAggroState(2);
                    unit.setShouldHoldPos(true);
                    unit.setShouldMovePos(false);
                    unit.setShouldFollow(false);
                    // Ranged mode is on only when battlefieldArrowShot allows the shot, with
                    // friendly units passed in.
                    unit.setShouldRanged(canFire);
                    if (canFire) {
                        unit.m_6710_(target);
                        battleMover(unit).m_21573_().m_26573_();
                        unit.m_21563_().m_24960_(target, 30.0F, 30.0F);
                    } else unit.m_6710_(null);
                } else if (target != null && areEnemies(unit, target)) unit.m_6710_(target);
            }
        }
    }

    private static void clearTargets(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (unit.m_6084_() && unit.m_5448_() != null) unit.m_6710_(null);
            }
        }
    }

}
