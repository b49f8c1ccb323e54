package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.network.NpcNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

/**
 * Battle scenario built from separate infantry, archer, wing and reserve
 * cohorts. Each cohort owns its own formation controller key, and the units
 * of one side share a vanilla scoreboard team.
 */
public final class BattleScenarioManager {
    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }

    private enum EnemyShape { WIDE_LINE, DEEP_COLUMN, COMPACT, SPLIT_LINE }

    private enum BattlePlan {
        SHIELD_BIND,
        PROBING_FLANKS,
        STAGGERED_ASSAULT,
        RESERVE_COUNTER,
        ALL_OUT_CHARGE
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

    private static final Set<UUID> DEBUG_PLAYERS = new HashSet<>();

    private static void sendDebug(ServerPlayer player, List<Scenario> scenarios) {
        if (!DEBUG_PLAYERS.contains(player.m_20148_())) return;
        List<NpcNetworking.BattleDebugMarker> markers = new ArrayList<>();
        StringBuilder phase = new StringBuilder("Battle debug: ");
        int side = 0;
        for (Scenario scenario : scenarios) {
            if (side++ > 0) phase.append(" | ");
            phase.append(scenario.nation.getDisplayName()).append(' ').append(scenario.phase.name());
            if (scenario.freeDuel) phase.append(" / ").append(scenario.freeManeuver.name());
            if (scenario.dynamicCombat) {
                phase.append(" / ").append(scenario.doctrine.name());
            }
            int cohortIndex = 0;
            for (Cohort cohort : scenario.cohorts.values()) {
                int color = debugColor(cohortIndex++, scenario.side);
                Vec3 center = cohortCenter(cohort, scenario.origin);
                markers.add(new NpcNetworking.BattleDebugMarker(center.f_82479_, center.f_82480_, center.f_82481_, color, 0));
                if (cohort.lastDestination != null) {
                    markers.add(new NpcNetworking.BattleDebugMarker(cohort.lastDestination.f_82479_, cohort.lastDestination.f_82480_, cohort.lastDestination.f_82481_, color, 1));
                }
            }
            // Every scenario must have a MAIN cohort, or the next line fails.
            Cohort main = scenario.cohorts.get(CohortType.MAIN);
            double yaw = Math.toRadians(main.lastHeading);
            // This is perpendicular to the heading built by yaw(). Heading 0 faces +z and gives +x
            // here. Section n is drawn 4n blocks along it, so section -2 lies 8 blocks to the
            // other side.
            Vec3 sectionRight = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
            Vec3 mainCenter = cohortCenter(main, scenario.origin);
            for (int section : main.advancedSections) {
                Vec3 point = mainCenter.m_82549_(sectionRight.m_82490_(section * 4.0));
                markers.add(new NpcNetworking.BattleDebugMarker(point.f_82479_, point.f_82480_, point.f_82481_, 0xFFFFFF, 3));
            }
            int targetMarkers = 0;
            for (AbstractRecruitEntity unit : allUnits(scenario)) {
                LivingEntity target = unit.m_5448_();
                // The counter is reset per scenario, so each side shows at most five target
                // markers.
                if (target != null && targetMarkers++ < 5) {
                    markers.add(new NpcNetworking.BattleDebugMarker(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0xFF4040, 2));
                }
            }
        }
        NpcNetworking.sendBattleDebug(player, markers, phase.toString());
    }

    /**
     * The palette is picked by the parity of the side, and the index wraps at five colours, one
     * per CohortType. The index follows the iteration order of the cohort map.
     */
    private static int debugColor(int cohort, int side) {
        int[] first = { 0x4CFF4C, 0x55CCFF, 0xFFD24C, 0xFF8C42, 0xCC66FF };
        int[] second = { 0xFF5555, 0xFF77AA, 0xFFE066, 0xFFAA66, 0xAA88FF };
        return (side & 1) == 0 ? first[cohort % first.length] : second[cohort % second.length];
    }

    /**
     * Arrows go first while the scenario still knows its origin. Each unit leaves the team before
     * the team itself is removed. Mounts are handled before the m_213877_ skip, so units already
     * flagged that way still lose their mount.
     */
    private static void discard(Scenario scenario) {
        clearBattleProjectiles(scenario);
        PlayerTeam team = scenario.scoreboard.m_83489_(scenario.teamName);
        for (Cohort cohort : scenario.cohorts.values()) {
            FormationController.clearFormation(cohort.formationKey);
            for (AbstractRecruitEntity unit : cohort.units) {
                if (team != null) scenario.scoreboard.m_6519_(unit.m_6302_(), team);
                discardScenarioMount(scenario, unit);
                if (unit.m_213877_()) continue;
                // Inventory and every equipment slot are emptied before the unit itself is
                // removed.
                unit.getInventory().m_6211_();
                for (EquipmentSlot slot : EquipmentSlot.values()) unit.m_8061_(slot, ItemStack.f_41583_);
                unit.m_146870_();
            }
        }
        if (team != null) scenario.scoreboard.m_83475_(team);
    }

    /**
     * Only cavalry duels own mounts. The rider is unmounted first. Both the current vehicle and
     * the mount stored by UUID are removed, since the two may differ. If the dimension's level is
     * unavailable, the stored mount is left in place.
     */
    private static void discardScenarioMount(Scenario scenario, AbstractRecruitEntity rider) {
        if (!scenario.cavalryDuel || rider == null) {
            return;
        }
        Entity currentVehicle = rider.m_20202_();
        UUID mountId = rider.getMountUUID();
        rider.m_8127_();
        if (currentVehicle != null && !currentVehicle.m_213877_()) {
            currentVehicle.m_146870_();
        }
        if (mountId == null) {
            return;
        }
        ServerLevel level = scenario.server.m_129880_(scenario.dimension);
        if (level == null) {
            return;
        }
        Entity storedMount = level.m_8791_(mountId);
        if (storedMount != null && !storedMount.m_213877_()) {
            storedMount.m_146870_();
        }
    }

    /**
     * The tag and NarBattleId use the same battle key as units and arrows, so mounts can be
     * matched to this battle alone.
     */
    private static void tagScenarioMounts(Scenario scenario) {
        for (AbstractRecruitEntity rider : allUnits(scenario)) {
            Entity mount = rider.m_20202_();
            if (mount == null) {
                continue;
            }
            mount.m_20049_("nar_battle_scenario_mount");
            mount.getPersistentData().m_128362_("NarBattleId", scenario.battleId);
        }
    }

    /**
     * The box spans 336 blocks across and 192 blocks tall around the origin. Arrows need both the
     * flag and this battle's id, so other battles keep theirs. Arrows outside the box remain.
     */
    private static void clearBattleProjectiles(Scenario scenario) {
        ServerLevel level = scenario.server.m_129880_(scenario.dimension);
        if (level == null) return;
        double radius = 168.0;
        AABB cleanupArea = new AABB(
                scenario.origin.f_82479_ - radius, scenario.origin.f_82480_ - 96.0,
                scenario.origin.f_82481_ - radius, scenario.origin.f_82479_ + radius,
                scenario.origin.f_82480_ + 96.0, scenario.origin.f_82481_ + radius);
        for (AbstractArrow arrow : level.m_6443_(AbstractArrow.class, cleanupArea, candidate ->
                candidate.getPersistentData().m_128471_("NativesAndRomansBattleArrow")
                        && candidate.getPersistentData().m_128403_("NarBattleId")
                        && scenario.battleId.equals(candidate.getPersistentData().m_128342_("NarBattleId")))) {
            arrow.m_146870_();
        }
    }

    /**
     * A blank value or "random" in any case picks at random. Any other name goes to
     * NationRegistry.get with no fallback. An empty registry yields null.
     */
    private static Nation chooseNation(ServerLevel level, String requested) {
        if (requested != null && !requested.isBlank() && !requested.equalsIgnoreCase("random")) return NationRegistry.get(requested);
        List<Nation> nations = new ArrayList<>(NationRegistry.getAll());
        return nations.isEmpty() ? null : nations.get(level.f_46441_.m_188503_(nations.size()));
    }

    /**
     * A named nation is used only if it differs from other. Otherwise the pick is random among the
     * rest, which yields null when other is the only nation.
     */
    private static Nation chooseDifferentNation(ServerLevel level, String requested, Nation other) {
        if (requested != null && !requested.isBlank() && !requested.equalsIgnoreCase("random")) {
            Nation selected = NationRegistry.get(requested);
            if (selected != null && (other == null || !selected.getId().equals(other.getId()))) return selected;
        }
        List<Nation> nations = new ArrayList<>(NationRegistry.getAll());
        if (other != null) nations.removeIf(nation -> nation.getId().equals(other.getId()));
        return nations.isEmpty() ? null : nations.get(level.f_46441_.m_188503_(nations.size()));
    }

    /**
     * floorMod keeps the roll in 0..99 even for negative seeds, so seed -7 rolls 93. The bands are
     * 22/22/22/18/16 percent. Armies under 16 swap the reserve counter for a shield bind, which
     * raises its share to 40 percent.
     */
    private static BattlePlan chooseBattlePlan(int seed, int initialSize) {
        int roll = Math.floorMod(seed, 100);
        if (roll < 22) return BattlePlan.SHIELD_BIND;
        if (roll < 44) return BattlePlan.PROBING_FLANKS;
        if (roll < 66) return BattlePlan.STAGGERED_ASSAULT;
        if (roll < 84) return initialSize >= 16 ? BattlePlan.RESERVE_COUNTER : BattlePlan.SHIELD_BIND;
        return BattlePlan.ALL_OUT_CHARGE;
    }

    private static String planName(BattlePlan plan) {
        return switch (plan) {
            case SHIELD_BIND -> "a shield-wall bind";
            case PROBING_FLANKS -> "probing flanks";
            case RESERVE_COUNTER -> "a reserve counterattack";
            case ALL_OUT_CHARGE -> "a shield rush";
            case STAGGERED_ASSAULT -> "a staggered assault";
        };
    }

    private static String maneuverName(FreeManeuver maneuver) {
        return switch (maneuver) {
            case DOUBLE_ENVELOPMENT -> "a double envelopment";
            case DEEP_BREAKTHROUGH -> "a deep breakthrough wedge";
            case OBLIQUE_LEFT -> "an oblique assault from the left";
            case OBLIQUE_RIGHT -> "an oblique assault from the right";
            case REFUSED_LEFT -> "a refused left flank";
            case REFUSED_RIGHT -> "a refused right flank";
            case FEIGNED_RETREAT -> "a feigned retreat and ambush";
            case DEFENSIVE_CRESCENT -> "a defensive crescent";
        };
    }

    /**
     * The box spans 240 by 64 blocks. Units must carry the scenario tag and this battle's id, and
     * sit on a different side than this scenario.
     */
    private static List<AbstractRecruitEntity> duelEnemies(ServerLevel level, Scenario scenario) {
        AABB area = new AABB(
                scenario.origin.f_82479_ - 120.0, scenario.origin.f_82480_ - 32.0, scenario.origin.f_82481_ - 120.0,
                scenario.origin.f_82479_ + 120.0, scenario.origin.f_82480_ + 32.0, scenario.origin.f_82481_ + 120.0);
        return level.m_6443_(AbstractRecruitEntity.class, area, unit -> unit.m_6084_()
                && unit.m_19880_().contains("nar_battle_scenario_unit")
                && unit.getPersistentData().m_128403_("NarBattleId")
                && scenario.battleId.equals(unit.getPersistentData().m_128342_("NarBattleId"))
                && unit.getPersistentData().m_128451_("NarBattleSide") != scenario.side);
    }

    private static String prettyShape(EnemyShape shape) {
        return switch (shape) {
            case WIDE_LINE -> "wide line";
            case DEEP_COLUMN -> "deep column";
            case COMPACT -> "compact formation";
            case SPLIT_LINE -> "split line";
        };
    }

    /**
     * The ids are in priority order. The first id with any match wins, whatever the order of
     * offers.
     */
    private static HireOffer findOffer(List<HireOffer> offers, String... ids) {
        for (String id : ids) {
            for (HireOffer offer : offers) {
                if (offer.id().equals(id)) return offer;
            }
        }
        return null;
    }

    private static FormationController.Shape shape(CohortType type) {
        return switch (type) {
            case MAIN, ARCHERS, LEFT_WING, RIGHT_WING -> FormationController.Shape.LINE;
            case RESERVE -> FormationController.Shape.SQUARE;
        };
    }

    private static int ranks(CohortType type) {
        return switch (type) {
            case MAIN -> 3;
            case ARCHERS -> 1;
            case LEFT_WING, RIGHT_WING -> 2;
            case RESERVE -> 3;
        };
    }

    /**
     * Only units passing m_6084_ are averaged. When none pass, fallback is returned, so there is
     * never a division by zero.
     */
    private static Vec3 cohortCenter(Cohort cohort, Vec3 fallback) {
        double x = 0.0, y = 0.0, z = 0.0;
        int count = 0;
        for (AbstractRecruitEntity unit : cohort.units) {
            if (!unit.m_6084_()) continue;
            x += unit.m_20185_();
            y += unit.m_20186_();
            z += unit.m_20189_();
            count++;
        }
        return count == 0 ? fallback : new Vec3(x / count, y / count, z / count);
    }

    /**
     * Looking straight up or down leaves no horizontal part, so +z is used.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        double length = Math.hypot(look.f_82479_, look.f_82481_);
        if (length < 0.0001) return new Vec3(0.0, 0.0, 1.0);
        return new Vec3(look.f_82479_ / length, 0.0, look.f_82481_ / length);
    }

    /**
     * Points in the same column give +z instead of dividing by zero.
     */
    private static Vec3 horizontalDirection(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        double length = Math.hypot(dx, dz);
        return length < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(dx / length, 0.0, dz / length);
    }

    /**
     * A direction of +z gives 0 degrees and +x gives -90 degrees.
     */
    private static float yaw(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
    }

    /**
     * Picks the flattest nearby ground. It tries a 5x5 grid of columns two blocks apart within 4
     * blocks of the desired point and scores each as 8 times the squared height spread plus the
     * squared offset. A 1-block spread scores 8 and an offset of (2,0) scores 4, so flatness
     * outweighs closeness. If every column holds fluid, the desired point comes back unchanged.
     */
    private static Vec3 terrainAnchor(ServerLevel level, Vec3 desired, int halfSpan) {
        Vec3 best = desired;
        double bestScore = Double.MAX_VALUE;
        for (int dx = -4; dx <= 4; dx += 2) {
            for (int dz = -4; dz <= 4; dz += 2) {
                BlockPos column = BlockPos.m_274561_(desired.f_82479_ + dx, desired.f_82480_, desired.f_82481_ + dz);
                BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
                // skip candidate columns with fluid at or just below the surface
                if (!level.m_6425_(ground.m_7495_()).m_76178_() || !level.m_6425_(ground).m_76178_()) continue;
                int minY = ground.m_123342_(), maxY = ground.m_123342_();
                // Stepping by halfSpan samples only the centre, edge midpoints and corners of the
                // footprint. With halfSpan 0 the step becomes 1, so only the centre is read.
                for (int ox = -halfSpan; ox <= halfSpan; ox += Math.max(1, halfSpan)) {
                    for (int oz = -halfSpan; oz <= halfSpan; oz += Math.max(1, halfSpan)) {
                        int y = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ground.m_7918_(ox, 0, oz)).m_123342_();
                        minY = Math.min(minY, y);
                        maxY = Math.max(maxY, y);
                    }
                }
                double deviation = dx * dx + dz * dz;
                double score = (maxY - minY) * (maxY - minY) * 8.0 + deviation;
                if (score < bestScore) {
                    bestScore = score;
                    best = new Vec3(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
                }
            }
        }
        return best;
    }

    /**
     * The y difference is ignored.
     */
    private static double horizontalDistance(Vec3 first, Vec3 second) {
        return Math.sqrt(horizontalDistanceSq(first, second));
    }

    private static double horizontalDistanceSq(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }
}
