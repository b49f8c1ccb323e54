package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public final class BattleScenarioManager {

    private enum CohortType {
        MAIN,
        ARCHERS,
        LEFT_WING,
        RIGHT_WING,
        RESERVE
    }

    private enum BattlePhase {
        DEPLOY,
        ADVANCE,
        CHARGE,
        ENGAGED,
        BREAKTHROUGH
    }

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
        Vec3 center,
        Vec3 forward,
        Vec3 right,
        double width,
        double depth,
        int leftCount,
        int rightCount,
        double gapOffset,
        EnemyShape shape
    ) {}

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

    private static float stableFacingHeading(Cohort cohort, Vec3 from, Vec3 enemy, float fallback) {
        double dx = enemy.f_82479_ - from.f_82479_;
        double dz = enemy.f_82481_ - from.f_82481_;
        double distanceSq = dx * dx + dz * dz;
        // Within 0.8 blocks the direction is unreliable, so the caller's fallback is used.
        if (distanceSq < 0.64) return fallback;
        float desired = yaw(new Vec3(dx / Math.sqrt(distanceSq), 0.0, dz / Math.sqrt(distanceSq)));
        // Up close, keep the previous heading instead of flipping around.
        if (cohort.lastOrderTick != Integer.MIN_VALUE && distanceSq < 16.0
            && Math.abs(Mth.m_14177_(desired - cohort.lastHeading)) > 135.0F) {
            return cohort.lastHeading;
        }
        return desired;
    }

    private static void chooseNextFreeManeuver(
        ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies, ForceAnalysis enemy) {
        double strength = (double) aliveCount(scenario) / Math.max(1, scenario.initialSize);
        FreeManeuver[] choices;
        // Below 64% of the starting strength only defensive options are offered; side 0 refuses
        // its left, any other side its right.
        if (strength < 0.64) {
            choices = new FreeManeuver[]{
                FreeManeuver.DEFENSIVE_CRESCENT,
                FreeManeuver.FEIGNED_RETREAT,
                scenario.side == 0 ? FreeManeuver.REFUSED_LEFT : FreeManeuver.REFUSED_RIGHT
            };
        } else {
            choices = switch (enemy.shape) {
                case DEEP_COLUMN -> new FreeManeuver[]{
                    FreeManeuver.DOUBLE_ENVELOPMENT,
                    FreeManeuver.OBLIQUE_LEFT,
                    FreeManeuver.OBLIQUE_RIGHT
                };
                case WIDE_LINE -> new FreeManeuver[]{
                    FreeManeuver.DEEP_BREAKTHROUGH,
                    FreeManeuver.REFUSED_LEFT,
                    FreeManeuver.REFUSED_RIGHT
                };
                case SPLIT_LINE -> new FreeManeuver[]{
                    FreeManeuver.DEEP_BREAKTHROUGH,
                    FreeManeuver.DOUBLE_ENVELOPMENT,
                    FreeManeuver.FEIGNED_RETREAT
                };
                case COMPACT -> new FreeManeuver[]{
                    FreeManeuver.OBLIQUE_LEFT,
                    FreeManeuver.OBLIQUE_RIGHT,
                    FreeManeuver.DOUBLE_ENVELOPMENT,
                    FreeManeuver.DEFENSIVE_CRESCENT
                };
            };
        }
        // Deterministic pseudo-random pick derived from the battle state.
        int entropy = scenario.planSeed + scenario.ticks * 17 + enemies.size() * 31
            + enemy.leftCount * 7 - enemy.rightCount * 11 + scenario.maneuverChanges * 43;
        // floorMod keeps the index non-negative even when entropy goes negative from the
        // right-count term or from overflow.
        FreeManeuver next = choices[Math.floorMod(entropy, choices.length)];
        // Every choice list has at least three entries, so a repeat of the current maneuver is
        // always swapped for the next entry.
        if (next == scenario.freeManeuver && choices.length > 1) {
            next = choices[(Math.floorMod(entropy, choices.length) + 1) % choices.length];
        }
        scenario.freeManeuver = next;
        scenario.maneuverStarted = scenario.ticks;
        // A maneuver lasts 150 to 280 ticks, since floorMod by 131 adds 0 to 130.
        scenario.maneuverUntil = scenario.ticks + 150 + Math.floorMod(entropy, 131);
        scenario.maneuverStage = 0;
        scenario.freeContactStage = 0;
        scenario.maneuverChanges++;
        ServerPlayer observer = level.m_7654_().m_6846_().m_11259_(scenario.ownerId);
        // The message is only sent while the owner is online.
        if (observer != null) observer.m_213846_(Component.m_237113_("The "
            + scenario.nation.getDisplayName() + " general changes the plan: "
            + maneuverName(next) + ".").m_130940_(ChatFormatting.AQUA));
    }

    private static void commandCohort(
        Scenario scenario,
        CohortType type,
        FormationController.Shape shape,
        Vec3 destination,
        float heading,
        int ranks,
        boolean force) {
        Cohort cohort = scenario.cohorts.get(type);
        // Dead and removed units are pruned here. An empty cohort gets no order and keeps its last
        // state.
        cohort.units.removeIf(unit -> !unit.m_6084_() || unit.m_213877_());
        if (cohort.units.isEmpty()) return;

        // A null lastDestination forces the first order. After that, moves under 1.5 blocks and
        // turns up to 12 degrees are ignored, but the order is refreshed every 60 ticks.
        boolean changed = cohort.lastDestination == null
            || cohort.lastShape != shape
            || horizontalDistanceSq(cohort.lastDestination, destination) > 2.25D
            || Math.abs(Mth.m_14177_(heading - cohort.lastHeading)) > 12.0F
            || scenario.ticks - cohort.lastOrderTick >= 60;

        if (force || changed) {
            FormationController.layoutAi(
                shape,
                cohort.units,
                destination,
                1.0D,
                true,
                cohort.formationKey,
                heading,
                ranks
            );
            cohort.lastDestination = destination;
            cohort.lastHeading = heading;
            cohort.lastShape = shape;
            cohort.lastOrderTick = scenario.ticks;
            cohort.lastAliveCount = cohort.units.size();
        }
    }

    private static void assignTargets(ServerLevel level, ServerPlayer player, Scenario scenario) {
        List<AbstractRecruitEntity> recruits = playerArmy(level, player, scenario.origin);
        assignTargets(scenario, recruits, player);
    }

    private static void enterDynamicCombat(Scenario scenario) {
        enterDynamicCombat(scenario, true, true, true);
    }

    private static void enterDynamicCombat(
        Scenario scenario,
        boolean releaseMain,
        boolean releaseWings,
        boolean allowRearTargets) {
        // Only the first call takes effect, so after openDynamicCombat a later call releases no
        // further cohorts.
        if (scenario.dynamicCombat) return;
        scenario.dynamicCombat = true;
        scenario.contactTick = scenario.ticks;
        scenario.lastProgressTick = scenario.ticks;
        scenario.doctrineUntil = scenario.ticks + 90;
        scenario.phase = BattlePhase.ENGAGED;
        if (releaseMain) releaseCohort(scenario, CohortType.MAIN);
        if (releaseWings) {
            releaseCohort(scenario, CohortType.LEFT_WING);
            releaseCohort(scenario, CohortType.RIGHT_WING);
        }
        setRearPursuit(scenario, allowRearTargets);
    }

    private static void openDynamicCombat(Scenario scenario) {
        enterDynamicCombat(scenario, false, false, false);
    }

    private static void releaseCohort(Scenario scenario, CohortType type) {
        Cohort cohort = scenario.cohorts.get(type);
        // Release is one-way; the formation is cleared once and each live unit's position is
        // recorded in safePositions.
        if (cohort.dynamicReleased) return;
        FormationController.clearFormation(cohort.formationKey);
        cohort.dynamicReleased = true;
        for (AbstractRecruitEntity unit : cohort.units) {
            // Dead units are skipped but stay in the list.
            if (!unit.m_6084_()) continue;
            unit.isInFormation = false;
            unit.holdFormation = false;
            unit.setShouldHoldPos(false);
            unit.clearHoldPos();
            unit.setShouldMovePos(false);
            unit.clearMovePos();
            unit.setFollowState(0);
            unit.setAggroState(2);
            battleMover(unit).m_21573_().m_26573_();
            scenario.safePositions.put(unit.m_20148_(), unit.m_20182_());
        }
    }

    private static void driveDynamicCombat(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // Enemies are refiltered so dead or removed units are never scored or counted.
        enemies = enemies.stream().filter(unit -> unit.m_6084_() && !unit.m_213877_()).toList();
        if (enemies.isEmpty()) return;
        if (scenario.cavalryDuel) {
            driveCavalryCombat(level, scenario, enemies);
            return;
        }

        adaptDoctrine(scenario, enemies);
        // The reserve joins 55 ticks after contact, under SURGE or HUNT_RANGED, or once strength
        // falls below 70% of the start.
        boolean releaseReserve = scenario.ticks - scenario.contactTick >= 55
            || scenario.doctrine == CombatDoctrine.SURGE
            || scenario.doctrine == CombatDoctrine.HUNT_RANGED
            || aliveCount(scenario) < scenario.initialSize * 0.70D;
        if (releaseReserve) {
            releaseCohort(scenario, CohortType.RESERVE);
            scenario.reserveCommitted = true;
        }

        ForceAnalysis analysis = analyzeForce(
            enemies,
            forceCenter(enemies, scenario.origin),
            scenario.origin
        );
        // Charging only lasts the first 55 ticks of contact and only under SURGE.
        boolean charging = scenario.doctrine == CombatDoctrine.SURGE
            && scenario.ticks - scenario.contactTick < 55;
        Map<UUID, Integer> attackers = new HashMap<>();
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            // Archers are driven separately by commandDynamicArchers.
            if (!entry.getValue().dynamicReleased || entry.getKey() == CohortType.ARCHERS) continue;
            for (AbstractRecruitEntity unit : entry.getValue().units) {
                if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                AbstractRecruitEntity target = dynamicTarget(
                    unit,
                    entry.getKey(),
                    enemies,
                    analysis,
                    scenario,
                    attackers,
                    charging
                );
                if (target == null) continue;
                attackers.merge(target.m_20148_(), 1, Integer::sum);
                unit.m_6710_(target);
                unit.setAggroState(2);
                unit.setShouldHoldPos(false);
                unit.setShouldMovePos(false);
                double distanceSq = unit.m_20280_(target);
                // Beyond about 2.3 blocks units path to the target; closer in, meleeJockey takes
                // over.
                if (distanceSq > 5.3D) {
                    double speed = charging ? 1.15D
                        : scenario.doctrine == CombatDoctrine.SURGE ? 1.15D
                        : scenario.doctrine == CombatDoctrine.HUNT_RANGED ? 1.12D
                        : 1.05D;
                    battleMover(unit).m_21573_().m_5624_(target, speed);
                } else {
                    meleeJockey(scenario, unit, target, distanceSq);
                }
            }
        }
        commandDynamicArchers(scenario, enemies);
        // The side offset of 36 is half the 72-tick period, so the two sides play their sounds
        // alternately.
        if ((scenario.ticks + scenario.side * 36) % 72 == 0) {
            String[] sounds = {
                "sword_clash_random",
                "battle_yell_random",
                "shield_bash_random",
                "pain_grunt_random",
                "armor_clink_random"
            };
            playBattleSfx(
                level,
                dynamicMeleeCenter(scenario),
                sounds[level.f_46441_.m_188503_(sounds.length)],
                1.3F,
                1.0F
            );
        }
        scenario.phase = scenario.doctrine == CombatDoctrine.SURGE
            || scenario.doctrine == CombatDoctrine.HUNT_RANGED
            ? BattlePhase.BREAKTHROUGH
            : BattlePhase.ENGAGED;
        applyBattleDiscipline(scenario);
    }

    private static void driveCavalryCombat(
        ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // Cavalry hold their reserve longer than infantry: 95 ticks, or strength below 72%.
        if (scenario.ticks - scenario.contactTick >= 95
            || aliveCount(scenario) < scenario.initialSize * 0.72D) {
            releaseCohort(scenario, CohortType.RESERVE);
            scenario.reserveCommitted = true;
        }
        ForceAnalysis enemy = analyzeForce(enemies, forceCenter(enemies, scenario.origin), scenario.origin);
        // Charge / withdraw / regroup cycle, offset per side.
        int cycle = Math.floorMod(scenario.ticks - scenario.contactTick + scenario.side * 37, 190);
        boolean charging = cycle < 105;
        boolean withdrawing = cycle >= 105 && cycle < 145;
        Map<UUID, Integer> attackers = new HashMap<>();
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            if (!entry.getValue().dynamicReleased || entry.getKey() == CohortType.ARCHERS) continue;
            // Wings rally at least 8 blocks, or 65% of enemy width, out to either side; everyone
            // else rallies on the centre line.
            double lane = entry.getKey() == CohortType.LEFT_WING ? -Math.max(8.0D, enemy.width * 0.65D)
                : entry.getKey() == CohortType.RIGHT_WING ? Math.max(8.0D, enemy.width * 0.65D) : 0.0D;
            Vec3 forward = horizontalDirection(scenario.origin, enemy.center);
            Vec3 rally = terrainAnchor(level,
                enemy.center.m_82546_(forward.m_82490_(withdrawing ? 19.0D : 13.0D))
                    .m_82549_(enemy.right.m_82490_(lane)),
                3);
            for (AbstractRecruitEntity unit : entry.getValue().units) {
                if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                Mob mover = battleMover(unit);
                unit.setShouldHoldPos(false);
                unit.setShouldMovePos(false);
                if (charging) {
                    unit.setAggroState(2);
                    AbstractRecruitEntity target = dynamicTarget(
                        unit,
                        entry.getKey(),
                        enemies,
                        enemy,
                        scenario,
                        attackers,
                        true
                    );
                    if (target == null) continue;
                    attackers.merge(target.m_20148_(), 1, Integer::sum);
                    unit.m_6710_(target);
                    double distanceSq = unit.m_20280_(target);
                    // Cavalry switch to melee within 2.5 blocks rather than 2.3.
                    if (distanceSq > 6.25D) {
                        mover.m_21573_().m_5624_(target, 1.32D);
                    } else {
                        meleeJockey(scenario, unit, target, distanceSq);
                    }
                } else {
                    // Outside the charge window targets and aggro are dropped so units actually
                    // ride back instead of chasing.
                    unit.m_6710_(null);
                    unit.setAggroState(0);
                    mover.m_21573_().m_26519_(
                        rally.f_82479_,
                        rally.f_82480_,
                        rally.f_82481_,
                        withdrawing ? 1.24D : 1.12D
                    );
                }
            }
        }
        if ((scenario.ticks + scenario.side * 29) % 190 == 0) {
            playBattleSfx(level, dynamicMeleeCenter(scenario), "formation_cavalry_gallop", 2.2F, 1.0F);
        }
        scenario.phase = charging ? BattlePhase.CHARGE : BattlePhase.ADVANCE;
        applyBattleDiscipline(scenario);
    }

    private static void adaptDoctrine(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        int enemyCount = enemies.size();
        // A negative last count marks the first call. Any drop in enemy numbers counts as progress
        // and resets the stall timer.
        if (scenario.lastEnemyCount < 0 || enemyCount < scenario.lastEnemyCount) {
            scenario.lastProgressTick = scenario.ticks;
        }
        scenario.lastEnemyCount = enemyCount;
        // 75 ticks with no enemy lost forces a doctrine change even before doctrineUntil.
        boolean stalled = scenario.ticks - scenario.lastProgressTick >= 75;
        if (!stalled && scenario.ticks < scenario.doctrineUntil) return;

        List<AbstractRecruitEntity> ranged = enemies.stream().filter(BattleScenarioManager::isRangedUnit).toList();
        long melee = enemies.size() - ranged.size();
        CombatDoctrine next;
        // Hunt ranged units once melee is under a third of the enemy; for example, 3 melee out of
        // 10 gives 9 < 10.
        if (!ranged.isEmpty() && (melee == 0 || melee * 3 < enemies.size())) {
            next = CombatDoctrine.HUNT_RANGED;
        } else if (stalled) {
            next = scenario.doctrine == CombatDoctrine.ROTATE_FRONT
                ? CombatDoctrine.PRESS_CENTER
                : CombatDoctrine.ROTATE_FRONT;
            scenario.lastProgressTick = scenario.ticks;
        } else {
            ForceAnalysis enemy = analyzeForce(enemies, forceCenter(enemies, scenario.origin), scenario.origin);
            next = switch (enemy.shape) {
                case WIDE_LINE -> scenario.doctrine == CombatDoctrine.ENVELOP_LEFT
                    ? CombatDoctrine.ENVELOP_RIGHT : CombatDoctrine.ENVELOP_LEFT;
                case DEEP_COLUMN -> CombatDoctrine.ENVELOP_RIGHT;
                case SPLIT_LINE -> CombatDoctrine.PRESS_CENTER;
                case COMPACT -> scenario.doctrine == CombatDoctrine.ROTATE_FRONT
                    ? CombatDoctrine.PRESS_CENTER : CombatDoctrine.ROTATE_FRONT;
            };
        }
        // A repeat is replaced by PRESS_CENTER; if the current doctrine is already PRESS_CENTER it
        // stays.
        if (next == scenario.doctrine) {
            next = CombatDoctrine.PRESS_CENTER;
        }
        scenario.doctrine = next;
        // The new doctrine holds for 85 to 139 ticks.
        scenario.doctrineUntil = scenario.ticks + 85
            + Math.floorMod(scenario.battleId.hashCode() + scenario.ticks, 55);
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (!cohort.dynamicReleased || !unit.m_6084_()
                    || scenario.routed.contains(unit.m_20148_())) continue;
                LivingEntity target = unit.m_5448_();
                // Units with no target or one over 6 blocks away drop their path so they replan
                // under the new doctrine.
                if (target == null || unit.m_20280_(target) > 36.0D) {
                    battleMover(unit).m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * Picks the lowest-scoring live enemy for one unit. Returns null when no candidate is alive
     * and hostile to it.
     */
    private static AbstractRecruitEntity dynamicTarget(
        AbstractRecruitEntity unit,
        CohortType cohort,
        List<AbstractRecruitEntity> candidates,
        ForceAnalysis enemy,
        Scenario scenario,
        Map<UUID, Integer> attackers,
        boolean charging) {
        AbstractRecruitEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // Lanes are lateral offsets from the enemy centre projected onto enemy.right, so negative
        // is one flank and positive the other.
        double ownLane = unit.m_20182_().m_82546_(enemy.center).m_82526_(enemy.right);
        for (AbstractRecruitEntity candidate : candidates) {
            if (!candidate.m_6084_() || !areEnemies(unit, candidate)) continue;
            double lane = candidate.m_20182_().m_82546_(enemy.center).m_82526_(enemy.right);
            double laneGoal = ownLane;
            double tactical = 0.0D;
            switch (scenario.doctrine) {
                case PRESS_CENTER -> laneGoal *= 0.35D;
                case SURGE -> tactical -= 8.0D;
                case ENVELOP_LEFT -> laneGoal = cohort == CohortType.RIGHT_WING
                    ? enemy.width * 0.45D : -enemy.width * 0.45D;
                case ENVELOP_RIGHT -> laneGoal = cohort == CohortType.LEFT_WING
                    ? -enemy.width * 0.45D : enemy.width * 0.45D;
                case ENCIRCLE_REAR -> {
                    laneGoal = cohort == CohortType.LEFT_WING ? -enemy.width * 0.55D
                        : cohort == CohortType.RIGHT_WING ? enemy.width * 0.55D : ownLane * 0.65D;
                    double rearDepth = candidate.m_20182_().m_82546_(enemy.center).m_82526_(enemy.forward);
                    // Candidates lying further along enemy.forward score lower, five points per
                    // block.
                    tactical -= rearDepth * 5.0D;
                    if (isRangedUnit(candidate)) tactical -= 28.0D;
                }
                // Mirrors the unit's own lane to push it toward the opposite side of the enemy
                // line.
                case ROTATE_FRONT -> laneGoal = -ownLane * 0.65D;
                // The 135-point gap between ranged and melee equals about 11.6 blocks of extra
                // distance, since distance enters squared.
                case HUNT_RANGED -> tactical += isRangedUnit(candidate) ? -90.0D : 45.0D;
            }
            if (scenario.freeDuel && cohort == CohortType.LEFT_WING) {
                // In a free duel the wings are held at least 2.5 blocks, or 38% of enemy width,
                // out on their own flank.
                laneGoal = Math.min(laneGoal, -Math.max(2.5D, enemy.width * 0.38D));
            } else if (scenario.freeDuel && cohort == CohortType.RIGHT_WING) {
                laneGoal = Math.max(laneGoal, Math.max(2.5D, enemy.width * 0.38D));
            }
            // Left wing is rewarded for negative lanes, right wing for positive ones, at 0.8
            // points per block.
            if (cohort == CohortType.LEFT_WING) tactical += lane * 0.8D;
            if (cohort == CohortType.RIGHT_WING) tactical -= lane * 0.8D;
            double laneError = lane - laneGoal;
            double distance = horizontalDistanceSq(unit.m_20182_(), candidate.m_20182_());
            // Spread attackers instead of piling onto one target.
            double crowding = attackers.getOrDefault(candidate.m_20148_(), 0) * 18.0D;
            // Small bonus for the current target so units don't swap targets on near-equal scores.
            double currentBias = unit.m_5448_() == candidate ? -7.0D : 0.0D;
            double laneWeight = charging ? 5.0D
                : scenario.freeDuel && (cohort == CohortType.LEFT_WING || cohort == CohortType.RIGHT_WING)
                ? 3.4D : 1.8D;
            // Score is squared distance plus weighted squared lane error plus crowding, tactical
            // and stickiness terms; lowest wins. Example: 4 blocks away (16), lane error 2 at
            // weight 1.8 (7.2), one attacker already (18) gives 41.2.
            double score = distance + laneError * laneError * laneWeight + crowding + tactical + currentBias;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

}
