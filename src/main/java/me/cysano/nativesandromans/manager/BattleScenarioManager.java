package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.fml.ModList;

/**
 * Holds all battle state in static maps keyed by the owning player's UUID. Each player has at most
 * one scenario or one duel, because every start path calls stop first.
 */
public final class BattleScenarioManager {
    public static final String TAG_UNIT = "nar_battle_scenario_unit";
    /** Marks mounts spawned for a battle scenario. */
    public static final String TAG_MOUNT = "nar_battle_scenario_mount";
    private static final String TARGET_OWNER_KEY = "NarBattleTargetOwner";

    private static final String BATTLE_ID_KEY = "NarBattleId";
    private static final String BATTLE_SIDE_KEY = "NarBattleSide";
    private static final String AI_DUEL_KEY = "NarBattleAiDuel";
    private static final String BATTLE_PROJECTILE_KEY = "NativesAndRomansBattleArrow";

    private static final int DEFAULT_SIZE = 40;
    /**
     * 80 ticks is four seconds at 20 ticks per second, which matches the deployment warning sent
     * to the player.
     */
    private static final int DEPLOY_TICKS = 80;
    /**
     * 24,000 ticks is twenty minutes. After that the scenario is discarded whatever its state.
     */
    private static final int MAX_TICKS = 24_000;
    private static final double BATTLE_RADIUS = 120.0;
    private static final double CHARGE_DISTANCE = 11.0;
    private static final int CHARGE_WINDOW = 55;
    /**
     * Once the army is broken, the player gets 320 ticks (16 seconds) of pursuit before the
     * scenario ends in victory.
     */
    private static final int PURSUIT_TICKS = 320;

    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }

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

    private enum BattlePlan {
        SHIELD_BIND,
        PROBING_FLANKS,
        STAGGERED_ASSAULT,
        RESERVE_COUNTER,
        ALL_OUT_CHARGE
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

    /** Strategic operation a general pursues in a free duel. */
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

    private record ForceAnalysis(Vec3 center, Vec3 forward, Vec3 right, double width, double depth,
                                 int leftCount, int rightCount, double gapOffset, EnemyShape shape) { }

    private static final class Cohort {
        /**
         * Each cohort gets its own random key, so two cohorts never share a formation.
         */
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

    private static final class Scenario {
        final UUID ownerId;
        final ResourceKey<Level> dimension;
        final Nation nation;
        final Vec3 origin;
        final EnumMap<CohortType, Cohort> cohorts = new EnumMap<>(CohortType.class);
        final int initialSize;
        final UUID battleId;
        final int side;
        final boolean aiDuel;
        final boolean freeDuel;
        final boolean cavalryDuel;
        final BattlePlan battlePlan;
        final int planSeed;
        final String teamName;
        final Scoreboard scoreboard;
        final MinecraftServer server;
        int ticks;
        boolean advanceAnnounced;
        boolean contactAnnounced;
        boolean reserveCommitted;
        boolean pursuingRear;
        boolean dynamicCombat;
        int contactTick;
        CombatDoctrine doctrine = CombatDoctrine.PRESS_CENTER;
        int doctrineUntil;
        /**
         * -1 stands for "not yet counted", since a real enemy count is never negative.
         */
        int lastEnemyCount = -1;
        int lastProgressTick;
        /**
         * -1 until formation contact is recorded.
         */
        int formationContactTick = -1;
        int planStage;
        FreeManeuver freeManeuver;
        int maneuverUntil;
        int maneuverStarted;
        int maneuverStage;
        int maneuverChanges;
        int freeContactStage;
        final Map<UUID, Vec3> safePositions = new HashMap<>();
        final Set<UUID> routed = new HashSet<>();
        boolean wavering;
        boolean broken;
        /**
         * -1 until the army first breaks. The tick loop sets it once, then measures the pursuit
         * window from it.
         */
        int fullRoutTick = -1;
        BattlePhase phase = BattlePhase.DEPLOY;
        EnemyShape observedShape = EnemyShape.COMPACT;

        /**
         * A single-army scenario always gets a fresh battle id, side 0, and no duel flags.
         */
        Scenario(ServerPlayer owner, Nation nation, Vec3 origin, int initialSize) {
            this(owner, nation, origin, initialSize, UUID.randomUUID(), 0, false, false, false);
        }

        Scenario(ServerPlayer owner, Nation nation, Vec3 origin, int initialSize,
                 UUID battleId, int side, boolean aiDuel, boolean freeDuel, boolean cavalryDuel) {
            this.ownerId = owner.m_20148_();
            this.dimension = owner.m_9236_().m_46472_();
            this.nation = nation;
            this.origin = origin;
            this.initialSize = initialSize;
            this.battleId = battleId;
            this.side = side;
            this.aiDuel = aiDuel;
            this.freeDuel = freeDuel;
            this.cavalryDuel = cavalryDuel;
            // The seed is deterministic per battle, nation, side and size. floorMod keeps it in
            // 0..9999 even when the hash products overflow or go negative. The two duel sides
            // share a battle id, but the side term differs by 101, which usually gives them
            // different seeds.
            planSeed = Math.floorMod(battleId.hashCode() * 31 + nation.getId().hashCode() * 17
                    + side * 101 + initialSize * 7, 10_000);
            this.battlePlan = chooseBattlePlan(planSeed, initialSize);
            // With eight maneuvers this is floorMod(seed + 3*side, 8). For example, seed 4321 on
            // side 1 gives 4324 mod 8 = 4, which is OBLIQUE_RIGHT.
            this.freeManeuver = FreeManeuver.values()[Math.floorMod(planSeed + side * 3,
                    FreeManeuver.values().length)];
            // The first maneuver lasts until a tick in 150..209.
            this.maneuverUntil = 150 + Math.floorMod(planSeed, 60);
            this.maneuverStarted = 80;
            // The name is "nar" plus the first six characters of the battle id plus the side
            // digit. Both sides of a duel share the prefix and differ only in the last character.
            this.teamName = "nar" + battleId.toString().substring(0, 6) + side;
            this.scoreboard = owner.m_20194_().m_129896_();
            this.server = owner.m_20194_();
            // Every cohort type is filled in here, so later lookups in the map always find a
            // cohort.
            for (CohortType type : CohortType.values()) cohorts.put(type, new Cohort());
        }
    }

    private static final class Duel {
        final UUID observerId;
        final ResourceKey<Level> dimension;
        final Scenario first, second;
        final boolean freeDuel;
        final boolean cavalryDuel;
        int ticks;
        boolean contactAnnounced;
        Duel(ServerPlayer observer, Scenario first, Scenario second, boolean freeDuel, boolean cavalryDuel) {
            this.observerId = observer.m_20148_();
            this.dimension = observer.m_9236_().m_46472_();
            this.first = first;
            this.second = second;
            this.freeDuel = freeDuel;
            this.cavalryDuel = cavalryDuel;
        }
    }

    private static final Map<UUID, Scenario> ACTIVE = new HashMap<>();
    private static final Map<UUID, Duel> DUELS = new HashMap<>();
    private static final Set<UUID> DEBUG_PLAYERS = new HashSet<>();

    private BattleScenarioManager() { }

    public static int start(ServerPlayer player, int requestedSize, String requestedNation) {
        // Clears any earlier scenario or duel silently, so the new one replaces it.
        stop(player, false);
        Nation nation = chooseNation(player.m_284548_(), requestedNation);
        if (nation == null) {
            player.m_213846_(Component.m_237113_("No valid nation equipment roster is available.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // A size of zero or less falls back to 40, and the result is clamped to 8..120. For
        // example, 500 becomes 120.
        int size = Mth.m_14045_(requestedSize <= 0 ? DEFAULT_SIZE : requestedSize, 8, 120);
        Vec3 look = horizontalLook(player);
        // Deploy the enemy army 34 blocks ahead of the player.
        Vec3 origin = player.m_20182_().m_82549_(look.m_82490_(34.0));
        Scenario scenario = new Scenario(player, nation, origin, size);
        // If spawning fails, the scenario is discarded before it is ever put in the map, so the
        // tick loop never sees it.
        if (!spawnArmy(player.m_284548_(), scenario, look)) {
            discard(scenario);
            player.m_213846_(Component.m_237113_("The test army could not be deployed here.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // The scenario is registered before the first orders go out, so it is already active when
        // they are issued.
        ACTIVE.put(player.m_20148_(), scenario);
        issueOrders(player.m_284548_(), player, scenario, true);
        player.m_213846_(Component.m_237113_("Battle scenario: " + nation.getDisplayName()
                        + " army (" + aliveCount(scenario) + ") deployed 34 blocks ahead.")
                .m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237113_("You have four seconds to arrange your own troops. "
                        + "The enemy will then advance, flank, support its missile line, and commit its reserve.")
                .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    public static int startDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, false, false);
    }

    public static int startFreeDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                    String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, true, false);
    }

    public static int startCavalryDuel(ServerPlayer player, int requestedSize,
                                       String firstNationId, String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, true, true);
    }

    private static int startDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                 String secondNationId, boolean freeDuel, boolean cavalryDuel) {
        stop(player, false);
        // A cavalry duel needs both mods loaded. The check runs before any nation lookup or
        // spawning.
        if (cavalryDuel && (!ModList.get().isLoaded("livestockxrecruits")
                || !ModList.get().isLoaded("dragnlivestock"))) {
            player.m_213846_(Component.m_237113_(
                    "Cavalry Duel requires LivestockxRecruits and DragN's Livestock Overhaul.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        Nation firstNation = chooseNation(player.m_284548_(), firstNationId);
        Nation secondNation = chooseDifferentNation(player.m_284548_(), secondNationId, firstNation);
        if (firstNation == null || secondNation == null) {
            player.m_213846_(Component.m_237113_("Two valid nation rosters are required.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Duel armies are capped at 100 per side, lower than the 120 allowed for a single army.
        int size = Mth.m_14045_(requestedSize <= 0 ? DEFAULT_SIZE : requestedSize, 8, 100);
        Vec3 look = horizontalLook(player);
        Vec3 battleCenter = player.m_20182_().m_82549_(look.m_82490_(45.0));
        UUID battleId = UUID.randomUUID();
        // The armies sit at battleCenter ± halfSeparation along the look vector. A plain duel puts
        // them 32 blocks apart (29 and 61 blocks ahead of the player). A cavalry duel puts them 68
        // blocks apart (11 and 79 ahead).
        double halfSeparation = cavalryDuel ? 34.0 : freeDuel ? 27.0 : 16.0;
        Scenario first = new Scenario(player, firstNation,
                battleCenter.m_82546_(look.m_82490_(halfSeparation)), size, battleId, 0, true, freeDuel, cavalryDuel);
        Scenario second = new Scenario(player, secondNation,
                battleCenter.m_82549_(look.m_82490_(halfSeparation)), size, battleId, 1, true, freeDuel, cavalryDuel);
        // If both sides rolled the same maneuver, the second shifts by 3 plus 0..3 modulo 8. A
        // shift of 3..6 is never a multiple of 8, so the two maneuvers always end up different.
        if (freeDuel && first.freeManeuver == second.freeManeuver) {
            second.freeManeuver = FreeManeuver.values()[(second.freeManeuver.ordinal() + 3
                    + Math.floorMod(second.planSeed, 4)) % FreeManeuver.values().length];
        }
        // In most free duels where neither side plans a double envelopment, one side is given it.
        if (freeDuel && first.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT
                && second.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT
                && Math.floorMod(battleId.hashCode(), 100) < 65) {
            Scenario enveloping = (battleId.hashCode() & 1) == 0 ? first : second;
            enveloping.freeManeuver = FreeManeuver.DOUBLE_ENVELOPMENT;
            enveloping.maneuverUntil += 140;
        }

        // The two armies are spawned with opposite directions. If the first spawn fails, the
        // second is never attempted, but both are discarded either way.
        if (!spawnArmy(player.m_284548_(), first, look.m_82490_(-1.0))
                || !spawnArmy(player.m_284548_(), second, look)) {
            discard(first);
            discard(second);
            player.m_213846_(Component.m_237113_("The AI battle could not be deployed here.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        Duel duel = new Duel(player, first, second, freeDuel, cavalryDuel);
        DUELS.put(player.m_20148_(), duel);
        // Each side's opening orders target the other side's units, with the other side's origin
        // passed alongside them.
        issueOrdersAgainst(player.m_284548_(), first, allUnits(second), forceCenter(allUnits(second), second.origin), true);
        issueOrdersAgainst(player.m_284548_(), second, allUnits(first), forceCenter(allUnits(first), first.origin), true);
        player.m_213846_(Component.m_237113_((cavalryDuel ? "Cavalry Duel deployed: "
                        : freeDuel ? "Free Duel deployed: " : "AI battle deployed: ")
                        + firstNation.getDisplayName() + " versus " + secondNation.getDisplayName()
                        + " (" + size + " per side).")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.m_213846_(Component.m_237113_(cavalryDuel
                        ? "Mounted generals have room to screen, wheel, charge, disengage and attack the rear with Livestock horses or regional camels."
                        : freeDuel
                        ? "Both generals have full tactical freedom: formations, feints, wedges, refused flanks and encirclements may change during the battle."
                        : "Both generals will analyze and counter the opposing formation.")
                .m_130940_(ChatFormatting.YELLOW));
        if (freeDuel) {
            player.m_213846_(Component.m_237113_("Opening intentions: "
                    + firstNation.getDisplayName() + " chooses " + maneuverName(first.freeManeuver)
                    + "; " + secondNation.getDisplayName() + " chooses "
                    + maneuverName(second.freeManeuver) + ".").m_130940_(ChatFormatting.AQUA));
        }
        return 1;
    }

    public static int stop(ServerPlayer player, boolean notify) {
        Scenario scenario = ACTIVE.remove(player.m_20148_());
        // Both maps are cleared for this player, so stop ends whichever kind of battle is running.
        Duel duel = DUELS.remove(player.m_20148_());
        if (scenario == null && duel == null) {
            if (notify) player.m_213846_(Component.m_237113_("You have no active battle scenario.")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        if (scenario != null) discard(scenario);
        if (duel != null) {
            discard(duel.first);
            discard(duel.second);
        }
        if (notify) player.m_213846_(Component.m_237113_("Battle scenario cleared.")
                .m_130940_(ChatFormatting.YELLOW));
        return 1;
    }

    public static int status(ServerPlayer player) {
        Scenario scenario = ACTIVE.get(player.m_20148_());
        Duel duel = DUELS.get(player.m_20148_());
        if (scenario == null && duel == null) {
            player.m_213846_(Component.m_237113_("No active battle scenario.")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        if (duel != null) {
            player.m_213846_(Component.m_237113_((duel.cavalryDuel ? "Cavalry Duel: "
                            : duel.freeDuel ? "Free Duel: " : "AI Duel: ")
                            + duel.first.nation.getDisplayName() + " " + aliveCount(duel.first)
                            + "/" + duel.first.initialSize + moraleNote(duel.first)
                            + " vs " + duel.second.nation.getDisplayName() + " "
                            + aliveCount(duel.second) + "/" + duel.second.initialSize + moraleNote(duel.second)
                            + ". Counters: " + prettyShape(duel.first.observedShape) + " / "
                            + prettyShape(duel.second.observedShape)
                            + ". Plans: " + planName(duel.first.battlePlan) + " / "
                            + planName(duel.second.battlePlan)
                            + (duel.freeDuel ? ". Free maneuvers: "
                            + maneuverName(duel.first.freeManeuver) + " / "
                            + maneuverName(duel.second.freeManeuver) : "") + ".")
                    .m_130940_(ChatFormatting.GOLD));
            return 1;
        }
        player.m_213846_(Component.m_237113_(scenario.nation.getDisplayName() + ": "
                        + aliveCount(scenario) + "/" + scenario.initialSize + " enemies remain"
                        + moraleNote(scenario)
                        + "; phase: " + (scenario.ticks < DEPLOY_TICKS ? "deploying"
                        : hasContact(scenario) ? "engaged" : "advancing")
                        + "; observed formation: " + prettyShape(scenario.observedShape)
                        + "; plan: " + planName(scenario.battlePlan) + ".")
                .m_130940_(ChatFormatting.GOLD));
        return 1;
    }

    public static int setDebug(ServerPlayer player, boolean enabled) {
        if (enabled) DEBUG_PLAYERS.add(player.m_20148_());
        else {
            DEBUG_PLAYERS.remove(player.m_20148_());
            // An empty list and empty text are sent so the client's overlay is cleared when debug
            // is turned off.
            NpcNetworking.sendBattleDebug(player, List.of(), "");
        }
        player.m_213846_(Component.m_237113_("Battle debug overlay "
                        + (enabled ? "enabled." : "disabled."))
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return 1;
    }

    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Scenario>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Scenario scenario = iterator.next().getValue();
            ServerPlayer player = server.m_6846_().m_11259_(scenario.ownerId);
            // The check runs before ticks is incremented, so the scenario ends when the player
            // leaves, dies or changes dimension, or once 24,000 ticks have passed.
            if (player == null || !player.m_6084_() || player.m_9236_().m_46472_() != scenario.dimension
                    || scenario.ticks++ >= MAX_TICKS) {
                discard(scenario);
                // Removal goes through the iterator so the map can be changed while it is being
                // walked.
                iterator.remove();
                continue;
            }

            // Dead units are pruned before the zero-alive check, so victory is detected on the
            // same tick the last unit dies.
            pruneDead(scenario);
            if (scenario.ticks % 3 == 0) sanitizeTargets(scenario);
            if (scenario.ticks % 2 == 0) applyBattleDiscipline(scenario);
            if (aliveCount(scenario) == 0) {
                player.m_213846_(Component.m_237113_("Victory \u2014 the " + scenario.nation.getDisplayName()
                                + " test army has been defeated.")
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                discard(scenario);
                iterator.remove();
                continue;
            }

            // Because ticks only increases, this fires exactly once, when deployment ends.
            if (scenario.ticks == DEPLOY_TICKS) {
                scenario.advanceAnnounced = true;
                player.m_213846_(Component.m_237113_("The enemy standards dip. Their line advances!")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }

            // Keep the army from engaging while it is still deploying.
            if (scenario.ticks < DEPLOY_TICKS && scenario.ticks % 5 == 0) clearTargets(scenario);
            if (scenario.dynamicCombat) {
                java.util.List<AbstractRecruitEntity> enemies =
                        playerArmy(player.m_284548_(), player, scenario.origin);
                if (scenario.ticks % 2 == 0) preventDynamicCrossing(scenario, enemies);
                if (scenario.ticks % 4 == 0) {
                    driveDynamicCombat(player.m_284548_(), scenario, enemies);
                }
                if (scenario.ticks % 20 == 7) {
                    updateMorale(player.m_284548_(), player, scenario, enemies, enemies.size());
                }
                if (scenario.ticks % 5 == 0) driveRouted(scenario, enemies);
                if (scenario.broken) {
                    // The rout start is recorded only on the first broken tick, so later ticks do
                    // not reset the pursuit timer.
                    if (scenario.fullRoutTick < 0) scenario.fullRoutTick = scenario.ticks;
                    if (scenario.ticks - scenario.fullRoutTick > PURSUIT_TICKS) {
                        player.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName()
                                        + " army has been routed \u2014 the field is yours!")
                                .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                        discard(scenario);
                        iterator.remove();
                        continue;
                    }
                }
            } else if (scenario.ticks >= DEPLOY_TICKS && scenario.ticks % 5 == 0) {
                assignTargets(player.m_284548_(), player, scenario);
                maybeTriggerCloseTactic(player.m_284548_(), player, scenario);
            }

            // Periodically reissue movement orders.
            if (scenario.ticks % 20 == 0) issueOrders(player.m_284548_(), player, scenario, false);
            // After contact, keep reforming the ranks and exploiting gaps in the enemy line.
            if (scenario.contactAnnounced && !scenario.dynamicCombat && scenario.ticks % 10 == 0) {
                java.util.List<AbstractRecruitEntity> enemies =
                        playerArmy(player.m_284548_(), player, scenario.origin);
                reformRanks(scenario);
                exploitLocalGaps(scenario, enemies);
            }
            // Contact is polled every other tick until it has been announced.
            if (!scenario.contactAnnounced && scenario.ticks % 2 == 0 && hasContact(scenario)) {
                handleContact(player.m_284548_(), player, scenario);
            }
            // Remainder 4 staggers this work away from the tick % 10 == 0 passes above.
            if (scenario.contactAnnounced && scenario.ticks % 10 == 4) {
                manageContactPlan(player.m_284548_(), player, scenario,
                        playerArmy(player.m_284548_(), player, scenario.origin));
            }
            if (scenario.ticks % 10 == 0) sendDebug(player, List.of(scenario));
        }
        // Duels are ticked after every single scenario has been processed.
        tickDuels(server);
    }

}
