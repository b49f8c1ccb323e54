package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public final class BattleScenarioManager {

    private enum CohortType {
        MAIN,
        ARCHERS,
        LEFT_WING,
        RIGHT_WING,
        RESERVE
    }

    private enum EnemyShape {
        WIDE_LINE,
        DEEP_COLUMN,
        COMPACT,
        SPLIT_LINE
    }

    private enum BattlePhase {
        DEPLOY,
        ADVANCE,
        CHARGE,
        ENGAGED,
        BREAKTHROUGH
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

    /**
     * gapOffset is read only for SPLIT_LINE enemies in the code here. leftCount and rightCount
     * pick the reserve and weak side.
     */
    private record ForceAnalysis(Vec3 center, Vec3 forward, Vec3 right, double width, double depth, int leftCount,
            int rightCount, double gapOffset, EnemyShape shape) {
    }

    private static final class Cohort {
        /**
         * Each cohort draws its own random key when created.
         */
        final UUID formationKey = UUID.randomUUID();
        final List<AbstractRecruitEntity> units = new ArrayList<>();
        Vec3 deploymentCenter;
        Vec3 lastDestination;
        float lastHeading;
        FormationController.Shape lastShape;
        /**
         * MIN_VALUE marks a cohort that has never received an order.
         */
        int lastOrderTick = Integer.MIN_VALUE;
        int lastAliveCount;
        /**
         * Whether this set is empty decides between ENGAGED and BREAKTHROUGH for the main cohort.
         */
        final Set<Integer> advancedSections = new HashSet<>();
        boolean dynamicReleased;
    }

    /**
     * An existing team with this name is reused, otherwise it is created. Both team settings are
     * reapplied on every call.
     */
    private static void addToSideTeam(ServerLevel level, AbstractRecruitEntity recruit, String teamName) {
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            team = scoreboard.m_83492_(teamName);
        }
        team.m_83355_(false);
        team.m_83362_(true);
        scoreboard.m_6546_(recruit.m_6302_(), team);
    }

    private static void issueOrders(ServerLevel level, ServerPlayer player, Scenario scenario, boolean force) {
        List<AbstractRecruitEntity> playerArmy = playerArmy(level, player, scenario.origin);
        issueOrdersAgainst(level, scenario, playerArmy, forceCenter(playerArmy, player.m_20182_()), force);
    }

    private static void issueOrdersAgainst(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> playerArmy,
            Vec3 playerCenter, boolean force) {
        Vec3 mainCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        Vec3 worldDirection = horizontalDirection(mainCenter, playerCenter);
        float heading = yaw(worldDirection);
        // For the first 80 ticks cohorts hold their deployment spots and face the player. Force
        // analysis is skipped, so observedShape and phase keep their earlier values during this
        // window.
        if (scenario.ticks < 80) {
            for (CohortType type : CohortType.values()) {
                FormationController.Shape shape = scenario.freeDuel ? freeDeploymentShape(scenario.freeManeuver, type) : shape(type);
                Vec3 center = scenario.cohorts.get(type).deploymentCenter;
                if (scenario.freeDuel) {
                    // The second vector is derived from worldDirection with y set to 0 and is used
                    // as the sideways axis.
                    center = freeDeploymentCenter(scenario, type, center, worldDirection, new Vec3(worldDirection.f_82481_, 0.0D, -worldDirection.f_82479_));
                }
                Cohort cohort = scenario.cohorts.get(type);
                Vec3 currentCenter = cohortCenter(cohort, center);
                float deploymentHeading = stableFacingHeading(cohort, currentCenter, playerCenter, heading);
                commandCohort(scenario, type, shape, center, deploymentHeading, ranks(type), force);
            }
            return;
        }
        ForceAnalysis analysis = analyzeForce(playerArmy, playerCenter, mainCenter);
        scenario.observedShape = analysis.shape;
        // Dynamic combat takes precedence over free duels. Both return before the rear-pursuit
        // check, so that check applies only to the scripted battle.
        if (scenario.dynamicCombat) {
            updateDynamicSupport(level, scenario, playerArmy, analysis, force);
            return;
        }
        if (scenario.freeDuel) {
            issueFreeDuelOrders(level, scenario, playerArmy, analysis, mainCenter, worldDirection, force);
            return;
        }

        List<AbstractRecruitEntity> exposedPlayer = playerArmy.stream()
                .filter(BattleScenarioManager::isRangedUnit).toList();
        List<AbstractRecruitEntity> melee = playerArmy.stream()
                .filter(unit -> !isRangedUnit(unit)).toList();
        // Rear pursuit needs contact and at least one ranged player unit. It also needs the
        // player's melee to be absent, a quarter or less of the army, or more than 11 blocks from
        // the main cohort (121 is 11 squared). Example: 2 melee in an army of 8 gives 8 <= 8, so
        // pursuit starts.
        boolean strictNativePursuit = scenario.contactAnnounced
                && !exposedPlayer.isEmpty()
                && (melee.isEmpty()
                || melee.size() * 4 <= playerArmy.size()
                || nearestTargetDistanceSq(scenario.cohorts.get(CohortType.MAIN), melee)
                > 121.0D);
        if (strictNativePursuit) {
            issueRearPursuit(level, scenario, exposedPlayer, mainCenter, force);
            return;
        }
        // Pursuit is switched off whenever its conditions fail, so it never outlives them.
        setRearPursuit(scenario, false);

        horizontalDistance(mainCenter, analysis.center);
        // Phase is ADVANCE before contact. After contact it stays ENGAGED until the main cohort
        // records an advanced section, then it becomes BREAKTHROUGH. It must be set before
        // applyBattleDiscipline reads it.
        scenario.phase = scenario.contactAnnounced ? (scenario.cohorts.get(CohortType.MAIN).advancedSections.isEmpty()
                ? BattlePhase.ENGAGED : BattlePhase.BREAKTHROUGH) : BattlePhase.ADVANCE;
        applyBattleDiscipline(scenario);

        // Discipline is still applied after contact; only the positional orders below are skipped.
        if (scenario.contactAnnounced) {
            // No new strategic orders once contact has been made.
            return;
        }

        // The main cohort goes four deep when outnumbered by more than 1.25 to 1. Example: 10
        // alive against 13 gives 12.5 < 13. The max(1, ...) keeps an empty player army from
        // counting as outnumbering.
        boolean massedMainGroup = aliveCount(scenario) * 1.25D < Math.max(1, playerArmy.size());
        FormationController.Shape mainShape = FormationController.Shape.LINE;
        // A deep enemy column overrides the massed case and always gets two ranks.
        int mainRanks = analysis.shape == EnemyShape.DEEP_COLUMN ? 2 : massedMainGroup ? 4 : 3;
        Vec3 mainTarget = analysis.shape == EnemyShape.SPLIT_LINE
                ? analysis.center.m_82549_(analysis.right.m_82490_(analysis.gapOffset))
                : analysis.center;
        mainTarget = terrainAnchor(level, mainTarget, 3);
        commandCohort(scenario, CohortType.MAIN, mainShape, mainTarget, heading, mainRanks, force);

        // The support line stays behind the heavy infantry instead of joining the initial charge.
        double archerDistance = analysis.shape == EnemyShape.COMPACT ? 11.0D : 9.0D;
        Vec3 archerTarget = mainCenter.m_82546_(worldDirection.m_82490_(archerDistance));
        // 49 is 7 squared. Archers with a player unit within 7 blocks step back 7 blocks from
        // where they actually stand, not from their planned spot.
        if (nearestTargetDistanceSq(scenario.cohorts.get(CohortType.ARCHERS), playerArmy) < 49.0D) {
            archerTarget = cohortCenter(scenario.cohorts.get(CohortType.ARCHERS), archerTarget)
                    .m_82546_(worldDirection.m_82490_(7.0D));
        }
        commandCohort(scenario, CohortType.ARCHERS, FormationController.Shape.LINE,
                terrainAnchor(level, archerTarget, 3), heading, 1, force);

        // Wings take distinct left and right targets beside the enemy; wide lines get a broader envelopment.
        double winglineOffset = Mth.m_14008_(analysis.width * 0.5D + (analysis.shape == EnemyShape.WIDE_LINE ? 5.5D : 3.5D), 6.0D, 18.0D);
        if (analysis.shape == EnemyShape.DEEP_COLUMN) {
            winglineOffset = Math.min(winglineOffset, 8.0D);
        }
        Vec3 leftTarget = analysis.center.m_82546_(analysis.right.m_82490_(winglineOffset)).m_82546_(worldDirection.m_82490_(1.5));
        Vec3 rightTarget = analysis.center.m_82549_(analysis.right.m_82490_(winglineOffset)).m_82546_(worldDirection.m_82490_(1.5));
        FormationController.Shape wingShape = FormationController.Shape.LINE;
        commandCohort(scenario, CohortType.LEFT_WING, wingShape, terrainAnchor(level, leftTarget, 2), heading, 2, force);
        commandCohort(scenario, CohortType.RIGHT_WING, wingShape, terrainAnchor(level, rightTarget, 2), heading, 2, force);

        // Hold the reserve behind the line while the main group is healthy. It is committed against the
        // weaker enemy side only once the roster is depleted.
        boolean commitReserve = scenario.contactAnnounced || aliveCount(scenario) < scenario.initialSize * 0.82D;
        // Ties go to the -1 side.
        double reserveOffset = analysis.leftCount <= analysis.rightCount ? -1.0D : 1.0D;
        // The offset is a quarter of the enemy width, never less than 2 blocks. Example: width 12
        // gives 3.
        Vec3 reserveTarget = analysis.center.m_82549_(analysis.right.m_82490_(reserveOffset * Math.max(2.0D, analysis.width * 0.25D)));
        Vec3 reserveDestination = commitReserve ? reserveTarget
                : mainCenter.m_82546_(worldDirection.m_82490_(6.0D));
        commandCohort(scenario, CohortType.RESERVE,
                commitReserve ? (analysis.shape == EnemyShape.SPLIT_LINE ? FormationController.Shape.VEE : FormationController.Shape.LINE)
                        : FormationController.Shape.SQUARE,
                terrainAnchor(level, reserveDestination, 2), heading, commitReserve ? 2 : 3, force);
    }

    /**
     * Archers always deploy in LINE. These switch expressions have no default, so adding a
     * FreeManeuver fails to compile until every case is covered.
     */
    private static FormationController.Shape freeDeploymentShape(FreeManeuver maneuver, CohortType type) {
        if (type == CohortType.ARCHERS) return FormationController.Shape.LINE;
        if (type == CohortType.RESERVE) {
            return switch (maneuver) {
                case DOUBLE_ENVELOPMENT -> FormationController.Shape.SQUARE;
                case OBLIQUE_LEFT, OBLIQUE_RIGHT -> FormationController.Shape.SQUARE;
                case REFUSED_LEFT, REFUSED_RIGHT -> FormationController.Shape.SQUARE;
                case DEEP_BREAKTHROUGH -> FormationController.Shape.TRIANGLE;
                case FEIGNED_RETREAT -> FormationController.Shape.HOLLOW_SQUARE;
                case DEFENSIVE_CRESCENT -> FormationController.Shape.HOLLOW_SQUARE;
            };
        }
        return switch (maneuver) {
            case DOUBLE_ENVELOPMENT -> type == CohortType.MAIN ? FormationController.Shape.LINE : FormationController.Shape.VEE;
            case OBLIQUE_LEFT, OBLIQUE_RIGHT -> type == CohortType.MAIN ? FormationController.Shape.VEE : FormationController.Shape.TRIANGLE;
            case REFUSED_LEFT, REFUSED_RIGHT -> type == CohortType.MAIN ? FormationController.Shape.LINE : FormationController.Shape.SQUARE;
            case DEEP_BREAKTHROUGH -> type == CohortType.MAIN ? FormationController.Shape.TRIANGLE : FormationController.Shape.LINE;
            case FEIGNED_RETREAT -> type == CohortType.MAIN ? FormationController.Shape.LINE : FormationController.Shape.VEE;
            case DEFENSIVE_CRESCENT -> type == CohortType.MAIN ? FormationController.Shape.VEE : FormationController.Shape.LINE;
        };
    }

    /**
     * Offsets are in blocks from the cohort's stored deployment center. Cohorts a maneuver does
     * not mention keep that center unchanged.
     */
    private static Vec3 freeDeploymentCenter(Scenario scenario, CohortType type, Vec3 base, Vec3 forward, Vec3 right) {
        return switch (scenario.freeManeuver) {
            case DOUBLE_ENVELOPMENT -> type == CohortType.LEFT_WING ? base.m_82546_(right.m_82490_(4.0D))
                    : type == CohortType.RIGHT_WING ? base.m_82549_(right.m_82490_(4.0D)) : base;
            case OBLIQUE_LEFT -> type == CohortType.LEFT_WING ? base.m_82549_(forward.m_82490_(3.0D))
                    : type == CohortType.RIGHT_WING ? base.m_82546_(forward.m_82490_(3.0D)) : base;
            case OBLIQUE_RIGHT -> type == CohortType.RIGHT_WING ? base.m_82549_(forward.m_82490_(3.0D))
                    : type == CohortType.LEFT_WING ? base.m_82546_(forward.m_82490_(3.0D)) : base;
            case REFUSED_LEFT -> type == CohortType.LEFT_WING ? base.m_82546_(forward.m_82490_(5.0D)) : base;
            case REFUSED_RIGHT -> type == CohortType.RIGHT_WING ? base.m_82546_(forward.m_82490_(5.0D)) : base;
            case DEEP_BREAKTHROUGH -> type == CohortType.MAIN ? base.m_82549_(forward.m_82490_(2.0D))
                    : type == CohortType.RESERVE ? base.m_82549_(forward.m_82490_(1.5D)) : base;
            case FEIGNED_RETREAT -> type == CohortType.MAIN ? base.m_82546_(forward.m_82490_(4.0D))
                    : type == CohortType.LEFT_WING ? base.m_82546_(right.m_82490_(3.0D))
                    : type == CohortType.RIGHT_WING ? base.m_82549_(right.m_82490_(3.0D)) : base;
            case DEFENSIVE_CRESCENT -> type == CohortType.MAIN ? base.m_82546_(forward.m_82490_(3.0D))
                    : (type == CohortType.LEFT_WING || type == CohortType.RIGHT_WING)
                    ? base.m_82549_(forward.m_82490_(2.0D)) : base;
        };
    }

    private static void issueFreeDuelOrders(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> playerArmy,
            ForceAnalysis analysis, Vec3 mainCenter, Vec3 forward, boolean force) {
        double contactDistance = horizontalDistance(mainCenter, analysis.center);
        // Before contact, switch to a new maneuver once the current one has run its course.
        if (!scenario.contactAnnounced && contactDistance > 10.0D
                && scenario.ticks >= scenario.maneuverUntil
                && (scenario.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT || scenario.maneuverChanges > 0)) {
            chooseNextFreeManeuver(level, scenario, playerArmy, analysis);
        }
        Vec3 right = analysis.right;
        // Example: enemy width 10 gives 5 + 8 = 13 before m_14008_ is applied with 10 and 23.
        double wing = Mth.m_14008_(analysis.width * 0.5D + 8.0D, 10.0D, 23.0D);
        double reserveSide = analysis.leftCount <= analysis.rightCount ? -1.0D : 1.0D;
        // The weak point lies on the side with fewer enemies. Example: width 20 gives 5.6, and the
        // floor is 2.5.
        Vec3 weak = analysis.center.m_82549_(right.m_82490_(reserveSide * Math.max(2.5D, analysis.width * 0.28D)));
        Vec3 mainPoint = analysis.center;
        Vec3 left = analysis.center.m_82546_(right.m_82490_(wing));
        Vec3 rightPoint = analysis.center.m_82549_(right.m_82490_(wing));
        Vec3 reserve = mainCenter.m_82546_(forward.m_82490_(6.0D));
        Vec3 archers = mainCenter.m_82546_(forward.m_82490_(9.0D));
        FormationController.Shape mainShape = FormationController.Shape.LINE;
        FormationController.Shape leftShape = FormationController.Shape.LINE;
        FormationController.Shape rightShape = FormationController.Shape.LINE;
        FormationController.Shape reserveShape = FormationController.Shape.SQUARE;
        int mainRanks = 3;

        switch (scenario.freeManeuver) {
            case DOUBLE_ENVELOPMENT -> {
                mainPoint = analysis.center.m_82546_(forward.m_82490_(1.5D));
                left = analysis.center.m_82546_(right.m_82490_(wing)).m_82549_(forward.m_82490_(7.0D));
                rightPoint = analysis.center.m_82549_(right.m_82490_(wing)).m_82549_(forward.m_82490_(7.0D));
                leftShape = rightShape = FormationController.Shape.VEE;
                reserve = mainCenter.m_82546_(forward.m_82490_(4.0D));
            }
            case OBLIQUE_LEFT, OBLIQUE_RIGHT -> {
                // Here -1 sends the deep flank to the left. The refused flank is placed relative
                // to scenario.origin rather than the enemy.
                double direction = scenario.freeManeuver == FreeManeuver.OBLIQUE_LEFT ? -1.0D : 1.0D;
                Vec3 point = analysis.center.m_82549_(right.m_82490_(direction * Math.max(4.0D, analysis.width * 0.38D)));
                mainPoint = point.m_82546_(forward.m_82490_(1.0D));
                mainShape = FormationController.Shape.VEE;
                Vec3 deep = point.m_82549_(right.m_82490_(direction * 5.0D)).m_82549_(forward.m_82490_(6.0D));
                Vec3 refuse = scenario.origin.m_82546_(forward.m_82490_(5.0D)).m_82549_(right.m_82490_(-direction * 8.0D));
                if (direction < 0.0D) {
                    left = deep;
                    rightPoint = refuse;
                } else {
                    rightPoint = deep;
                    left = refuse;
                }
                leftShape = rightShape = FormationController.Shape.TRIANGLE;
                reserve = point.m_82546_(forward.m_82490_(6.0D));
            }
            case REFUSED_LEFT, REFUSED_RIGHT -> {
                boolean refuseLeft = scenario.freeManeuver == FreeManeuver.REFUSED_LEFT;
                // The sign is the reverse of the oblique case. Refusing the left pushes the main
                // cohort and the attacking wing toward +1, while the refused wing sits 10 blocks
                // to the origin's left and 8 back.
                double direction = refuseLeft ? 1.0D : -1.0D;
                mainPoint = analysis.center.m_82549_(right.m_82490_(direction * analysis.width * 0.22D))
                        .m_82546_(forward.m_82490_(2.0D));
                Vec3 refused = scenario.origin.m_82546_(forward.m_82490_(8.0D))
                        .m_82549_(right.m_82490_(refuseLeft ? -10.0D : 10.0D));
                Vec3 attack = analysis.center.m_82549_(right.m_82490_(direction * wing))
                        .m_82549_(forward.m_82490_(3.0D));
                if (refuseLeft) {
                    left = refused;
                    rightPoint = attack;
                    leftShape = FormationController.Shape.SQUARE;
                } else {
                    rightPoint = refused;
                    left = attack;
                    rightShape = FormationController.Shape.SQUARE;
                }
                reserve = refused.m_82549_(right.m_82490_(direction * 4.0D));
                reserveShape = FormationController.Shape.HOLLOW_SQUARE;
            }
            case DEEP_BREAKTHROUGH -> {
                mainPoint = analysis.shape == EnemyShape.SPLIT_LINE
                        ? analysis.center.m_82549_(right.m_82490_(analysis.gapOffset)) : weak;
                mainShape = FormationController.Shape.TRIANGLE;
                mainRanks = 5;
                left = mainPoint.m_82546_(right.m_82490_(5.0D)).m_82546_(forward.m_82490_(2.0D));
                rightPoint = mainPoint.m_82549_(right.m_82490_(5.0D)).m_82546_(forward.m_82490_(2.0D));
                reserve = mainPoint.m_82546_(forward.m_82490_(5.0D));
                reserveShape = FormationController.Shape.TRIANGLE;
            }
            case FEIGNED_RETREAT -> {
                // The withdrawal lasts at least 65 ticks, otherwise two thirds of the maneuver's
                // span. Example: a 150-tick maneuver withdraws for 100 ticks. Closing to 9 blocks
                // or less ends it early.
                int withdrawTicks = Math.max(65, (scenario.maneuverUntil - scenario.maneuverStarted) * 2 / 3);
                if (scenario.ticks < scenario.maneuverStarted + withdrawTicks && contactDistance > 9.0D) {
                    mainPoint = scenario.origin.m_82546_(forward.m_82490_(10.0D));
                    archers = mainPoint.m_82546_(forward.m_82490_(7.0D));
                    left = scenario.origin.m_82546_(right.m_82490_(14.0D)).m_82546_(forward.m_82490_(2.0D));
                    rightPoint = scenario.origin.m_82549_(right.m_82490_(14.0D)).m_82546_(forward.m_82490_(2.0D));
                    reserve = mainPoint.m_82546_(forward.m_82490_(5.0D));
                    reserveShape = FormationController.Shape.HOLLOW_SQUARE;
                } else {
                    // The stage is set on every tick of the counterattack branch and is not reset
                    // here.
                    scenario.maneuverStage = 1;
                    mainPoint = analysis.center;
                    left = analysis.center.m_82546_(right.m_82490_(wing)).m_82549_(forward.m_82490_(8.0D));
                    rightPoint = analysis.center.m_82549_(right.m_82490_(wing)).m_82549_(forward.m_82490_(8.0D));
                    leftShape = rightShape = FormationController.Shape.VEE;
                    reserve = analysis.center.m_82546_(forward.m_82490_(4.0D));
                }
            }
            case DEFENSIVE_CRESCENT -> {
                mainPoint = analysis.center.m_82546_(forward.m_82490_(7.0D));
                mainShape = FormationController.Shape.VEE;
                mainRanks = 4;
                left = analysis.center.m_82546_(right.m_82490_(Math.min(wing, 13.0D))).m_82546_(forward.m_82490_(2.0D));
                rightPoint = analysis.center.m_82549_(right.m_82490_(Math.min(wing, 13.0D))).m_82546_(forward.m_82490_(2.0D));
                reserve = mainPoint.m_82546_(forward.m_82490_(4.0D));
                reserveShape = FormationController.Shape.HOLLOW_SQUARE;
            }
        }

        // Main and archers snap within 3 blocks of their goal, while the wings and reserve snap
        // within 2.
        commandFreeCohort(level, scenario, CohortType.MAIN, mainShape, mainPoint, analysis.center, mainRanks, force, 3);
        commandFreeCohort(level, scenario, CohortType.ARCHERS, FormationController.Shape.LINE, archers, analysis.center, 1, force, 3);
        commandFreeCohort(level, scenario, CohortType.LEFT_WING, leftShape, left, analysis.center, 2, force, 2);
        commandFreeCohort(level, scenario, CohortType.RIGHT_WING, rightShape, rightPoint, analysis.center, 2, force, 2);
        commandFreeCohort(level, scenario, CohortType.RESERVE, reserveShape, reserve, analysis.center,
                reserveShape == FormationController.Shape.SQUARE ? 3 : 2, force, 2);
    }

    private static void commandFreeCohort(ServerLevel level, Scenario scenario, CohortType type,
            FormationController.Shape shape, Vec3 destination, Vec3 enemyCenter, int ranks, boolean force, int radius) {
        // Snap the goal to usable terrain before ordering the cohort there.
        Vec3 anchor = terrainAnchor(level, destination, radius);
        Cohort cohort = scenario.cohorts.get(type);
        Vec3 cohortCenter = cohortCenter(cohort, anchor);
        // A cohort that has never been ordered (sentinel MIN_VALUE) falls back to facing from the
        // origin toward the enemy. Later orders fall back to the last heading issued.
        float fallbackHeading = cohort.lastOrderTick == Integer.MIN_VALUE
                ? yaw(horizontalDirection(scenario.origin, enemyCenter))
                : cohort.lastHeading;
        float heading = stableFacingHeading(cohort, cohortCenter, enemyCenter, fallbackHeading);
        commandCohort(scenario, type, shape, anchor, heading, ranks, force);
    }
}
