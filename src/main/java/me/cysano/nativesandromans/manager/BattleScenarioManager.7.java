package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BattleScenarioManager {

    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }
    private enum EnemyShape { WIDE_LINE, DEEP_COLUMN, COMPACT, SPLIT_LINE }
    private enum BattlePhase { DEPLOY, ADVANCE, CHARGE, ENGAGED, BREAKTHROUGH }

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
    ) {
    }

    private static final class Cohort {
        /**
         * Random per cohort and passed to advanceBattleSection to identify this cohort's
         * formation.
         */
        final UUID formationKey = UUID.randomUUID();
        final List<AbstractRecruitEntity> units = new ArrayList<>();
        Vec3 deploymentCenter;
        Vec3 lastDestination;
        float lastHeading;
        FormationController.Shape lastShape;
        /**
         * Integer.MIN_VALUE marks a cohort that has not been ordered yet.
         */
        int lastOrderTick = Integer.MIN_VALUE;
        int lastAliveCount;
        final Set<Integer> advancedSections = new HashSet<>();
        boolean dynamicReleased;
    }

    private static void sanitizeTargets(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                LivingEntity target = unit.m_5448_();
                if (!unit.m_6084_() || target == null) {
                    continue;
                }

                if (!target.m_6084_() || !areEnemies(unit, target)) {
                    unit.m_6710_(null);
                    battleMover(unit).m_21573_().m_26573_();
                }
            }
        }
    }

    private static void setShieldWall(Scenario scenario, boolean raised) {
        for (Map.Entry<CohortType, Cohort> cohortEntry : scenario.cohorts.entrySet()) {
            // Archers never take part in the shield wall. Units with an empty m_21206_ stack and
            // routed units are skipped too.
            if (cohortEntry.getKey() == CohortType.ARCHERS) {
                continue;
            }

            for (AbstractRecruitEntity unit : cohortEntry.getValue().units) {
                if (!unit.m_6084_() || unit.m_21206_().m_41619_() || scenario.routed.contains(unit.m_20148_())) {
                    continue;
                }

                boolean canRaise = raised && ShieldFatigueManager.canRaise(unit);
                // The stored flag holds last tick's state. disableShield then runs only when a
                // raised shield is lowered, and only once the block cooldown has run out.
                boolean wasRaised = unit.getPersistentData().m_128471_("NarManagedShieldRaised");
                unit.setShouldBlock(canRaise);
                if (!canRaise) {
                    unit.m_5810_();
                    if (wasRaised && unit.getBlockCoolDown() <= 0) {
                        unit.disableShield();
                    }
                    // Lowered shields in close fighting also cap attackCooldown at 12, so units
                    // strike instead of waiting out a longer cooldown.
                    if (scenario.phase == BattlePhase.ENGAGED || scenario.phase == BattlePhase.BREAKTHROUGH) {
                        unit.attackCooldown = Math.min(unit.attackCooldown, 12);
                        unit.setAggroState(2);
                    }
                }
                // Written last, so the next call compares against this call's result.
                unit.getPersistentData().m_128379_("NarManagedShieldRaised", canRaise);
            }
        }
    }

    private static void applyBattleDiscipline(Scenario scenario) {
        // Shields stay locked while contact has been announced outside dynamic combat, until 140
        // ticks after formationContactTick. A negative formationContactTick keeps the lock on with
        // no time limit.
        boolean shieldBind = scenario.contactAnnounced && !scenario.dynamicCombat
                && (scenario.formationContactTick < 0 || scenario.ticks - scenario.formationContactTick < 140);
        // Switch expressions over enums must cover every constant, so a new doctrine or phase
        // needs its own case here. Each cycle raises shields for part of a period: 17 of 44 ticks,
        // 25 of 54, or 20 of 48. Adding side times 24 or 19 shifts the cycle, so different side
        // values hold shields up at different moments.
        boolean raised = shieldBind || (scenario.dynamicCombat ? switch (scenario.doctrine) {
            case PRESS_CENTER, ROTATE_FRONT -> (scenario.ticks + scenario.side * 24) % 44 < 17;
            case ENVELOP_LEFT, ENVELOP_RIGHT, ENCIRCLE_REAR -> (scenario.ticks + scenario.side * 19) % 54 < 25;
            case SURGE, HUNT_RANGED -> false;
        } : switch (scenario.phase) {
            case DEPLOY, ADVANCE, CHARGE -> true;
            case ENGAGED, BREAKTHROUGH -> (scenario.ticks + scenario.side * 24) % 48 < 20;
        });
        setShieldWall(scenario, raised);
    }

    private static void reformRanks(Scenario scenario) {
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            Cohort cohort = entry.getValue();
            cohort.units.removeIf(unit -> !unit.m_6084_() || unit.m_213877_());
            // An order is reissued only when the head count changed since the last one. It reuses
            // the stored shape, destination and heading, so a cohort that was never ordered is
            // skipped.
            if (cohort.units.isEmpty() || cohort.units.size() == cohort.lastAliveCount || cohort.lastDestination == null || cohort.lastShape == null) {
                continue;
            }

            commandCohort(scenario, entry.getKey(), cohort.lastShape, cohort.lastDestination, cohort.lastHeading, ranks(entry.getKey()), true);
        }
    }

    private static void exploitLocalGaps(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        Cohort main = scenario.cohorts.get(CohortType.MAIN);
        if (main.units.isEmpty() || enemies.isEmpty()) {
            return;
        }

        Vec3 ourCenter = cohortCenter(main, scenario.origin);
        Vec3 enemyCenter = forceCenter(enemies, ourCenter);
        ForceAnalysis enemyAnalysis = analyzeForce(enemies, enemyCenter, ourCenter);
        Map<Integer, Set<UUID>> gaps = new HashMap<>();

        for (AbstractRecruitEntity unit : main.units) {
            if (!unit.m_6084_()) {
                continue;
            }

            double lateral = unit.m_20182_().m_82546_(enemyAnalysis.center).m_82526_(enemyAnalysis.right);
            // Main units are grouped into lanes 4 wide by lateral offset from the enemy center.
            int bucket = Mth.m_14107_(lateral / 4.0D);
            if (main.advancedSections.contains(bucket)) {
                continue;
            }

            boolean blocked = false;
            for (AbstractRecruitEntity enemy : enemies) {
                double enemyLateral = enemy.m_20182_().m_82546_(enemyAnalysis.center).m_82526_(enemyAnalysis.right);
                // A unit counts as blocked when any enemy is within 2.2 laterally and under 64 by
                // m_20280_.
                if (Math.abs(enemyLateral - lateral) < 2.2D && unit.m_20280_(enemy) < 64.0D) {
                    blocked = true;
                    break;
                }
            }

            if (!blocked) {
                gaps.computeIfAbsent(bucket, ignored -> new HashSet<>()).add(unit.m_20148_());
            }
        }

        for (Map.Entry<Integer, Set<UUID>> gap : gaps.entrySet()) {
            // A lane needs at least two unblocked units to push forward. Each lane advances once,
            // because advancedSections is checked before grouping.
            if (gap.getValue().size() < 2) {
                continue;
            }

            FormationController.advanceBattleSection(main.formationKey, gap.getValue(), 1.5D);
            main.advancedSections.add(gap.getKey());
            // Any advance moves the whole scenario into BREAKTHROUGH, which switches shield timing
            // in applyBattleDiscipline.
            scenario.phase = BattlePhase.BREAKTHROUGH;
        }
    }

    private static LivingEntity frontageTarget(
            AbstractRecruitEntity unit,
            List<AbstractRecruitEntity> candidates,
            ForceAnalysis enemyAnalysis,
            boolean ranged,
            List<AbstractRecruitEntity> friendlyBlockers,
            boolean allowRear
    ) {
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        double unitLateral = unit.m_20182_().m_82546_(enemyAnalysis.center).m_82526_(enemyAnalysis.right);
        for (AbstractRecruitEntity candidate : candidates) {
            if (!candidate.m_6084_()) {
                continue;
            }

            double candidateLateral = candidate.m_20182_().m_82546_(enemyAnalysis.center).m_82526_(enemyAnalysis.right);
            double laneDistance = Math.abs(unitLateral - candidateLateral);
            double realDistance = unit.m_20280_(candidate);
            double candidateDepth = candidate.m_20182_().m_82546_(unit.m_20182_()).m_82526_(enemyAnalysis.forward);
            // Melee units skip candidates more than 1.5 behind them along forward, unless
            // allowRear is set. Ranged units only need a clear shot. Returns null when no
            // candidate qualifies.
            if ((!ranged && !allowRear && candidateDepth < -1.5D)
                    || (ranged && !battlefieldArrowShot(unit, candidate, friendlyBlockers))) {
                continue;
            }

            // Lane offset is squared and weighted by 5, so staying in lane matters most. Lane 2 at
            // distance 16 scores 36 and beats lane 0 at distance 40.
            double score = laneDistance * laneDistance * 5.0D + realDistance;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static void issueRearPursuit(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> exposedRanged, Vec3 ourCenter, boolean force) {
        Vec3 enemyCenter = forceCenter(exposedRanged, ourCenter);
        Vec3 forward = horizontalDirection(ourCenter, enemyCenter);
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        float heading = yaw(forward);
        // Phase and rear flag are set before applyBattleDiscipline, so the shield decision and the
        // orders below see the pursuit state.
        scenario.phase = BattlePhase.BREAKTHROUGH;
        setRearPursuit(scenario, true);
        applyBattleDiscipline(scenario);

        commandCohort(scenario, CohortType.MAIN, FormationController.Shape.LINE,
                terrainAnchor(level, enemyCenter, 2), heading, 2, force);
        // Wings close in 3.5 either side of the enemy center and the reserve 2 behind it. Archers
        // hold 8 back from our center in a single rank.
        commandCohort(scenario, CohortType.LEFT_WING, FormationController.Shape.LINE,
                terrainAnchor(level, enemyCenter.m_82546_(right.m_82490_(3.5D)), 2), heading, 2, force);
        commandCohort(scenario, CohortType.RIGHT_WING, FormationController.Shape.LINE,
                terrainAnchor(level, enemyCenter.m_82549_(right.m_82490_(3.5D)), 2), heading, 2, force);
        commandCohort(scenario, CohortType.RESERVE, FormationController.Shape.MARCH,
                terrainAnchor(level, enemyCenter.m_82546_(forward.m_82490_(2.0D)), 2), heading, 2, force);
        Vec3 archerLine = ourCenter.m_82546_(forward.m_82490_(8.0D));
        commandCohort(scenario, CohortType.ARCHERS, FormationController.Shape.LINE,
                terrainAnchor(level, archerLine, 3), heading, 1, force);
    }

    private static void setRearPursuit(Scenario scenario, boolean active) {
        scenario.pursuingRear = active;
        for (AbstractRecruitEntity recruit : allUnits(scenario)) {
            // Stored on each live unit so the setting outlasts this call.
            recruit.getPersistentData().m_128379_("NarAllowRearTargets", active);
        }
    }

    private static boolean isRangedUnit(AbstractRecruitEntity unit) {
        return unit.m_6095_() == ModEntityTypes.BOWMAN.get()
                || unit.m_21205_().m_41720_() instanceof BowItem
                || unit.m_21205_().m_41720_() instanceof CrossbowItem;
    }

    private static boolean clearShot(AbstractRecruitEntity shooter, LivingEntity target, List<AbstractRecruitEntity> friendlies) {
        if (!shooter.m_21574_().m_148306_(target)) {
            return false;
        }

        Vec3 origin = shooter.m_146892_();
        Vec3 destination = target.m_146892_();
        Vec3 path = destination.m_82546_(origin);
        double pathLengthSqr = path.m_82556_();
        // Paths shorter than 1 count as clear without checking friendlies.
        if (pathLengthSqr < 1.0D) {
            return true;
        }

        for (AbstractRecruitEntity friendly : friendlies) {
            if (friendly == shooter || !friendly.m_6084_()) {
                continue;
            }

            // along is the friendly's place on the path as a fraction: 0 at the shooter, 1 at the
            // target. Friendlies at either end are ignored.
            double along = friendly.m_20182_().m_82546_(origin).m_82526_(path) / pathLengthSqr;
            if (along <= 0.05D || along >= 0.95D) {
                continue;
            }

            Vec3 closest = origin.m_82549_(path.m_82490_(along));
            if (friendly.m_20182_().m_82557_(closest) < 1.2D) {
                return false;
            }
        }
        return true;
    }

    private static boolean battlefieldArrowShot(AbstractRecruitEntity shooter, LivingEntity target, List<AbstractRecruitEntity> friendlies) {
        if (target == null || !target.m_6084_() || !shooter.m_21574_().m_148306_(target)) {
            return false;
        }
        double distanceSqr = shooter.m_20280_(target);
        // Read as squared distances, shots are allowed only from 3 to 38 (9 to 1444).
        if (distanceSqr < 9.0D || distanceSqr > 1444.0D) {
            return false;
        }
        Vec3 origin = shooter.m_146892_();
        Vec3 destination = target.m_146892_();
        Vec3 path = destination.m_82546_(origin);
        double pathLengthSqr = path.m_82556_();
        if (pathLengthSqr < 1.0D) {
            return true;
        }
        for (AbstractRecruitEntity friendly : friendlies) {
            if (friendly == shooter || friendly == target || !friendly.m_6084_()) {
                continue;
            }
            double along = friendly.m_20182_().m_82546_(origin).m_82526_(path) / pathLengthSqr;
            // Tolerances are looser than in clearShot: ends 0.08/0.92 and clearance 0.42, against
            // 0.05/0.95 and 1.2. The target itself is never treated as a blocker.
            if (along <= 0.08D || along >= 0.92D) {
                continue;
            }
            Vec3 closest = origin.m_82549_(path.m_82490_(along));
            if (friendly.m_20182_().m_82557_(closest) < 0.42D) {
                return false;
            }
        }
        return true;
    }

    private static void ensureBattleArrows(AbstractRecruitEntity archer) {
        if (!isRangedUnit(archer)) {
            return;
        }
        // Tops up with a stack of 64 whenever fewer than 16 remain. Units that fail isRangedUnit
        // get nothing.
        if (archer.getInventory().m_18947_(Items.f_42412_) < 16) {
            archer.getInventory().m_19173_(new ItemStack(Items.f_42412_, 64));
            archer.onInventoryChanged();
        }
    }

    private static LivingEntity nearest(AbstractRecruitEntity unit, List<AbstractRecruitEntity> candidates) {
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (AbstractRecruitEntity candidate : candidates) {
            if (!candidate.m_6084_()) {
                continue;
            }
            double distance = unit.m_20280_(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    private static List<AbstractRecruitEntity> playerArmy(ServerLevel level, ServerPlayer player, Vec3 center) {
        // The search box spans 240 by 64 by 240 around center.
        AABB box = new AABB(center.f_82479_ - 120.0D, center.f_82480_ - 32.0D, center.f_82481_ - 120.0D,
                center.f_82479_ + 120.0D, center.f_82480_ + 32.0D, center.f_82481_ + 120.0D);
        return level.m_6443_(AbstractRecruitEntity.class, box, recruit ->
                recruit.m_6084_()
                        && recruit.getIsOwned()
                        && player.m_20148_().equals(recruit.getOwnerUUID())
                        && !recruit.m_19880_().contains("nar_battle_scenario_unit"));
    }

    private static Vec3 forceCenter(List<AbstractRecruitEntity> army, Vec3 fallback) {
        // Returns the fallback when empty, which also avoids dividing by zero.
        if (army.isEmpty()) {
            return fallback;
        }
        double x = 0.0D;
        double y = 0.0D;
        double z = 0.0D;
        for (AbstractRecruitEntity recruit : army) {
            x += recruit.m_20185_();
            y += recruit.m_20186_();
            z += recruit.m_20189_();
        }
        return new Vec3(x / army.size(), y / army.size(), z / army.size());
    }

    private static double nearestTargetDistanceSq(Cohort cohort, List<AbstractRecruitEntity> targets) {
        // Stays Double.MAX_VALUE when there are no live units or no targets. Targets are not
        // filtered by m_6084_.
        double nearest = Double.MAX_VALUE;
        for (AbstractRecruitEntity unit : cohort.units) {
            if (!unit.m_6084_()) {
                continue;
            }
            for (AbstractRecruitEntity target : targets) {
                nearest = Math.min(nearest, unit.m_20280_(target));
            }
        }
        return nearest;
    }

    private static ForceAnalysis analyzeForce(List<AbstractRecruitEntity> units, Vec3 fallbackCenter, Vec3 observerCenter) {
        if (units.isEmpty()) {
            Vec3 forward = horizontalDirection(observerCenter, fallbackCenter);
            return new ForceAnalysis(fallbackCenter, forward, new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_), 1.0D, 1.0D, 0, 0, 0.0D, EnemyShape.COMPACT);
        }

        Vec3 center = forceCenter(units, fallbackCenter);
        double sinSum = 0.0D;
        double cosSum = 0.0D;
        for (AbstractRecruitEntity unit : units) {
            double yawRadians = Math.toRadians(unit.ownerRot);
            sinSum += Math.sin(yawRadians);
            cosSum += Math.cos(yawRadians);
        }

        Vec3 trustedDirection = horizontalDirection(observerCenter, center);
        Vec3 forward;
        // The facings are averaged as unit vectors. Their resultant must exceed a quarter of the
        // head count, or the yaw is too scattered to use. Two units facing opposite ways sum to
        // about zero and fall back to trustedDirection.
        if (Math.hypot(sinSum, cosSum) > units.size() * 0.25D) {
            double averageYaw = Math.atan2(sinSum, cosSum);
            forward = new Vec3(-Math.sin(averageYaw), 0.0D, Math.cos(averageYaw));
            // Reversed when it opposes trustedDirection, so forward always agrees in sign with the
            // observer-to-center direction.
            if (forward.m_82526_(trustedDirection) < 0.0D) {
                forward = forward.m_82490_(-1.0D);
            }
        } else {
            forward = trustedDirection;
        }

        // (a, b, c) becomes (c, 0, -a), whose product with forward is ac - ac = 0, so right is
        // square to forward.
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        double minLateral = Double.MAX_VALUE;
        double maxLateral = -Double.MAX_VALUE;
        double minDepth = Double.MAX_VALUE;
        double maxDepth = -Double.MAX_VALUE;
        int leftCount = 0;
        int rightCount = 0;
        List<Double> lanes = new ArrayList<>(units.size());

        for (AbstractRecruitEntity unit : units) {
            Vec3 relative = unit.m_20182_().m_82546_(center);
            double lateral = relative.m_82526_(right);
            double depth = relative.m_82526_(forward);
            lanes.add(lateral);
            minLateral = Math.min(minLateral, lateral);
            maxLateral = Math.max(maxLateral, lateral);
            minDepth = Math.min(minDepth, depth);
            maxDepth = Math.max(maxDepth, depth);
            // Units within 0.75 of the center line count as neither left nor right.
            if (lateral < -0.75D) {
                leftCount++;
            } else if (lateral > 0.75D) {
                rightCount++;
            }
        }

        // Width and depth are floored at 1, so a lone unit gives 1 by 1 and is classed COMPACT.
        double width = Math.max(1.0D, maxLateral - minLateral);
        double depth = Math.max(1.0D, maxDepth - minDepth);
        lanes.sort(Double::compareTo);
        double largestGap = 0.0D;
        double gapOffset = 0.0D;
        // gapOffset is the midpoint of the widest gap between sorted lanes. For lanes -6, -5, 3, 4
        // the gap is 8 and the offset is -1. With fewer than two units it stays 0.
        for (int index = 1; index < lanes.size(); index++) {
            double gap = lanes.get(index) - lanes.get(index - 1);
            if (gap > largestGap) {
                largestGap = gap;
                gapOffset = (lanes.get(index) + lanes.get(index - 1)) * 0.5D;
            }
        }

        // Width 20 with a gap of 5 is SPLIT_LINE, since the threshold is max(3, 4.4). Width 12 and
        // depth 6 is WIDE_LINE. Width 4 and depth 6 is DEEP_COLUMN, since 6 > 5.6.
        EnemyShape shape = width >= 10.0D && largestGap > Math.max(3.0D, width * 0.22D)
                ? EnemyShape.SPLIT_LINE
                : width > depth * 1.65D ? EnemyShape.WIDE_LINE
                : depth > width * 1.4D ? EnemyShape.DEEP_COLUMN : EnemyShape.COMPACT;
        return new ForceAnalysis(center, forward, right, width, depth, leftCount, rightCount, gapOffset, shape);
    }

    private static boolean hasContact(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                LivingEntity target = unit.m_5448_();
                // 12.25 is 3.5 squared.
                if (unit.m_6084_() && target != null && target.m_6084_() && unit.m_20280_(target) <= 12.25D) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pruneDead(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            cohort.units.removeIf(unit -> {
                // Mount, safe position and routed entry are cleared before removal, so those
                // entries do not outlive the unit.
                boolean gone = !unit.m_6084_() || unit.m_213877_();
                if (gone) {
                    discardScenarioMount(scenario, unit);
                    scenario.safePositions.remove(unit.m_20148_());
                    scenario.routed.remove(unit.m_20148_());
                }
                return gone;
            });
        }
    }

    private static int aliveCount(Scenario scenario) {
        int total = 0;
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (unit.m_6084_() && !unit.m_213877_()) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Returns a new list, so callers can loop over it while cohorts are modified.
     */
    private static List<AbstractRecruitEntity> allUnits(Scenario scenario) {
        List<AbstractRecruitEntity> result = new ArrayList<>();
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (unit.m_6084_() && !unit.m_213877_()) {
                    result.add(unit);
                }
            }
        }
        return result;
    }

}
