/*
 * Spawns recruit armies and drives their battle AI from the server tick, either one army against
 * the calling player's owned recruits (ACTIVE) or two spawned armies against each other (DUELS),
 * both keyed by player UUID. Start methods spawn cohorts through spawnArmy and addUnit; tick and
 * tickDuels then prune losses, refresh targets and shields, lay out formations through
 * FormationController, detect contact and stage cohort releases into per-unit dynamic combat with
 * doctrines and morale. Persistent-data keys written at spawn let areEnemies decide hostility.
 * discard removes units, mounts, arrows and the side's scoreboard team.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.fml.ModList;

/**
 * Spawns battle scenarios of recruit armies and runs their battle AI each tick.
 *
 * <p>Battle scenario built from separate infantry, archer, wing and reserve
 * cohorts. Each cohort owns its own formation controller key, and the units
 * of one side share a vanilla scoreboard team.
 *
 * <p>Holds all battle state in static maps keyed by the owning player's UUID. Each player has at most
 * one scenario or one duel, because every start path calls stop first.
 */
public final class BattleScenarioManager {
    /**
     * Entity tag that addUnit puts on every spawned soldier. areEnemies, isScenarioEntity and
     * clearOrphans look for it, and playerArmy excludes tagged recruits, so a battle unit is never
     * counted as part of the player's army.
     */
    public static final String TAG_UNIT = "nar_battle_scenario_unit";
    /** Marks mounts spawned for a battle scenario. */
    public static final String TAG_MOUNT = "nar_battle_scenario_mount";
    /**
     * Persistent-data key holding the UUID of the player the army fights. areEnemies refuses
     * hostility for a tagged unit without it, then matches it against a player's UUID or an owned
     * recruit's owner.
     */
    private static final String TARGET_OWNER_KEY = "NarBattleTargetOwner";

    /**
     * Shared by both sides of one duel and fresh for a standalone scenario, so areEnemies,
     * duelEnemies and clearBattleProjectiles can tell units and arrows of this battle from those
     * of another battle running at the same time.
     */
    private static final String BATTLE_ID_KEY = "NarBattleId";
    /**
     * Holds Scenario.side, 0 or 1; two units with the same battle id are enemies only when these
     * values differ.
     */
    private static final String BATTLE_SIDE_KEY = "NarBattleSide";
    /**
     * Boolean copied from Scenario.aiDuel; when true, areEnemies refuses hostility between a
     * battle unit and players or their recruits.
     */
    private static final String AI_DUEL_KEY = "NarBattleAiDuel";
    /**
     * Boolean flag that tagScenarioProjectile puts on arrows shot by battle units;
     * clearBattleProjectiles and clearOrphans remove arrows carrying it.
     */
    private static final String BATTLE_PROJECTILE_KEY = "NativesAndRomansBattleArrow";

    /**
     * Used when the requested size is zero or negative; the start methods clamp afterwards, and 40
     * lies inside both the 8–120 and 8–100 ranges, so it survives unchanged.
     */
    private static final int DEFAULT_SIZE = 40;
    /**
     * Length of the opening phase in ticks, which start's message calls four seconds. Before it,
     * targets are wiped every fifth tick and cohorts hold their deployment shapes; maneuverStarted
     * also begins here, so a feigned retreat times its withdrawal from the end of deployment.
     */
    private static final int DEPLOY_TICKS = 80;
    /**
     * Lifetime cap: a scenario or duel whose counter has reached 24,000 ticks is discarded on the
     * next check without a result message.
     */
    private static final int MAX_TICKS = 24_000;
    /**
     * Half the horizontal side of the search boxes in playerArmy and duelEnemies; the vertical
     * half-height there is 32 blocks.
     */
    private static final double BATTLE_RADIUS = 120.0;
    private static final double CHARGE_DISTANCE = 11.0;
    /**
     * Ticks after contactTick during which a SURGE doctrine counts as charging, which raises the
     * lane weight in dynamicTarget to 5.0.
     */
    private static final int CHARGE_WINDOW = 55;
    /**
     * Ticks a broken army is left to flee before its battle ends. It is counted from fullRoutTick,
     * so a rout recorded at tick 900 ends the battle on tick 1221.
     */
    private static final int PURSUIT_TICKS = 320;

    /**
     * Each Scenario holds one Cohort per constant; its EnumMap iterates in this order, which sets
     * the colour index sendDebug gives each cohort.
     */
    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }

    /**
     * Label analyzeForce gives an opposing force from its width, depth and widest lateral gap;
     * issueOrdersAgainst, chooseNextFreeManeuver and adaptDoctrine pick their counters from it.
     */
    private enum EnemyShape {
        WIDE_LINE,
        DEEP_COLUMN,
        COMPACT,
        SPLIT_LINE
    }

    /**
     * Set by order issuing, dynamic combat and exploitLocalGaps; applyBattleDiscipline reads it to
     * choose the shield cycle, and sendDebug prints it.
     */
    private enum BattlePhase {
        DEPLOY,
        ADVANCE,
        CHARGE,
        ENGAGED,
        BREAKTHROUGH
    }

    /**
     * Picked once per side from planSeed by chooseBattlePlan; manageContactPlan reads it to decide
     * when each cohort is released after contact.
     */
    private enum BattlePlan {
        SHIELD_BIND,
        PROBING_FLANKS,
        STAGGERED_ASSAULT,
        RESERVE_COUNTER,
        ALL_OUT_CHARGE
    }

    /**
     * Steers per-unit target scoring in dynamicTarget and the shield cycle in
     * applyBattleDiscipline; adaptDoctrine and the contact stages replace it, and doctrineUntil
     * marks when adaptDoctrine may choose again.
     */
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
        /**
         * startDuel and the Scenario constructor pick maneuvers by ordinal arithmetic over
         * values(), so reordering these constants changes which maneuver a given seed yields.
         */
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
     * Result of analyzeForce: center is the mean position, forward points away from the observer
     * (along the units' averaged facing when that is consistent), right is forward turned a
     * quarter, width and depth are extents along right and forward (at least 1), the counts are
     * units more than 0.75 blocks either side of center, and gapOffset is the lateral midpoint of
     * the widest gap between neighbouring units.
     */
    private record ForceAnalysis(Vec3 center, Vec3 forward, Vec3 right, double width, double depth, int leftCount,
            int rightCount, double gapOffset, EnemyShape shape) {
    }

    /**
     * One formation group of a side. formationKey names its layout in FormationController; the
     * last* fields remember the previous order so commandCohort can skip repeats and reformRanks
     * can replay it, with lastOrderTick at Integer.MIN_VALUE meaning no order yet;
     * advancedSections holds 4-block lanes already pushed by exploitLocalGaps; dynamicReleased is
     * set once by releaseCohort.
     */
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
     * One army side with its timers and flags. A standalone scenario advances ticks itself; in a
     * duel, tickDuels overwrites ticks with the duel counter so both sides share one clock. The
     * fields starting at -1 (lastEnemyCount, formationContactTick, fullRoutTick) mean the event
     * has not happened yet.
     */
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
        int lastEnemyCount = -1;
        int lastProgressTick;
        int formationContactTick = -1;
        int planStage;
        FreeManeuver freeManeuver;
        int maneuverUntil;
        int maneuverStarted;
        int maneuverStage;
        int maneuverChanges;
        int freeContactStage;
        /**
         * Last accepted position per released unit, seeded by releaseCohort and updated by
         * preventDynamicCrossing, which moves a unit back here when its last step passed through
         * an enemy.
         */
        final Map<UUID, Vec3> safePositions = new HashMap<>();
        /**
         * UUIDs of fleeing units; targeting and morale loops skip them, driveRouted steers them,
         * and rallyRouted can return them unless the army is broken.
         */
        final Set<UUID> routed = new HashSet<>();
        boolean wavering;
        boolean broken;
        int fullRoutTick = -1;
        BattlePhase phase = BattlePhase.DEPLOY;
        EnemyShape observedShape = EnemyShape.COMPACT;

        /**
         * Standalone scenario: a fresh battle id, side 0 and every duel flag off.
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
            // Mixes battle id, nation, side and size into a seed in 0..9999; floorMod keeps it
            // non-negative when the sum overflows or is negative, so a sum of -3 gives 9997. The
            // plan, opening maneuver, maneuver timer and plan-stage delays all derive from it.
            planSeed = Math.floorMod(battleId.hashCode() * 31 + nation.getId().hashCode() * 17
                    + side * 101 + initialSize * 7, 10_000);
            this.battlePlan = chooseBattlePlan(planSeed, initialSize);
            // The opening maneuver is (planSeed + 3·side) mod 8; with planSeed 1234 on side 1 that
            // is 1237 mod 8 = 5, REFUSED_RIGHT.
            this.freeManeuver = FreeManeuver.values()[Math.floorMod(planSeed + side * 3,
                    FreeManeuver.values().length)];
            // First re-plan point for a free duel falls between tick 150 and tick 209.
            this.maneuverUntil = 150 + Math.floorMod(planSeed, 60);
            this.maneuverStarted = DEPLOY_TICKS;
            // "nar", the first six characters of the battle id, then the side digit: both duel
            // sides share the middle part but get separate teams.
            this.teamName = "nar" + battleId.toString().substring(0, 6) + side;
            this.scoreboard = owner.m_20194_().m_129896_();
            this.server = owner.m_20194_();
            // Filling every type up front means cohorts.get never returns null for the rest of the
            // class.
            for (CohortType type : CohortType.values()) cohorts.put(type, new Cohort());
        }
    }

    /**
     * Pairs the two sides of an AI battle with the player who started it; the duel's own ticks is
     * the clock both scenarios follow.
     */
    private static final class Duel {
        final UUID observerId;
        final ResourceKey<Level> dimension;
        final Scenario first;
        final Scenario second;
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

    /**
     * Player UUID to standalone scenario; tick walks it with an explicit iterator so finished
     * entries can be removed mid-loop.
     */
    private static final Map<UUID, Scenario> ACTIVE = new HashMap<>();
    /**
     * Player UUID to duel; stop clears both maps for the player, so a player holds at most one
     * battle.
     */
    private static final Map<UUID, Duel> DUELS = new HashMap<>();
    /**
     * Players who receive the overlay built by sendDebug.
     */
    private static final Set<UUID> DEBUG_PLAYERS = new HashSet<>();

    private BattleScenarioManager() { }

    /**
     * Starts a standalone battle against the caller's recruits and returns 1 on success or 0 on
     * failure. The order matters: the old battle is cleared, the army spawned, the scenario
     * registered, and then a forced order lays out every cohort at once.
     */
    public static int start(ServerPlayer player, int requestedSize, String requestedNation) {
        stop(player, false);
        Nation nation = chooseNation(player.m_284548_(), requestedNation);
        if (nation == null) {
            player.m_213846_(Component.m_237113_("No valid nation equipment roster is available.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Zero or negative sizes take DEFAULT_SIZE, then the value is clamped to 8..120, so 5
        // becomes 8 and 200 becomes 120.
        int size = Mth.m_14045_(requestedSize <= 0 ? DEFAULT_SIZE : requestedSize, 8, 120);
        Vec3 look = horizontalLook(player);
        // Deploy the enemy army 34 blocks ahead of the player.
        Vec3 origin = player.m_20182_().m_82549_(look.m_82490_(34.0));
        Scenario scenario = new Scenario(player, nation, origin, size);
        // spawnArmy receives the player's facing and turns it round, so this army faces back
        // toward the player.
        if (!spawnArmy(player.m_284548_(), scenario, look)) {
            // Removes whatever units did spawn before the failure, so no partial army stays in the
            // world.
            discard(scenario);
            player.m_213846_(Component.m_237113_("The test army could not be deployed here.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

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

    /**
     * Classic AI battle: both sides follow battle plans and formation orders, without free
     * maneuvers.
     */
    public static int startDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, false, false);
    }

    /**
     * Free duel: maneuvers are picked at the start and may be re-picked during the approach.
     */
    public static int startFreeDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                    String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, true, false);
    }

    /**
     * Cavalry duel; it also sets freeDuel, so it uses the free-maneuver orders together with the
     * mounted combat loop.
     */
    public static int startCavalryDuel(ServerPlayer player, int requestedSize,
                                       String firstNationId, String secondNationId) {
        return startDuel(player, requestedSize, firstNationId, secondNationId, true, true);
    }

    /**
     * Shared setup for the three duel kinds. Both sides get the same battle id with sides 0 and 1
     * and the AI duel flag, so areEnemies makes them fight each other and ignore the observer.
     */
    private static int startDuel(ServerPlayer player, int requestedSize, String firstNationId,
                                 String secondNationId, boolean freeDuel, boolean cavalryDuel) {
        stop(player, false);
        // Cavalry duels depend on these two mods being loaded; the check runs after stop, so a
        // refused start still clears the player's previous battle.
        if (cavalryDuel && (!ModList.get().isLoaded("livestockxrecruits")
                || !ModList.get().isLoaded("dragnlivestock"))) {
            player.m_213846_(Component.m_237113_(
                    "Cavalry Duel requires LivestockxRecruits and DragN's Livestock Overhaul.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }
        Nation firstNation = chooseNation(player.m_284548_(), firstNationId);
        // The second nation excludes the first one's id; if the first lookup failed, other is null
        // and nothing is excluded, but the null check below rejects the start anyway.
        Nation secondNation = chooseDifferentNation(player.m_284548_(), secondNationId, firstNation);
        if (firstNation == null || secondNation == null) {
            player.m_213846_(Component.m_237113_("Two valid nation rosters are required.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        int size = Mth.m_14045_(requestedSize <= 0 ? DEFAULT_SIZE : requestedSize, 8, 100);
        Vec3 look = horizontalLook(player);
        Vec3 battleCenter = player.m_20182_().m_82549_(look.m_82490_(45.0));
        UUID battleId = UUID.randomUUID();
        // Distance from the battle center to each side's origin: 34, 27 or 16 blocks, so the
        // armies start 68, 54 or 32 blocks apart along the player's view, with side 0 nearer the
        // player.
        double halfSeparation = cavalryDuel ? 34.0 : freeDuel ? 27.0 : 16.0;
        Scenario first = new Scenario(player, firstNation,
                battleCenter.m_82546_(look.m_82490_(halfSeparation)), size, battleId, 0, true, freeDuel, cavalryDuel);
        Scenario second = new Scenario(player, secondNation,
                battleCenter.m_82549_(look.m_82490_(halfSeparation)), size, battleId, 1, true, freeDuel, cavalryDuel);
        // Keeps the two opening maneuvers apart: the second is shifted by 3 + planSeed mod 4, a
        // step of 3 to 6 that cannot wrap back to the same constant among eight. Both REFUSED_LEFT
        // (4) with planSeed mod 4 = 2 gives (4 + 5) mod 8 = 1, DEEP_BREAKTHROUGH.
        if (freeDuel && first.freeManeuver == second.freeManeuver) {
            second.freeManeuver = FreeManeuver.values()[(second.freeManeuver.ordinal() + 3
                    + Math.floorMod(second.planSeed, 4)) % FreeManeuver.values().length];
        }
        // In most free duels where neither side plans a double envelopment, one side is given it.
        if (freeDuel && first.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT
                && second.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT
                && Math.floorMod(battleId.hashCode(), 100) < 65) {
            // The parity of the battle id hash picks which side gets the envelopment, and that
            // side's maneuver timer is pushed back 140 ticks.
            Scenario enveloping = (battleId.hashCode() & 1) == 0 ? first : second;
            enveloping.freeManeuver = FreeManeuver.DOUBLE_ENVELOPMENT;
            enveloping.maneuverUntil += 140;
        }

        // Side 0 is given the reversed look, so after spawnArmy turns it round again it faces
        // along look toward side 1; side 1 faces back toward side 0.
        if (!spawnArmy(player.m_284548_(), first, look.m_82490_(-1.0))
                || !spawnArmy(player.m_284548_(), second, look)) {
            // Both sides are discarded even when only the second spawn failed.
            discard(first);
            discard(second);
            player.m_213846_(Component.m_237113_("The AI battle could not be deployed here.")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        Duel duel = new Duel(player, first, second, freeDuel, cavalryDuel);
        DUELS.put(player.m_20148_(), duel);
        // Forced opening orders aimed at the other side's center, which falls back to that side's
        // origin when no unit survived.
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

    /**
     * Clears the player's scenario and duel and removes their units; returns 1 if anything was
     * cleared. Every start path calls it silently first.
     */
    public static int stop(ServerPlayer player, boolean notify) {
        Scenario scenario = ACTIVE.remove(player.m_20148_());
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

    /**
     * Reports the duel when one exists, otherwise the standalone scenario; the phase word for a
     * scenario comes from ticks and hasContact rather than from the BattlePhase field.
     */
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

    /**
     * Disabling also sends an empty marker list and empty text, which clears an overlay already
     * shown.
     */
    public static int setDebug(ServerPlayer player, boolean enabled) {
        if (enabled) DEBUG_PLAYERS.add(player.m_20148_());
        else {
            DEBUG_PLAYERS.remove(player.m_20148_());
            NpcNetworking.sendBattleDebug(player, List.of(), "");
        }
        player.m_213846_(Component.m_237113_("Battle debug overlay "
                        + (enabled ? "enabled." : "disabled."))
                .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        return 1;
    }

    /**
     * Advances standalone scenarios, then duels. Tasks are spread over tick remainders (every 2,
     * 3, 4, 5, 10 and 20 ticks, plus offsets 4 and 7 of 10 and 20) so the heavier passes seldom
     * fall on the same tick.
     */
    public static void tick(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Scenario>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Scenario scenario = iterator.next().getValue();
            ServerPlayer player = server.m_6846_().m_11259_(scenario.ownerId);
            // ticks is post-incremented inside the check, so the first pass runs as tick 1 and the
            // scenario is discarded once the stored count has reached MAX_TICKS; it is also
            // discarded when the owner is offline, fails the liveness check or is in another
            // dimension.
            if (player == null || !player.m_6084_() || player.m_9236_().m_46472_() != scenario.dimension
                    || scenario.ticks++ >= MAX_TICKS) {
                discard(scenario);
                iterator.remove();
                continue;
            }

            // Dead units are pruned every tick so counts stay current; target sanitizing runs
            // every third tick and shield discipline every second tick.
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

            // The counter passes 80 exactly once, so the advance message is sent once per
            // scenario.
            if (scenario.ticks == DEPLOY_TICKS) {
                scenario.advanceAnnounced = true;
                player.m_213846_(Component.m_237113_("The enemy standards dip. Their line advances!")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            }

            // Keep the army from engaging while it is still deploying.
            if (scenario.ticks < DEPLOY_TICKS && scenario.ticks % 5 == 0) clearTargets(scenario);
            // Once dynamic combat starts, formation targeting stops and per-unit control takes
            // over. Morale runs at remainder 7 of 20, an odd tick that never coincides with
            // driveDynamicCombat on multiples of 4; the player's army size is passed as its
            // fighting count because only scenario units enter the routed set.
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
                // A broken army ends the scenario as a win only after PURSUIT_TICKS of flight, not
                // when the last unit dies.
                if (scenario.broken) {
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
            // Contact is probed every second tick until found; handleContact then sets
            // contactAnnounced, which ends the probing.
            if (!scenario.contactAnnounced && scenario.ticks % 2 == 0 && hasContact(scenario)) {
                handleContact(player.m_284548_(), player, scenario);
            }
            // Offset by 4 so plan management does not share a tick with the tenth-tick order and
            // reform passes.
            if (scenario.contactAnnounced && scenario.ticks % 10 == 4) {
                manageContactPlan(player.m_284548_(), player, scenario,
                        playerArmy(player.m_284548_(), player, scenario.origin));
            }
            if (scenario.ticks % 10 == 0) sendDebug(player, List.of(scenario));
        }
        tickDuels(server);
    }

    /**
     * Same schedule as tick, run for both sides of each duel, with each side's enemies taken from
     * the other side's live units instead of a player's army.
     */
    private static void tickDuels(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Duel>> iterator = DUELS.entrySet().iterator();
        while (iterator.hasNext()) {
            Duel duel = iterator.next().getValue();
            ServerPlayer observer = server.m_6846_().m_11259_(duel.observerId);
            // The duel counter is post-incremented like a scenario's; the observer being offline
            // or in another dimension also ends the duel without a result message, while the
            // observer's death does not.
            if (observer == null || observer.m_9236_().m_46472_() != duel.dimension || duel.ticks++ >= MAX_TICKS) {
                discard(duel.first);
                discard(duel.second);
                iterator.remove();
                continue;
            }

            // Both sides follow the duel counter, so deployment, maneuver and doctrine timers line
            // up across the two armies.
            duel.first.ticks = duel.second.ticks = duel.ticks;
            // Mounts are re-tagged every tick because riders may only have their mount after
            // spawning; clearOrphans relies on this tag to find them.
            if (duel.cavalryDuel) {
                tagScenarioMounts(duel.first);
                tagScenarioMounts(duel.second);
            }
            // Prune the dead every tick so soldier counts stay live (both sides).
            pruneDead(duel.first);
            pruneDead(duel.second);
            if (duel.ticks % 3 == 0) {
                sanitizeTargets(duel.first);
                sanitizeTargets(duel.second);
            }
            if (duel.ticks % 2 == 0) {
                applyBattleDiscipline(duel.first);
                applyBattleDiscipline(duel.second);
            }

            int firstAlive = aliveCount(duel.first);
            int secondAlive = aliveCount(duel.second);
            // A wipe-out decides the duel at once; equal counts here can only be zero on both
            // sides.
            if (firstAlive == 0 || secondAlive == 0) {
                String result = firstAlive == secondAlive
                    ? "The AI battle ended in mutual destruction."
                    : (firstAlive > 0 ? duel.first : duel.second).nation.getDisplayName() + " wins the AI battle.";
                observer.m_213846_(Component.m_237113_(result)
                    .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                discard(duel.first);
                discard(duel.second);
                iterator.remove();
                continue;
            }

            // Before DEPLOY_TICKS the sides keep their deployment orders; clearing targets every
            // fifth tick stops early engagement.
            if (duel.ticks < DEPLOY_TICKS) {
                // During the opening phase, keep units as-is; just clear stale targets so they don't immediately charge.
                if (duel.ticks % 5 == 0) {
                    clearTargets(duel.first);
                    clearTargets(duel.second);
                }
            } else {
                // Lists of live units taken once per tick and reused below as each side's enemy
                // list.
                List<AbstractRecruitEntity> firstUnits = allUnits(duel.first);
                List<AbstractRecruitEntity> secondUnits = allUnits(duel.second);

                if (duel.ticks % 5 == 0) {
                    maybeTriggerCloseTactic(observer.m_284548_(), observer, duel.first);
                    maybeTriggerCloseTactic(observer.m_284548_(), observer, duel.second);
                    // The duel's contact flag is also raised once both sides have announced
                    // contact themselves.
                    if (duel.first.contactAnnounced && duel.second.contactAnnounced) duel.contactAnnounced = true;
                }
                if (duel.ticks < 0 && !duel.first.dynamicCombat && duel.ticks % 5 == 0) {
                    // Once the main lines are within 15 blocks of each other, both sides charge.
                    Vec3 firstMain = cohortCenter(duel.first.cohorts.get(CohortType.MAIN), duel.first.origin);
                    Vec3 secondMain = cohortCenter(duel.second.cohorts.get(CohortType.MAIN), duel.second.origin);
                    if (horizontalDistance(firstMain, secondMain) <= 15.0) {
                        launchCharge(observer.m_284548_(), duel.first);
                        launchCharge(observer.m_284548_(), duel.second);
                        duel.contactAnnounced = true;
                        duel.first.contactAnnounced = true;
                        duel.second.contactAnnounced = true;
                        observer.m_213846_(Component.m_237113_("Horns answer horns — both lines break into a charge!")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                    }
                }

                // Each side that has entered dynamic combat is driven individually against the
                // other side's snapshot.
                if (duel.first.dynamicCombat || duel.second.dynamicCombat) {
                    // Sides in dynamic combat are driven by their own maneuvers instead of targeted charges.
                    if (duel.ticks % 2 == 0) {
                        if (duel.first.dynamicCombat) preventDynamicCrossing(duel.first, secondUnits);
                        if (duel.second.dynamicCombat) preventDynamicCrossing(duel.second, firstUnits);
                    }
                    if (duel.ticks % 4 == 0) {
                        if (duel.first.dynamicCombat) driveDynamicCombat(observer.m_284548_(), duel.first, secondUnits);
                        if (duel.second.dynamicCombat) driveDynamicCombat(observer.m_284548_(), duel.second, firstUnits);
                    }
                    if (duel.ticks % 20 == 7) {
                        // The enemy's fighting strength here excludes the other side's routed
                        // units.
                        if (duel.first.dynamicCombat) updateMorale(observer.m_284548_(), observer, duel.first, secondUnits, aliveCount(duel.second) - routedCount(duel.second));
                        if (duel.second.dynamicCombat) updateMorale(observer.m_284548_(), observer, duel.second, firstUnits, aliveCount(duel.first) - routedCount(duel.first));
                    }
                    if (duel.ticks % 5 == 0) {
                        if (duel.first.dynamicCombat) driveRouted(duel.first, secondUnits);
                        if (duel.second.dynamicCombat) driveRouted(duel.second, firstUnits);
                    }
                } else if (duel.ticks % 5 == 0) {
                    // Without a player there is no fallback target, and assignTargets centers its
                    // analysis on the side's own origin when the enemy list is empty.
                    assignTargets(duel.first, secondUnits, null);
                    assignTargets(duel.second, firstUnits, null);
                }

                // Orders are reissued every tenth tick, twice as often as for a standalone
                // scenario.
                if (duel.ticks % 10 == 0) {
                    issueOrdersAgainst(observer.m_284548_(), duel.first, secondUnits, forceCenter(secondUnits, duel.second.origin), false);
                    issueOrdersAgainst(observer.m_284548_(), duel.second, firstUnits, forceCenter(firstUnits, duel.first.origin), false);
                    if (duel.contactAnnounced && !duel.first.dynamicCombat) {
                        reformRanks(duel.first);
                        reformRanks(duel.second);
                        exploitLocalGaps(duel.first, secondUnits);
                        exploitLocalGaps(duel.second, firstUnits);
                    }
                }
            }

            if (duel.first.broken || duel.second.broken) {
                boolean bothBroken = duel.first.broken && duel.second.broken;
                // A rout ends the duel at once if both sides broke, otherwise after the routed side has had time to leave the field.
                Scenario loser = duel.first.broken ? duel.first : duel.second;
                // The rout start is recorded on the first tick a side is seen broken; when both
                // are broken, side 0 is taken as the loser, but bothBroken ends the duel straight
                // away. A side first seen broken at tick 900 loses on tick 1221.
                if (loser.fullRoutTick < 0) loser.fullRoutTick = duel.ticks;
                boolean fieldClear = bothBroken || duel.ticks - loser.fullRoutTick > PURSUIT_TICKS;
                if (fieldClear) {
                    String result = bothBroken
                        ? "Both armies rout — the field is left to the crows."
                        : (loser == duel.first ? duel.second : duel.first).nation.getDisplayName()
                        + " wins the AI battle — the " + loser.nation.getDisplayName() + " army was routed from the field.";
                    observer.m_213846_(Component.m_237113_(result)
                        .m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
                    discard(duel.first);
                    discard(duel.second);
                    iterator.remove();
                    continue;
                }
            }

            // Whichever side reaches contact first triggers handleContact for both, so both
            // contact clocks start on the same tick.
            if (!duel.contactAnnounced && duel.ticks % 2 == 0 && (hasContact(duel.first) || hasContact(duel.second))) {
                duel.contactAnnounced = true;
                // First contact: try to seize (or parry) any opening in the enemy line.
                handleContact(observer.m_284548_(), observer, duel.first);
                handleContact(observer.m_284548_(), observer, duel.second);
                // The clash sounds play at side 0's melee center.
                Vec3 clash = dynamicMeleeCenter(duel.first);
                playBattleSfx(observer.m_284548_(), clash, "sword_clash_random", 2.0F, 1.0F);
                playBattleSfx(observer.m_284548_(), clash, "shield_bash_random", 2.0F, 1.0F);
                observer.m_213846_(Component.m_237113_("The two AI battle lines have made contact: "
                    + (duel.freeDuel ? maneuverName(duel.first.freeManeuver) : planName(duel.first.battlePlan))
                    + " meets "
                    + (duel.freeDuel ? maneuverName(duel.second.freeManeuver) : planName(duel.second.battlePlan))
                    + "!").m_130944_(ChatFormatting.RED, ChatFormatting.BOLD));
            }

            // After contact, each side keeps managing its contact plan or free maneuver.
            if (duel.contactAnnounced && duel.ticks % 10 == 4) {
                if (duel.freeDuel) {
                    manageFreeDuelContact(observer.m_284548_(), observer, duel.first, allUnits(duel.second));
                    manageFreeDuelContact(observer.m_284548_(), observer, duel.second, allUnits(duel.first));
                } else {
                    manageContactPlan(observer.m_284548_(), observer, duel.first, allUnits(duel.second));
                    manageContactPlan(observer.m_284548_(), observer, duel.second, allUnits(duel.first));
                }
            }

            if (duel.ticks % 10 == 0) sendDebug(observer, List.of(duel.first, duel.second));
        }
    }

    /**
     * Discards every tracked battle, then empties all three maps.
     */
    public static void shutdown() {
        for (Scenario scenario : ACTIVE.values()) discard(scenario);
        for (Duel duel : DUELS.values()) {
            discard(duel.first);
            discard(duel.second);
        }
        ACTIVE.clear();
        DUELS.clear();
        DEBUG_PLAYERS.clear();
    }

    /**
     * Removes tagged units, tagged mounts and flagged arrows from every loaded level, then drops
     * the state without calling discard. Entities are collected during the scan and removed
     * afterwards, so the level's entity iteration is not changed while it runs.
     */
    public static void clearOrphans(MinecraftServer server) {
        List<Entity> orphans = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity.m_19880_().contains(TAG_UNIT) || entity.m_19880_().contains(TAG_MOUNT)
                    || entity.getPersistentData().m_128471_(BATTLE_PROJECTILE_KEY)) orphans.add(entity);
            }
        }
        for (Entity entity : orphans) entity.m_146870_();
        ACTIVE.clear();
        DUELS.clear();
        DEBUG_PLAYERS.clear();
    }

    /**
     * Central hostility test. Two tagged entities are enemies only when both are recruits with the
     * same stored battle id and different sides, so units of one standalone army, all side 0,
     * never fight each other. With one tagged side, that unit needs a stored target owner and no
     * AI duel flag; then a player counts if the UUID matches and both state checks pass, and a
     * recruit if it is owned by that player.
     */
    public static boolean areEnemies(AbstractRecruitEntity reference, LivingEntity candidate) {
        boolean referenceScenario = reference.m_19880_().contains(TAG_UNIT);
        boolean candidateScenario = candidate.m_19880_().contains(TAG_UNIT);
        if (referenceScenario && candidateScenario) {
            if (!(candidate instanceof AbstractRecruitEntity other)) return false;
            return reference.getPersistentData().m_128403_(BATTLE_ID_KEY)
                && other.getPersistentData().m_128403_(BATTLE_ID_KEY)
                && reference.getPersistentData().m_128342_(BATTLE_ID_KEY).equals(other.getPersistentData().m_128342_(BATTLE_ID_KEY))
                && reference.getPersistentData().m_128451_(BATTLE_SIDE_KEY) != other.getPersistentData().m_128451_(BATTLE_SIDE_KEY);
        }
        if (referenceScenario == candidateScenario) return false;
        AbstractRecruitEntity scenarioUnit = referenceScenario ? reference : (candidate instanceof AbstractRecruitEntity recruit ? recruit : null);
        LivingEntity other = referenceScenario ? candidate : reference;
        // Without a stored target owner there is nobody to fight, so hostility is refused.
        if (scenarioUnit == null || !scenarioUnit.getPersistentData().m_128403_(TARGET_OWNER_KEY)) return false;
        // Units of an AI duel never treat players or their recruits as enemies.
        if (scenarioUnit.getPersistentData().m_128471_(AI_DUEL_KEY)) return false;
        UUID targetOwner = scenarioUnit.getPersistentData().m_128342_(TARGET_OWNER_KEY);
        if (other instanceof Player player) {
            return targetOwner.equals(player.m_20148_()) && !player.m_7500_() && !player.m_5833_();
        }
        if (other instanceof AbstractRecruitEntity recruit) {
            return recruit.getIsOwned() && targetOwner.equals(recruit.getOwnerUUID());
        }
        return false;
    }

    /**
     * True for two tagged entities that are not enemies; if either tagged entity is not a recruit,
     * the pair counts as friendly without consulting areEnemies.
     */
    public static boolean areFriendlyScenarioUnits(Entity first, Entity second) {
        if (first == null || second == null || !first.m_19880_().contains(TAG_UNIT)
            || !second.m_19880_().contains(TAG_UNIT)) return false;
        if (!(first instanceof AbstractRecruitEntity a) || !(second instanceof AbstractRecruitEntity b)) return true;
        return !areEnemies(a, b);
    }

    public static boolean isScenarioEntity(Entity entity) {
        return entity != null && entity.m_19880_().contains(TAG_UNIT);
    }

    /**
     * Marks an arrow shot by a battle unit: pickup is disallowed, the projectile flag is set and
     * the shooter's battle id is copied for clearBattleProjectiles. Arrows from other shooters are
     * left untouched.
     */
    public static void tagScenarioProjectile(AbstractArrow arrow, AbstractRecruitEntity shooter) {
        if (arrow == null || shooter == null || !isScenarioEntity(shooter) || !shooter.getPersistentData().m_128403_(BATTLE_ID_KEY)) return;
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.getPersistentData().m_128379_(BATTLE_PROJECTILE_KEY, true);
        arrow.getPersistentData().m_128362_(BATTLE_ID_KEY, shooter.getPersistentData().m_128342_(BATTLE_ID_KEY));
    }

    /**
     * Splits the size into cohorts: 20% archers (at least 2), 10% reserve from size 20 (at least
     * 2), 24% wings from size 16 (at least 4, the odd one going right) and the rest main. Size 40
     * gives 8 archers, 4 reserve, 5 + 5 wings and 18 main; size 8 gives 2 archers and 6 main. It
     * succeeds when at least half the size, and at least 4, spawned.
     */
    private static boolean spawnArmy(ServerLevel level, Scenario scenario, Vec3 playerForward) {
        int size = scenario.initialSize;
        int archers = Math.max(2, Math.round(size * 0.20F));
        int reserve = size >= 20 ? Math.max(2, Math.round(size * 0.10F)) : 0;
        int wings = size >= 16 ? Math.max(4, Math.round(size * 0.24F)) : 0;
        int left = wings / 2;
        int right = wings - left;
        int main = size - archers - reserve - wings;
        // The army faces back toward the player.
        Vec3 enemyForward = playerForward.m_82490_(-1.0D);
        // Right-hand perpendicular (z, 0, -x); every right vector in this class uses the same
        // formula, so lateral signs agree with ForceAnalysis.right.
        Vec3 enemyRight = new Vec3(enemyForward.f_82481_, 0.0D, -enemyForward.f_82479_);
        configureDeployment(scenario, enemyForward, enemyRight);
        List<HireOffer> offers = HireOffer.forNation(scenario.nation);
        // Cavalry duels switch to mounted offers; configureDeployment has already run, so cohort
        // centers are set in both cases.
        if (scenario.cavalryDuel) return spawnCavalryArmy(level, scenario, offers);
        // findOffer takes the first id in the list that the nation offers, so a nation without
        // legionaries fields warriors, then auxiliaries, then scouts.
        HireOffer line = findOffer(offers, "legionary", "warrior", "auxiliary", "scout");
        HireOffer levy = findOffer(offers, "auxiliary", "scout", "legionary", "warrior");
        HireOffer archer = offers.stream().filter(offer -> offer.role() == NpcRole.ARCHER).findFirst().orElse(null);
        HireOffer elite = findOffer(offers, "veteran", "elite", "legionary", "warrior");
        // The levy is optional; the line, archer and elite offers are required, or nothing spawns.
        if (line == null || archer == null || elite == null) return false;

        int ordinal = 0;
        // Every fifth soldier of the main line is a levy, when the nation has one.
        for (int i = 0; i < main; i++) {
            // Soldiers 0, 5, 10 and so on of the main line use the levy offer when one exists.
            addUnit(level, scenario, CohortType.MAIN, i % 5 == 0 && levy != null ? levy : line, ordinal++);
        }
        for (int i = 0; i < archers; i++) {
            addUnit(level, scenario, CohortType.ARCHERS, archer, ordinal++);
        }
        for (int i = 0; i < left; i++) {
            addUnit(level, scenario, CohortType.LEFT_WING, elite, ordinal++);
        }
        for (int i = 0; i < right; i++) {
            addUnit(level, scenario, CohortType.RIGHT_WING, elite, ordinal++);
        }
        for (int i = 0; i < reserve; i++) {
            addUnit(level, scenario, CohortType.RESERVE, elite, ordinal++);
        }
        // addUnit skips a unit that could not be created, so this test counts what actually
        // spawned.
        return aliveCount(scenario) >= Math.max(4, size / 2);
    }

    /**
     * Mounted variant: 15% reserve (at least 2), 40% wings (at least 4) and at least 2 main, with
     * heavy riders as every fourth main soldier, every third wing soldier and the whole reserve.
     * Size 40 gives 6 reserve, 8 + 8 wings and 18 main; size 8 gives 2 reserve, 2 + 2 wings and 2
     * main.
     */
    private static boolean spawnCavalryArmy(ServerLevel level, Scenario scenario, List<HireOffer> offers) {
        HireOffer light = findOffer(offers, "equites", "mounted_scout", "mounted_elite", "cataphract");
        HireOffer heavy = findOffer(offers, "cataphract", "mounted_elite", "equites", "mounted_scout");
        if (light == null || heavy == null) return false;
        int size = scenario.initialSize;
        int reserve = Math.max(2, Math.round(size * 0.15F));
        int wings = Math.max(4, Math.round(size * 0.40F));
        int left = wings / 2;
        int right = wings - left;
        int main = Math.max(2, size - reserve - wings);
        int ordinal = 0;
        for (int i = 0; i < main; i++) addUnit(level, scenario, CohortType.MAIN, i % 4 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < left; i++) addUnit(level, scenario, CohortType.LEFT_WING, i % 3 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < right; i++) addUnit(level, scenario, CohortType.RIGHT_WING, i % 3 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < reserve; i++) addUnit(level, scenario, CohortType.RESERVE, heavy, ordinal++);
        return aliveCount(scenario) >= Math.max(4, size / 2);
    }

    /**
     * Places cohort centers relative to the army's facing: archers 8 blocks and the reserve 5
     * blocks to the rear, the wings 9 blocks to either side, the main line on the origin.
     */
    private static void configureDeployment(Scenario scenario, Vec3 forward, Vec3 right) {
        scenario.cohorts.get(CohortType.MAIN).deploymentCenter = scenario.origin;
        scenario.cohorts.get(CohortType.ARCHERS).deploymentCenter = scenario.origin.m_82546_(forward.m_82490_(8.0D));
        scenario.cohorts.get(CohortType.LEFT_WING).deploymentCenter = scenario.origin.m_82546_(right.m_82490_(9.0D));
        scenario.cohorts.get(CohortType.RIGHT_WING).deploymentCenter = scenario.origin.m_82549_(right.m_82490_(9.0D));
        scenario.cohorts.get(CohortType.RESERVE).deploymentCenter = scenario.origin.m_82546_(forward.m_82490_(5.0D));
    }

    /**
     * Creates one soldier for a cohort, stands it on the ground near the cohort center, marks it
     * as a battle unit of this side, equips it from the offer and adds it to the level and the
     * cohort list.
     */
    private static void addUnit(ServerLevel level, Scenario scenario,
                                CohortType type, HireOffer offer, int ordinal) {
        boolean ranged = offer.role() == NpcRole.ARCHER;
        // Cavalry duels use horsemen for every offer; otherwise archers become bowmen and the rest
        // plain recruits.
        AbstractRecruitEntity unit = (scenario.cavalryDuel ? ModEntityTypes.HORSEMAN.get()
            : ranged ? ModEntityTypes.BOWMAN.get() : ModEntityTypes.RECRUIT.get()).m_20615_(level);
        if (unit == null) return;
        if (scenario.cavalryDuel) HireManager.configureCavalryMount(unit, scenario.nation);
        Cohort cohort = scenario.cohorts.get(type);
        // Golden-angle spiral around the cohort's deployment centre.
        double angle = ordinal * 2.399963229728653D;
        double radius = 0.4D + (ordinal % 7) * 0.18D;
        Vec3 position = cohort.deploymentCenter.m_82520_(
            Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        // The height comes from the heightmap column, so units stand on the surface rather than at
        // the center's Y.
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(position));
        unit.m_7678_(position.f_82479_, ground.m_123342_(), position.f_82481_, 0.0F, 0.0F);
        unit.m_6518_(level, level.m_6436_(ground), MobSpawnType.EVENT, null, null);
        // Battle units are unowned, aggressive, ignore commands and never despawn.
        unit.setOwnerUUID(Optional.empty());
        unit.setAggroState(2);
        unit.setListen(false);
        unit.m_21530_();
        unit.m_20049_(TAG_UNIT);
        // These four values are what areEnemies, duelEnemies and tagScenarioProjectile read later.
        unit.getPersistentData().m_128362_(TARGET_OWNER_KEY, scenario.ownerId);
        unit.getPersistentData().m_128362_(BATTLE_ID_KEY, scenario.battleId);
        unit.getPersistentData().m_128405_(BATTLE_SIDE_KEY, scenario.side);
        unit.getPersistentData().m_128379_(AI_DUEL_KEY, scenario.aiDuel);
        // One scoreboard team per side per battle; discard removes the unit from it and then the
        // team itself.
        addToSideTeam(level, unit, scenario.teamName);
        unit.m_6593_(Component.m_237113_(scenario.nation.getDisplayName() + " " + offer.displayName()));
        unit.m_20340_(false);
        // The variant seed is the unit's UUID hash, so appearance varies per soldier.
        HireManager.applyRecruitVariant(unit, scenario.nation, unit.m_20148_().hashCode());
        HireManager.equipRecruit(unit, scenario.nation, offer);
        if (ranged) ensureBattleArrows(unit);
        // Health and attack from the offer are applied to the attribute bases only when each
        // attribute exists; health is also set to offer.health() so units start at the new value.
        if (unit.m_21051_(Attributes.f_22276_) != null) {
            unit.m_21051_(Attributes.f_22276_).m_22100_(offer.health());
            unit.m_21153_((float) offer.health());
        }
        if (unit.m_21051_(Attributes.f_22281_) != null) {
            unit.m_21051_(Attributes.f_22281_).m_22100_(offer.attackDamage());
        }

        // Battle units drop none of their equipment.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            unit.m_21409_(slot, 0.0F);
        }

        level.m_7967_(unit);
        cohort.units.add(unit);
    }

    /**
     * Fetches the side team or creates it on first use, applies the two team settings on every
     * call and adds the unit under its scoreboard name.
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

    /**
     * Standalone wrapper: the enemy is the player's owned recruits near the scenario origin,
     * centered on the player when none are found.
     */
    private static void issueOrders(ServerLevel level, ServerPlayer player, Scenario scenario, boolean force) {
        List<AbstractRecruitEntity> playerArmy = playerArmy(level, player, scenario.origin);
        issueOrdersAgainst(level, scenario, playerArmy, forceCenter(playerArmy, player.m_20182_()), force);
    }

    /**
     * Main order pass. During deployment each cohort returns to its deployment center, shifted per
     * maneuver in free duels; afterwards the enemy is analysed and the work goes to dynamic
     * support, free-duel orders, rear pursuit of exposed archers, or the classic advance with
     * wings and reserve. After contact the classic branch issues no new strategic orders.
     */
    private static void issueOrdersAgainst(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> playerArmy,
            Vec3 playerCenter, boolean force) {
        Vec3 mainCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        Vec3 worldDirection = horizontalDirection(mainCenter, playerCenter);
        float heading = yaw(worldDirection);
        // Deployment headings go through stableFacingHeading, so a cohort close to the enemy does
        // not spin round.
        if (scenario.ticks < DEPLOY_TICKS) {
            for (CohortType type : CohortType.values()) {
                FormationController.Shape shape = scenario.freeDuel ? freeDeploymentShape(scenario.freeManeuver, type) : shape(type);
                Vec3 center = scenario.cohorts.get(type).deploymentCenter;
                if (scenario.freeDuel) {
                    // Free duels shift wing, main and reserve centers per maneuver, using a right
                    // vector derived from the current direction to the enemy.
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
        // Stored so status and the duel report can show which enemy formation was last seen.
        scenario.observedShape = analysis.shape;
        // Released cohorts are driven per unit elsewhere; in dynamic mode only the archers and
        // reserve, while unreleased, are placed.
        if (scenario.dynamicCombat) {
            updateDynamicSupport(level, scenario, playerArmy, analysis, force);
            return;
        }
        if (scenario.freeDuel) {
            issueFreeDuelOrders(level, scenario, playerArmy, analysis, mainCenter, worldDirection, force);
            return;
        }

        // Rear pursuit applies after contact when the enemy has ranged units and its melee is
        // gone, is at most a quarter of the army, or has its nearest unit over 11 blocks from the
        // main cohort (121 = 11²). With 12 enemies of which 3 are melee, 3 × 4 = 12 ≤ 12, so the
        // army chases the archers.
        List<AbstractRecruitEntity> exposedRanged = playerArmy.stream()
                .filter(BattleScenarioManager::isRangedUnit).toList();
        List<AbstractRecruitEntity> melee = playerArmy.stream()
                .filter(unit -> !isRangedUnit(unit)).toList();
        boolean strictNativePursuit = scenario.contactAnnounced
                && !exposedRanged.isEmpty()
                && (melee.isEmpty()
                || melee.size() * 4 <= playerArmy.size()
                || nearestTargetDistanceSq(scenario.cohorts.get(CohortType.MAIN), melee)
                > 121.0D);
        if (strictNativePursuit) {
            issueRearPursuit(level, scenario, exposedRanged, mainCenter, force);
            return;
        }
        // Clears the rear flag on the scenario and its live units when pursuit does not apply.
        setRearPursuit(scenario, false);

        horizontalDistance(mainCenter, analysis.center);
        scenario.phase = scenario.contactAnnounced ? (scenario.cohorts.get(CohortType.MAIN).advancedSections.isEmpty()
                ? BattlePhase.ENGAGED : BattlePhase.BREAKTHROUGH) : BattlePhase.ADVANCE;
        applyBattleDiscipline(scenario);

        if (scenario.contactAnnounced) {
            // No new strategic orders once contact has been made.
            return;
        }

        // The main line gets 4 ranks when the enemy outnumbers this army by more than a quarter,
        // e.g. 20 alive against 26 since 25 < 26; deep columns get 2 ranks, otherwise 3.
        boolean massedMainGroup = aliveCount(scenario) * 1.25D < Math.max(1, playerArmy.size());
        FormationController.Shape mainShape = FormationController.Shape.LINE;
        int mainRanks = analysis.shape == EnemyShape.DEEP_COLUMN ? 2 : massedMainGroup ? 4 : 3;
        // Against a split line the main cohort aims at the middle of the widest gap rather than
        // the enemy center.
        Vec3 mainTarget = analysis.shape == EnemyShape.SPLIT_LINE
                ? analysis.center.m_82549_(analysis.right.m_82490_(analysis.gapOffset))
                : analysis.center;
        mainTarget = terrainAnchor(level, mainTarget, 3);
        commandCohort(scenario, CohortType.MAIN, mainShape, mainTarget, heading, mainRanks, force);

        // The support line stays behind the heavy infantry instead of joining the initial charge.
        double archerDistance = analysis.shape == EnemyShape.COMPACT ? 11.0D : 9.0D;
        Vec3 archerTarget = mainCenter.m_82546_(worldDirection.m_82490_(archerDistance));
        // When the archers are within 7 blocks (49 = 7²) of an enemy they pull back a further 7
        // blocks from where they stand.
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
        // A committed reserve goes to the side with fewer enemy units (left on a tie), at least 2
        // blocks and a quarter of the width from center.
        double reserveOffset = analysis.leftCount <= analysis.rightCount ? -1.0D : 1.0D;
        Vec3 reserveTarget = analysis.center.m_82549_(analysis.right.m_82490_(reserveOffset * Math.max(2.0D, analysis.width * 0.25D)));
        Vec3 reserveDestination = commitReserve ? reserveTarget
                : mainCenter.m_82546_(worldDirection.m_82490_(6.0D));
        commandCohort(scenario, CohortType.RESERVE,
                commitReserve ? (analysis.shape == EnemyShape.SPLIT_LINE ? FormationController.Shape.VEE : FormationController.Shape.LINE)
                        : FormationController.Shape.SQUARE,
                terrainAnchor(level, reserveDestination, 2), heading, commitReserve ? 2 : 3, force);
    }

    /**
     * Opening shapes per maneuver: archers are a line, the reserve depends on the maneuver, and
     * the main cohort and wings get paired shapes.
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
     * Opening offsets from the base deployment center: double envelopment widens the wings by 4,
     * oblique and refused setups push one wing forward or back, the breakthrough moves main and
     * reserve forward, and the defensive setups pull the main back. Cohorts a case does not name
     * stay on base.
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

    /**
     * Order pass for a free-duel side still in formation. It may swap maneuver first, computes
     * default points around the analysed enemy, lets the current maneuver override points, shapes
     * and main ranks, then sends each cohort through commandFreeCohort. forward runs from this
     * army toward the enemy, so adding forward moves a point past the enemy center.
     */
    private static void issueFreeDuelOrders(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> playerArmy,
            ForceAnalysis analysis, Vec3 mainCenter, Vec3 forward, boolean force) {
        double contactDistance = horizontalDistance(mainCenter, analysis.center);
        // Before contact, switch to a new maneuver once the current one has run its course.
        if (!scenario.contactAnnounced && contactDistance > 10.0D
                && scenario.ticks >= scenario.maneuverUntil
                && (scenario.freeManeuver != FreeManeuver.DOUBLE_ENVELOPMENT || scenario.maneuverChanges > 0)) {
            // maneuverChanges is raised only by chooseNextFreeManeuver, which is only called here,
            // so a side that opens with a double envelopment keeps it for the whole approach.
            chooseNextFreeManeuver(level, scenario, playerArmy, analysis);
        }
        Vec3 right = analysis.right;
        // Default wing distance is half the enemy width plus 8, clamped to 10–23: width 10 gives
        // 13, width 40 gives 28 and is clamped to 23.
        double wing = Mth.m_14008_(analysis.width * 0.5D + 8.0D, 10.0D, 23.0D);
        double reserveSide = analysis.leftCount <= analysis.rightCount ? -1.0D : 1.0D;
        // The weak point lies on the side with fewer enemies (left on a tie), at least 2.5 blocks
        // and 28% of the width from center.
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
            // The main line stops 1.5 blocks short while both wings, shaped as vees, aim 7 blocks
            // beyond the enemy center on either side.
            case DOUBLE_ENVELOPMENT -> {
                mainPoint = analysis.center.m_82546_(forward.m_82490_(1.5D));
                left = analysis.center.m_82546_(right.m_82490_(wing)).m_82549_(forward.m_82490_(7.0D));
                rightPoint = analysis.center.m_82549_(right.m_82490_(wing)).m_82549_(forward.m_82490_(7.0D));
                leftShape = rightShape = FormationController.Shape.VEE;
                reserve = mainCenter.m_82546_(forward.m_82490_(4.0D));
            }
            // The main vee strikes a point shifted toward the named side by at least 4 blocks or
            // 38% of the width; that wing goes 5 blocks further out and 6 deep, while the other
            // wing is held 5 blocks behind this army's origin and 8 to the opposite side.
            case OBLIQUE_LEFT, OBLIQUE_RIGHT -> {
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
            // The named wing is held in a square 8 blocks behind this army's origin and 10 to its
            // side; the main line shifts 22% of the width toward the other side, where the
            // attacking wing goes 3 blocks past the enemy center.
            case REFUSED_LEFT, REFUSED_RIGHT -> {
                boolean refuseLeft = scenario.freeManeuver == FreeManeuver.REFUSED_LEFT;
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
            // A five-rank wedge aims at the widest gap of a split line or else at the weak point,
            // with both wings 5 blocks to its sides and 2 back and a wedge-shaped reserve 5
            // behind.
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
                // Withdrawal lasts the larger of 65 ticks and two thirds of the maneuver span;
                // with maneuverStarted 80 and maneuverUntil 180 that is 66 ticks, so the army
                // falls back until tick 146 unless the enemy closes within 9 blocks first. Then
                // maneuverStage becomes 1 and the wings swing 8 blocks past the enemy.
                int withdrawTicks = Math.max(65, (scenario.maneuverUntil - scenario.maneuverStarted) * 2 / 3);
                if (scenario.ticks < scenario.maneuverStarted + withdrawTicks && contactDistance > 9.0D) {
                    mainPoint = scenario.origin.m_82546_(forward.m_82490_(10.0D));
                    archers = mainPoint.m_82546_(forward.m_82490_(7.0D));
                    left = scenario.origin.m_82546_(right.m_82490_(14.0D)).m_82546_(forward.m_82490_(2.0D));
                    rightPoint = scenario.origin.m_82549_(right.m_82490_(14.0D)).m_82546_(forward.m_82490_(2.0D));
                    reserve = mainPoint.m_82546_(forward.m_82490_(5.0D));
                    reserveShape = FormationController.Shape.HOLLOW_SQUARE;
                } else {
                    scenario.maneuverStage = 1;
                    mainPoint = analysis.center;
                    left = analysis.center.m_82546_(right.m_82490_(wing)).m_82549_(forward.m_82490_(8.0D));
                    rightPoint = analysis.center.m_82549_(right.m_82490_(wing)).m_82549_(forward.m_82490_(8.0D));
                    leftShape = rightShape = FormationController.Shape.VEE;
                    reserve = analysis.center.m_82546_(forward.m_82490_(4.0D));
                }
            }
            // The main vee waits 7 blocks short in four ranks, wings at most 13 blocks out and 2
            // back, and the reserve in a hollow square behind the main.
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

        // Main and archers search a 3-block half-span for flat ground, the other cohorts 2.
        commandFreeCohort(level, scenario, CohortType.MAIN, mainShape, mainPoint, analysis.center, mainRanks, force, 3);
        commandFreeCohort(level, scenario, CohortType.ARCHERS, FormationController.Shape.LINE, archers, analysis.center, 1, force, 3);
        commandFreeCohort(level, scenario, CohortType.LEFT_WING, leftShape, left, analysis.center, 2, force, 2);
        commandFreeCohort(level, scenario, CohortType.RIGHT_WING, rightShape, rightPoint, analysis.center, 2, force, 2);
        commandFreeCohort(level, scenario, CohortType.RESERVE, reserveShape, reserve, analysis.center,
                reserveShape == FormationController.Shape.SQUARE ? 3 : 2, force, 2);
    }

    /**
     * Snaps the destination to usable ground and orders the cohort there facing the enemy center.
     * Before the first order the fallback heading points from the origin to the enemy; later it is
     * the last heading given.
     */
    private static void commandFreeCohort(ServerLevel level, Scenario scenario, CohortType type,
            FormationController.Shape shape, Vec3 destination, Vec3 enemyCenter, int ranks, boolean force, int radius) {
        // Snap the goal to usable terrain before ordering the cohort there.
        Vec3 anchor = terrainAnchor(level, destination, radius);
        Cohort cohort = scenario.cohorts.get(type);
        Vec3 cohortCenter = cohortCenter(cohort, anchor);
        float fallbackHeading = cohort.lastOrderTick == Integer.MIN_VALUE
                ? yaw(horizontalDirection(scenario.origin, enemyCenter))
                : cohort.lastHeading;
        float heading = stableFacingHeading(cohort, cohortCenter, enemyCenter, fallbackHeading);
        commandCohort(scenario, type, shape, anchor, heading, ranks, force);
    }

    /**
     * Turns a cohort toward the enemy. Within 0.8 blocks (0.64 = 0.8²) the direction is unreliable
     * and the fallback is used; within 4 blocks, a cohort that was ordered before keeps its
     * heading when the new one would turn it more than 135°. A cohort facing 0° whose enemy center
     * lies 3 blocks away at 170° keeps 0°.
     */
    private static float stableFacingHeading(Cohort cohort, Vec3 from, Vec3 enemy, float fallback) {
        double dx = enemy.f_82479_ - from.f_82479_;
        double dz = enemy.f_82481_ - from.f_82481_;
        double distanceSq = dx * dx + dz * dz;
        if (distanceSq < 0.64) return fallback;
        float desired = yaw(new Vec3(dx / Math.sqrt(distanceSq), 0.0, dz / Math.sqrt(distanceSq)));
        // Up close, keep the previous heading instead of flipping around.
        if (cohort.lastOrderTick != Integer.MIN_VALUE && distanceSq < 16.0
            && Math.abs(Mth.m_14177_(desired - cohort.lastHeading)) > 135.0F) {
            return cohort.lastHeading;
        }
        return desired;
    }

    /**
     * Re-picks a free maneuver. Below 64% strength (25 of 40 gives 0.625) the candidates are
     * defensive; otherwise they depend on the enemy shape. The pick is a deterministic mix of
     * seed, time, enemy count and lateral split, kept in range by floorMod when the sum is
     * negative. The new maneuver runs 150–280 ticks and its stage counters reset.
     */
    private static void chooseNextFreeManeuver(
        ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies, ForceAnalysis enemy) {
        double strength = (double) aliveCount(scenario) / Math.max(1, scenario.initialSize);
        FreeManeuver[] choices;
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
        FreeManeuver next = choices[Math.floorMod(entropy, choices.length)];
        if (next == scenario.freeManeuver && choices.length > 1) {
            // With three choices and entropy 100 the index is 1; if that is the current maneuver,
            // index 2 is used instead.
            next = choices[(Math.floorMod(entropy, choices.length) + 1) % choices.length];
        }
        scenario.freeManeuver = next;
        scenario.maneuverStarted = scenario.ticks;
        scenario.maneuverUntil = scenario.ticks + 150 + Math.floorMod(entropy, 131);
        scenario.maneuverStage = 0;
        scenario.freeContactStage = 0;
        scenario.maneuverChanges++;
        // In duels the scenario owner is the observer, so the plan change is reported to whoever
        // started the battle.
        ServerPlayer observer = level.m_7654_().m_6846_().m_11259_(scenario.ownerId);
        if (observer != null) observer.m_213846_(Component.m_237113_("The "
            + scenario.nation.getDisplayName() + " general changes the plan: "
            + maneuverName(next) + ".").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Sends a cohort its formation order. Dead or removed units are dropped first and an empty
     * cohort gets nothing. A new layout is sent when forced, on the first order, or when the shape
     * changes, the destination moves over 1.5 blocks (2.25 = 1.5²), the heading turns over 12°, or
     * 60 ticks have passed; otherwise nothing is sent. The order sent is recorded for comparison
     * and for reformRanks.
     */
    private static void commandCohort(
        Scenario scenario,
        CohortType type,
        FormationController.Shape shape,
        Vec3 destination,
        float heading,
        int ranks,
        boolean force) {
        Cohort cohort = scenario.cohorts.get(type);
        cohort.units.removeIf(unit -> !unit.m_6084_() || unit.m_213877_());
        if (cohort.units.isEmpty()) return;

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
            // lastAliveCount lets reformRanks notice losses since this layout.
            cohort.lastAliveCount = cohort.units.size();
        }
    }

    /**
     * Standalone wrapper that collects the player's army and uses the player as fallback target.
     */
    private static void assignTargets(ServerLevel level, ServerPlayer player, Scenario scenario) {
        assignTargets(scenario, playerArmy(level, player, scenario.origin), player);
    }

    /**
     * Full switch to dynamic combat: main and wings released, rear targets allowed.
     */
    private static void enterDynamicCombat(Scenario scenario) {
        enterDynamicCombat(scenario, true, true, true);
    }

    /**
     * One-way switch from formation to per-unit control; a second call returns at once. It starts
     * contactTick and the progress timer, gives the current doctrine 90 ticks and releases the
     * chosen cohorts.
     */
    private static void enterDynamicCombat(
        Scenario scenario,
        boolean releaseMain,
        boolean releaseWings,
        boolean allowRearTargets) {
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

    /**
     * Turns dynamic mode on without releasing any cohort and with rear targets off; the calling
     * stage then releases the cohorts it wants, and the others stay in formation.
     */
    private static void openDynamicCombat(Scenario scenario) {
        enterDynamicCombat(scenario, false, false, false);
    }

    /**
     * Takes a cohort out of formation control, once. Its layout is cleared, each live unit loses
     * formation, hold, move and follow orders, turns aggressive and stops its current path, and
     * its position seeds safePositions so preventDynamicCrossing has a starting point.
     */
    private static void releaseCohort(Scenario scenario, CohortType type) {
        Cohort cohort = scenario.cohorts.get(type);
        if (cohort.dynamicReleased) return;
        FormationController.clearFormation(cohort.formationKey);
        cohort.dynamicReleased = true;
        for (AbstractRecruitEntity unit : cohort.units) {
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

    /**
     * Per-unit fighting for a dynamic side, called every fourth tick. Enemies are filtered to live
     * ones (nothing happens if none remain), cavalry duels branch off, the doctrine is updated and
     * the reserve may be released; then each live, non-routed unit of a released melee cohort
     * picks a scored target and either paths to it or fights through meleeJockey. Archers, sounds,
     * phase and shields follow.
     */
    private static void driveDynamicCombat(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        enemies = enemies.stream().filter(unit -> unit.m_6084_() && !unit.m_213877_()).toList();
        if (enemies.isEmpty()) return;
        if (scenario.cavalryDuel) {
            driveCavalryCombat(level, scenario, enemies);
            return;
        }

        adaptDoctrine(scenario, enemies);
        // The reserve joins 55 ticks after contact, at once under SURGE or HUNT_RANGED, or when
        // fewer than 70% of the initial units are alive (under 28 of 40).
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
        boolean charging = scenario.doctrine == CombatDoctrine.SURGE
            && scenario.ticks - scenario.contactTick < CHARGE_WINDOW;
        // Counts how many of this side already chose each enemy, so dynamicTarget penalises
        // crowding as the loop goes on; units earlier in the iteration therefore get first pick.
        Map<UUID, Integer> attackers = new HashMap<>();
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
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
                // Beyond about 2.3 blocks (5.3 squared) the unit, or what it rides, paths to the
                // target; closer in, meleeJockey handles attack and footwork.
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
        // The sound plays every 72 ticks, offset by 36 for side 1 so the two sides of a duel
        // alternate; 36 is a multiple of 4, so the offset still lands on ticks when this method
        // runs.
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

    /**
     * Mounted fighting in a 190-tick cycle per side: charge for 105 ticks, withdraw for 40,
     * regroup for 45, with side 1 shifted by 37. At 68 ticks after contact side 1 reaches 105 and
     * starts withdrawing. Wing lanes lie at least 8 blocks or 65% of enemy width to either side;
     * outside the charge, riders drop targets, turn passive and ride to a rally point 19
     * (withdraw) or 13 (regroup) blocks short of the enemy center.
     */
    private static void driveCavalryCombat(
        ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // The mounted reserve joins after 95 ticks of contact or below 72% of the initial
        // strength.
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
                    // Beyond 2.5 blocks (6.25 = 2.5²) the mount moves in at speed 1.32; closer in,
                    // meleeJockey takes over.
                    if (distanceSq > 6.25D) {
                        mover.m_21573_().m_5624_(target, 1.32D);
                    } else {
                        meleeJockey(scenario, unit, target, distanceSq);
                    }
                } else {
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

    /**
     * Decides whether the doctrine changes. Progress means the enemy count fell; 75 ticks without
     * it counts as stalled. A change happens when stalled or once doctrineUntil has passed:
     * HUNT_RANGED if ranged enemies exist and melee is under a third of them, ROTATE_FRONT and
     * PRESS_CENTER alternating when stalled, otherwise a counter to the enemy shape. A pick equal
     * to the current doctrine becomes PRESS_CENTER.
     */
    private static void adaptDoctrine(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        int enemyCount = enemies.size();
        if (scenario.lastEnemyCount < 0 || enemyCount < scenario.lastEnemyCount) {
            scenario.lastProgressTick = scenario.ticks;
        }
        scenario.lastEnemyCount = enemyCount;
        boolean stalled = scenario.ticks - scenario.lastProgressTick >= 75;
        if (!stalled && scenario.ticks < scenario.doctrineUntil) return;

        List<AbstractRecruitEntity> ranged = enemies.stream().filter(BattleScenarioManager::isRangedUnit).toList();
        long melee = enemies.size() - ranged.size();
        CombatDoctrine next;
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
        if (next == scenario.doctrine) {
            next = CombatDoctrine.PRESS_CENTER;
        }
        scenario.doctrine = next;
        // A new doctrine lasts 85 plus 0–54 ticks depending on battle id and time.
        scenario.doctrineUntil = scenario.ticks + 85
            + Math.floorMod(scenario.battleId.hashCode() + scenario.ticks, 55);
        // Units of released cohorts with no target within 6 blocks (36 = 6²) stop their path, so
        // the next drive pass re-paths them under the new doctrine.
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (!cohort.dynamicReleased || !unit.m_6084_()
                    || scenario.routed.contains(unit.m_20148_())) continue;
                LivingEntity target = unit.m_5448_();
                if (target == null || unit.m_20280_(target) > 36.0D) {
                    battleMover(unit).m_21573_().m_26573_();
                }
            }
        }
    }

    /**
     * Scores each live enemy and returns the lowest, or null when none qualify. Score = squared
     * distance + lane error² × lane weight + 18 per unit already on it + doctrine bonus − 7 for
     * the current target. With weight 1.8, a candidate 4 blocks away, 2 lanes off and attacked
     * once scores 16 + 7.2 + 18 = 41.2; one 5 blocks away, 1 lane off and free scores 26.8 and
     * wins.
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
        double ownLane = unit.m_20182_().m_82546_(enemy.center).m_82526_(enemy.right);
        for (AbstractRecruitEntity candidate : candidates) {
            if (!candidate.m_6084_() || !areEnemies(unit, candidate)) continue;
            double lane = candidate.m_20182_().m_82546_(enemy.center).m_82526_(enemy.right);
            double laneGoal = ownLane;
            double tactical = 0.0D;
            // The doctrine sets the desired lane and a bonus: pressing pulls the lane toward
            // center, envelopment sends units to ±45% of the enemy width, rotating mirrors the
            // unit's own lane, encircling favours deep and ranged targets, and hunting strongly
            // prefers ranged ones.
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
                    // Depth along enemy.forward grows toward the enemy's rear, because
                    // analyzeForce points forward away from the observer; each block deeper lowers
                    // the score by 5.
                    double rearDepth = candidate.m_20182_().m_82546_(enemy.center).m_82526_(enemy.forward);
                    tactical -= rearDepth * 5.0D;
                    if (isRangedUnit(candidate)) tactical -= 28.0D;
                }
                case ROTATE_FRONT -> laneGoal = -ownLane * 0.65D;
                case HUNT_RANGED -> tactical += isRangedUnit(candidate) ? -90.0D : 45.0D;
            }
            // In free duels the wings aim no closer to center than max(2.5, 38% of width), which
            // keeps them on their own flanks.
            if (scenario.freeDuel && cohort == CohortType.LEFT_WING) {
                laneGoal = Math.min(laneGoal, -Math.max(2.5D, enemy.width * 0.38D));
            } else if (scenario.freeDuel && cohort == CohortType.RIGHT_WING) {
                laneGoal = Math.max(laneGoal, Math.max(2.5D, enemy.width * 0.38D));
            }
            // Wings get a further pull toward their own side: the left wing favours negative
            // lanes, the right wing positive ones.
            if (cohort == CohortType.LEFT_WING) tactical += lane * 0.8D;
            if (cohort == CohortType.RIGHT_WING) tactical -= lane * 0.8D;
            double laneError = lane - laneGoal;
            double distance = horizontalDistanceSq(unit.m_20182_(), candidate.m_20182_());
            // Spread attackers instead of piling onto one target.
            double crowding = attackers.getOrDefault(candidate.m_20148_(), 0) * 18.0D;
            double currentBias = unit.m_5448_() == candidate ? -7.0D : 0.0D;
            double laneWeight = charging ? 5.0D
                : scenario.freeDuel && (cohort == CohortType.LEFT_WING || cohort == CohortType.RIGHT_WING)
                ? 3.4D : 1.8D;
            double score = distance + laneError * laneError * laneWeight + crowding + tactical + currentBias;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Archers of a dynamic side stay put and shoot. A volley runs for 50 of every 58 ticks; each
     * live, non-routed archer is restocked, then chooses the nearest live enemy that
     * battlefieldArrowShot accepts. Outside the volley window or without such a target it holds
     * fire and drops its target.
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
            archer.setShouldRanged(volley);
            archer.m_6710_(volley ? nearestTarget : null);
            if (volley) {
                // Stop moving and face the target while shooting.
                archer.m_21573_().m_26573_();
                archer.m_21563_().m_24960_(nearestTarget, 30f, 30f);
            }
        }
    }

    /**
     * Close-combat footwork. The unit faces the target and tries a managed attack, then follows a
     * 12-step rhythm from its UUID hash and ticks/4; called every fourth tick, the step advances
     * by one per call. Step 0 presses in beyond 2 blocks, steps 3 and 7 sidestep 1.1 blocks, and
     * step 10 backs off 1.6 blocks when within about 1.8 blocks and below 45% health.
     */
    private static void meleeJockey(Scenario scenario, AbstractRecruitEntity unit, LivingEntity target, double distSq) {
        unit.m_21563_().m_24960_(target, 30f, 30f);
        FormationController.tryManagedMeleeAttack(unit, target);
        int h = unit.m_20148_().hashCode();
        // Each unit cycles through its own movement rhythm, offset by its UUID.
        int phase = Math.floorMod(h + scenario.ticks / 4, 12);
        if (phase == 0 && distSq > 4.0) {
            // Press in on the target.
            battleMover(unit).m_21573_().m_5624_(target, 1.05);
        } else if (phase == 3 || phase == 7) {
            // Sidestep around the target.
            Vec3 toTarget = target.m_20182_().m_82546_(unit.m_20182_());
            double len = Math.hypot(toTarget.f_82479_, toTarget.f_82481_);
            if (len < 0.001) return;
            // Bit 4 of the UUID hash fixes each unit's sidestep direction, and (−z, x) is the
            // perpendicular to the target direction.
            double side = ((h >> 4) & 1) == 0 ? 1.1 : -1.1;
            Vec3 strafe = unit.m_20182_().m_82520_(-toTarget.f_82481_ / len * side, 0.0D,
                toTarget.f_82479_ / len * side);
            battleMover(unit).m_21573_().m_26519_(strafe.f_82479_, strafe.f_82480_, strafe.f_82481_, 0.9);
        } else if (phase == 10 && distSq < 3.2 && unit.m_21223_() < unit.m_21233_() * 0.45f) {
            // A badly wounded unit steps back from the target.
            Vec3 away = unit.m_20182_().m_82546_(target.m_20182_());
            double len = Math.hypot(away.f_82479_, away.f_82481_);
            if (len < 0.001) return;
            Vec3 fleeTo = unit.m_20182_().m_82520_(away.f_82479_ / len * 1.6, 0.0D, away.f_82481_ / len * 1.6);
            battleMover(unit).m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, 1.0);
        }
    }

    /**
     * Movement orders go to what the unit rides when that is a Mob, otherwise to the unit itself.
     */
    private static Mob battleMover(AbstractRecruitEntity unit) {
        return unit.m_20202_() instanceof Mob mount ? mount : unit;
    }

    private static void maybeTriggerCloseTactic(ServerLevel level, ServerPlayer player, Scenario scenario) {
        if (scenario.contactAnnounced || scenario.ticks < DEPLOY_TICKS) return;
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

    private static void maybeTriggerCharge(ServerLevel level, ServerPlayer player, Scenario scenario) {
        if (scenario.dynamicCombat || scenario.ticks < DEPLOY_TICKS) return;
        List<AbstractRecruitEntity> enemies = playerArmy(level, player, scenario.origin);
        if (enemies.isEmpty()) return;
        Vec3 ally = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        Vec3 enemy = forceCenter(enemies, ally);
        if (horizontalDistance(ally, enemy) > CHARGE_DISTANCE) return;
        launchCharge(level, scenario);
        scenario.contactAnnounced = true;
        player.m_213846_(Component.m_237113_("Horns sound — the " + scenario.nation.getDisplayName()
            + " line breaks into a full charge!").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
    }

    private static void launchCharge(ServerLevel level, Scenario scenario) {
        // Switch to open melee with a surge doctrine, announced by horn, warcry and footsteps.
        enterDynamicCombat(scenario);
        scenario.doctrine = CombatDoctrine.SURGE;
        scenario.doctrineUntil = scenario.ticks + CHARGE_WINDOW + 25;
        Vec3 chargeCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        playBattleSfx(level, chargeCenter, "barbarian_horn_loud", 2.5f, 1.0f);
        playBattleSfx(level, chargeCenter, "barbarian_warcry_group", 2.5f, 1.0f);
        playBattleSfx(level, chargeCenter, "charge_footsteps", 2.0f, 1.0f);
    }

    /**
     * Marks contact for one side and records formationContactTick the first time, which starts
     * manageContactPlan's clock. Three plans are raised to at least stage 1, so their first check
     * below stage 2 is the first to fire; SHIELD_BIND and RESERVE_COUNTER stay at 0. Standalone
     * scenarios also get clash sounds and a message, once.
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
     * Runs a free-duel side's two post-contact stages. underPressure is true below 72% alive or
     * when the enemy outnumbers the side by more than 22%: 28 of 40 alive qualifies, as do 30
     * enemies against 24 alive (30 > 29.28). Stage numbers only rise, so each release happens at
     * most once per maneuver.
     */
    private static void manageFreeDuelContact(
        ServerLevel level, ServerPlayer observer, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        // After contact each free maneuver releases its cohorts in two stages, driven by time
        // since contact or by losses and enemy numbers.
        if (!scenario.contactAnnounced || scenario.broken || enemies.isEmpty()) return;
        if (scenario.formationContactTick < 0) scenario.formationContactTick = scenario.ticks;
        int elapsed = scenario.ticks - scenario.formationContactTick;
        int alive = aliveCount(scenario);
        boolean forceMismatch = enemies.size() > alive * 1.22;
        boolean underPressure = alive < scenario.initialSize * 0.72 || forceMismatch;

        switch (scenario.freeManeuver) {
            case DOUBLE_ENVELOPMENT -> {
                boolean ringReady = encirclementReady(scenario, enemies);
                // The wings close once they stand past the enemy on both sides or after 190 ticks;
                // main and reserve follow at 270 ticks or under pressure.
                if (scenario.freeContactStage < 1 && (ringReady || elapsed >= 190)) {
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
                // The attacking wing and main go in 12 ticks after contact; the refused wing and
                // reserve follow at 115 ticks or under pressure.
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
                // The wedge releases at once; 35 ticks later the reserve and one wing chosen by
                // planSeed parity follow.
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
                // The wings close at once; the main and reserve join after 38 ticks, without an
                // announcement.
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
                // The crescent holds for 65 ticks unless pressed, then main and reserve attack;
                // the wings fold in at 125 ticks or under pressure.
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
     * True when both wings have passed the enemy center by over 2.5 blocks along the line of
     * advance and stand beyond max(5, 42% of the enemy width) to their own sides; width 20 needs
     * 8.4 blocks. A wing with no live units falls back to the main center, which lies short of the
     * enemy, so it fails the test.
     */
    private static boolean encirclementReady(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        if (enemies.isEmpty()) return false;
        Vec3 enemyCenter = forceCenter(enemies, scenario.origin);
        Vec3 allyCenter = cohortCenter(scenario.cohorts.get(CohortType.MAIN), scenario.origin);
        // Both wings must be past the enemy center along the line of advance and spread wide
        // enough to either side of it.
        Vec3 forward = horizontalDirection(allyCenter, enemyCenter);
        Vec3 right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        ForceAnalysis analysis = analyzeForce(enemies, enemyCenter, allyCenter);
        double minimumLateral = Math.max(5.0, analysis.width * 0.42);
        Vec3 leftOffset = cohortCenter(scenario.cohorts.get(CohortType.LEFT_WING), allyCenter).m_82546_(enemyCenter);
        Vec3 rightOffset = cohortCenter(scenario.cohorts.get(CohortType.RIGHT_WING), allyCenter).m_82546_(enemyCenter);
        return leftOffset.m_82526_(forward) > 2.5 && rightOffset.m_82526_(forward) > 2.5
            && leftOffset.m_82526_(right) < -minimumLateral
            && rightOffset.m_82526_(right) > minimumLateral;
    }

    /**
     * Unlike announcePlanShift, this also speaks during AI duels.
     */
    private static void announceFreeShift(ServerPlayer observer, Scenario scenario, String action) {
        if (observer != null) observer.m_213846_(Component.m_237113_("The "
            + scenario.nation.getDisplayName() + " general " + action
            + ".").m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Stages a plan-based side's releases after formation contact, with delays of a base value
     * plus a planSeed remainder. With planSeed 1234 a staggered assault sends one wing at 39
     * ticks, both wings and the reserve at 99, and the main line at 229 unless pressure comes
     * earlier. underPressure uses 72% alive or a 25% enemy edge.
     */
    private static void manageContactPlan(ServerLevel level, ServerPlayer announcer, Scenario scenario, List<AbstractRecruitEntity> enemies) {
        if (!scenario.contactAnnounced || scenario.broken) return;
        if (scenario.formationContactTick < 0) {
            scenario.formationContactTick = scenario.ticks;
        }

        int elapsed = scenario.ticks - scenario.formationContactTick;
        int alive = aliveCount(scenario);
        boolean underPressure = alive < scenario.initialSize * 0.72 || enemies.size() > alive * 1.25;

        switch (scenario.battlePlan) {
            case STAGGERED_ASSAULT -> {
                if (scenario.planStage < 2 && elapsed >= 35 + scenario.planSeed % 30) {
                    if (!scenario.dynamicCombat) openDynamicCombat(scenario);
                    // planSeed parity picks the first wing; a left wing is paired with
                    // ENVELOP_RIGHT and a right wing with ENVELOP_LEFT.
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
                // The shield bind holds 155–234 ticks unless pressed, then the wings peel off
                // while the main line stays in formation.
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
                // The main line leaves formation under pressure and no earlier than 120 ticks
                // after contact.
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

    /**
     * Silent in AI duels and when no player is given.
     */
    private static void announcePlanShift(ServerPlayer announcer, Scenario scenario, String action) {
        if (announcer == null || scenario.aiDuel) return;
        announcer.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName() + " general " + action)
                .m_130940_(ChatFormatting.GOLD));
    }

    // ==================================================================
    // Morale: fleeing, rallying and rout (dynamic combat only)
    // ==================================================================

    private static void updateMorale(ServerLevel level, ServerPlayer announcer, Scenario scenario,
                                     List<AbstractRecruitEntity> enemies, int enemyFighting) {
        // Morale check every 20 ticks for a dynamic side that is not broken. Strength is
        // non-routed units over initial size; outnumbered means fewer than two thirds of the enemy
        // fighters. The line wavers once below 55% and breaks below 30%, or below 45% when
        // outnumbered: 17 of 40 (0.425) against 26 enemies gives 51 < 52 and breaks. Below 80%,
        // units of released cohorts may rout, then rallyRouted runs.
        if (!scenario.dynamicCombat || scenario.broken) return;

        int alive = aliveCount(scenario);
        if (alive == 0) return;
        int fighting = alive - routedCount(scenario);
        double strength = fighting / (double) Math.max(1, scenario.initialSize);
        boolean outnumbered = fighting * 3 < enemyFighting * 2;

        if (!scenario.wavering && strength < 0.55) {
            scenario.wavering = true;
            if (announcer != null) {
                announcer.m_213846_(Component.m_237113_("The " + scenario.nation.getDisplayName()
                        + " line wavers — men glance to the rear!").m_130940_(ChatFormatting.YELLOW));
            }
            playBattleSfx(level, dynamicMeleeCenter(scenario), "distant_groan_random", 1.8F, 1.0F);
        }

        if (strength < 0.30 || (strength < 0.45 && outnumbered)) {
            breakArmy(level, announcer, scenario);
            return;
        }

        if (strength < 0.80) {
            for (Cohort cohort : scenario.cohorts.values()) {
                if (!cohort.dynamicReleased) continue;
                for (AbstractRecruitEntity unit : cohort.units) {
                    if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                    // Fear starts at (0.80 − strength) × 1.1, adds 0.30 below 30% health and 0.25
                    // when enemies within 7 blocks outnumber nearby cohort mates by three; above
                    // 0.40 the rout chance is (fear − 0.40) × 0.45. At 0.6 strength, wounded and
                    // outnumbered: 0.22 + 0.30 + 0.25 = 0.77, a 16.65% chance per check.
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
                    if (fear > 0.40 && level.f_46441_.m_188501_() < (fear - 0.40) * 0.45) {
                        routUnit(scenario, unit);
                    }
                }
            }
        }

        rallyRouted(level, scenario, enemies);
    }

    /**
     * Ends morale for the side: every cohort, archers included, is released and every live unit
     * routed, so driveRouted steers them all and rallyRouted no longer returns any.
     */
    private static void breakArmy(ServerLevel level, ServerPlayer announcer, Scenario scenario) {
        scenario.broken = true;
        scenario.wavering = true;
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
     * Marks a unit as fleeing and makes it passive, with no target and no blocking.
     */
    private static void routUnit(Scenario scenario, AbstractRecruitEntity unit) {
        scenario.routed.add(unit.m_20148_());
        unit.m_6710_(null);
        unit.setShouldBlock(false);
        unit.m_5810_();
        unit.setAggroState(0);
    }

    /**
     * Steers routed units away from the enemy center every fifth tick, clearing their target and
     * orders. A new flight point is set only when the navigation check above passes: 14 blocks
     * straight away plus a sideways offset of −3.5 to 3.5 blocks from bits 3–5 of the UUID hash,
     * which fans the fleeing units out.
     */
    private static void driveRouted(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        if (scenario.routed.isEmpty()) return;
        Vec3 threat = forceCenter(enemies, scenario.origin);
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            if (!scenario.routed.contains(unit.m_20148_())) continue;
            unit.m_6710_(null);
            unit.setShouldBlock(false);
            unit.setShouldHoldPos(false);
            unit.setShouldMovePos(false);
            if (!battleMover(unit).m_21573_().m_26571_()) continue;
            // flee away from the enemy's center, spread sideways per unit
            Vec3 away = horizontalDirection(threat, unit.m_20182_());
            int hash = unit.m_20148_().hashCode();
            Vec3 side = new Vec3(away.f_82481_, 0.0, -away.f_82479_).m_82490_(((hash >> 3) & 7) - 3.5);
            Vec3 target = unit.m_20182_().m_82549_(away.m_82490_(14.0)).m_82549_(side);
            battleMover(unit).m_21573_().m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.18);
        }
    }

    /**
     * A routed unit with no live enemy within 18 blocks (324 = 18²) has a 35% chance per morale
     * check to turn aggressive again and leave the routed set.
     */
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
            if (!pressed && level.f_46441_.m_188501_() < 0.35F) {
                scenario.routed.remove(unit.m_20148_());
                unit.setAggroState(2);
            }
        }
    }

    /**
     * Suffix for status lines: routed overrides a fleeing count, which overrides wavering.
     */
    private static String moraleNote(Scenario scenario) {
        if (scenario.broken) return " (routed)";
        int routed = routedCount(scenario);
        if (routed > 0) return " (" + routed + " fleeing)";
        return scenario.wavering ? " (wavering)" : "";
    }

    private static int routedCount(Scenario scenario) {
        int count = 0;
        for (AbstractRecruitEntity unit : allUnits(scenario)) {
            if (scenario.routed.contains(unit.m_20148_())) count++;
        }
        return count;
    }

    /**
     * Sound names are looked up in ModSounds; an unknown name plays nothing.
     */
    private static void playBattleSfx(ServerLevel level, Vec3 at, String name, float volume, float pitch) {
        SoundEvent sound = ModSounds.sfx(name);
        if (sound != null) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    /**
     * Keeps the unreleased support cohorts of a dynamic side behind its melee: archers 9 blocks
     * back, 6 more when an enemy is within 8 blocks (64 = 8²), and the reserve 5 back in a square.
     * Released cohorts are left to per-unit control.
     */
    private static void updateDynamicSupport(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> targets,
                                             ForceAnalysis enemy, boolean force) {
        Vec3 friendlyCenter = dynamicMeleeCenter(scenario);
        Vec3 forward = horizontalDirection(friendlyCenter, enemy.center);
        float yaw = yaw(forward);

        Cohort archers = scenario.cohorts.get(CohortType.ARCHERS);
        if (!archers.dynamicReleased) {
            Vec3 desired = friendlyCenter.m_82546_(forward.m_82490_(9.0));
            if (nearestTargetDistanceSq(archers, targets) < 64.0) {
                desired = desired.m_82546_(forward.m_82490_(6.0));
            }
            commandCohort(scenario, CohortType.ARCHERS, FormationController.Shape.LINE,
                    terrainAnchor(level, desired, 3), yaw, 1, force);
        }

        Cohort reserve = scenario.cohorts.get(CohortType.RESERVE);
        if (!reserve.dynamicReleased) {
            Vec3 desired = friendlyCenter.m_82546_(forward.m_82490_(5.0));
            commandCohort(scenario, CohortType.RESERVE, FormationController.Shape.SQUARE,
                    terrainAnchor(level, desired, 2), yaw, 3, force);
        }
    }

    /**
     * Mean position of the non-archer cohorts, or the origin when they are empty; used for sounds
     * and support placement.
     */
    private static Vec3 dynamicMeleeCenter(Scenario scenario) {
        List<AbstractRecruitEntity> melee = new ArrayList<>();
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            if (entry.getKey() != CohortType.ARCHERS) melee.addAll(entry.getValue().units);
        }
        return forceCenter(melee, scenario.origin);
    }

    /**
     * Stops released units from stepping through an enemy. Each live, non-routed unit's position
     * replaces its stored one; steps under 0.3 blocks are ignored. A step counts as crossing when
     * a live enemy sees the old and new points more than 90° apart and lies within about 0.55
     * blocks of the step segment; the unit's path is then stopped, it is put back at the old point
     * with no motion, and the old point stays stored.
     */
    private static void preventDynamicCrossing(Scenario scenario, List<AbstractRecruitEntity> enemies) {
        for (Cohort cohort : scenario.cohorts.values()) {
            if (!cohort.dynamicReleased) continue;
            for (AbstractRecruitEntity unit : cohort.units) {
                if (!unit.m_6084_() || scenario.routed.contains(unit.m_20148_())) continue;
                Vec3 current = unit.m_20182_();
                Vec3 previous = scenario.safePositions.put(unit.m_20148_(), current);
                if (previous == null || horizontalDistanceSq(previous, current) < 0.09) continue;

                boolean crossed = false;
                for (AbstractRecruitEntity enemy : enemies) {
                    if (!enemy.m_6084_()) continue;
                    Vec3 beforeLine = enemy.m_20182_().m_82546_(previous);
                    Vec3 afterLine = enemy.m_20182_().m_82546_(current);
                    if (beforeLine.f_82479_ * afterLine.f_82479_ + beforeLine.f_82481_ * afterLine.f_82481_ >= 0.0) continue;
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
                    scenario.safePositions.put(unit.m_20148_(), previous);
                }
            }
        }
    }

    /**
     * Squared horizontal distance from a point to a segment: the projection fraction is clamped to
     * 0..1, and a degenerate segment reduces to the distance to start. Point (1, 1) and segment
     * (0, 0)–(2, 0) give fraction 0.5 and a squared distance of 1.
     */
    private static double horizontalSegmentDistanceSq(Vec3 point, Vec3 start, Vec3 end) {
        double dx = end.f_82479_ - start.f_82479_;
        double dz = end.f_82481_ - start.f_82481_;
        double lengthSq = dx * dx + dz * dz;
        if (lengthSq < 0.000001) return horizontalDistanceSq(point, start);
        double fraction = ((point.f_82479_ - start.f_82479_) * dx + (point.f_82481_ - start.f_82481_) * dz) / lengthSq;
        fraction = Mth.m_14008_(fraction, 0.0, 1.0);
        double nearestX = start.f_82479_ + dx * fraction - point.f_82479_;
        double nearestZ = start.f_82481_ + dz * fraction - point.f_82481_;
        return nearestX * nearestX + nearestZ * nearestZ;
    }

    /**
     * Formation-mode targeting. A current target is kept if alive, hostile and within 80 blocks
     * (6400 = 80²); otherwise frontageTarget picks one in the unit's lane, with the fallback
     * target beyond that. Archers fire only in the 50-of-58-tick volley window after deployment
     * and only with a clear shot, holding position; melee units take a target only if areEnemies
     * accepts it.
     */
    private static void assignTargets(Scenario scenario, List<AbstractRecruitEntity> recruits, ServerPlayer fallbackTarget) {
        ForceAnalysis enemy = analyzeForce(recruits, fallbackTarget == null ? scenario.origin : fallbackTarget.m_20182_(), scenario.origin);
        List<AbstractRecruitEntity> friendlies = allUnits(scenario);
        boolean volley = scenario.phase != BattlePhase.DEPLOY && scenario.ticks % 58 < 50;
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            boolean ranged = entry.getKey() == CohortType.ARCHERS;
            for (AbstractRecruitEntity unit : entry.getValue().units) {
                if (!unit.m_6084_()) continue;
                if (ranged) ensureBattleArrows(unit);
                LivingEntity target = unit.m_5448_();
                if (target != null && (!target.m_6084_() || !areEnemies(unit, target) || unit.m_20280_(target) > 6400.0)) target = null;
                if (ranged && !volley) {
                    unit.setShouldRanged(false);
                    unit.m_6710_(null);
                    continue;
                }
                if (target == null) target = frontageTarget(unit, recruits, enemy, ranged, friendlies, scenario.pursuingRear);
                if ((target == null || unit.m_20280_(target) > 6400.0) && fallbackTarget != null) target = fallbackTarget;
                if (ranged) {
                    boolean canFire = target != null && battlefieldArrowShot(unit, target, friendlies);
                    unit.setAggroState(2);
                    unit.setShouldHoldPos(true);
                    unit.setShouldMovePos(false);
                    unit.setShouldFollow(false);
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

    /**
     * Drops every live unit's target; used during deployment so nobody engages early.
     */
    private static void clearTargets(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                if (unit.m_6084_() && unit.m_5448_() != null) unit.m_6710_(null);
            }
        }
    }

    /**
     * Drops targets that died or no longer count as enemies, and halts the unit's path toward
     * them.
     */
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

    /**
     * Raises or lowers shields for the non-archer cohorts. Units with an empty stack in the
     * checked slot or routed are skipped, and ShieldFatigueManager can veto raising. A unit
     * lowering a shield it had raised gets disableShield once its block cooldown is over, and in
     * engaged phases its attack cooldown is capped at 12 so it strikes back quickly. The raised
     * state is stored for the next call.
     */
    private static void setShieldWall(Scenario scenario, boolean raised) {
        for (Map.Entry<CohortType, Cohort> cohortEntry : scenario.cohorts.entrySet()) {
            if (cohortEntry.getKey() == CohortType.ARCHERS) {
                continue;
            }

            for (AbstractRecruitEntity unit : cohortEntry.getValue().units) {
                if (!unit.m_6084_() || unit.m_21206_().m_41619_() || scenario.routed.contains(unit.m_20148_())) {
                    continue;
                }

                boolean canRaise = raised && ShieldFatigueManager.canRaise(unit);
                boolean wasRaised = unit.getPersistentData().m_128471_("NarManagedShieldRaised");
                unit.setShouldBlock(canRaise);
                if (!canRaise) {
                    unit.m_5810_();
                    if (wasRaised && unit.getBlockCoolDown() <= 0) {
                        unit.disableShield();
                    }
                    if (scenario.phase == BattlePhase.ENGAGED || scenario.phase == BattlePhase.BREAKTHROUGH) {
                        unit.attackCooldown = Math.min(unit.attackCooldown, 12);
                        unit.setAggroState(2);
                    }
                }
                unit.getPersistentData().m_128379_("NarManagedShieldRaised", canRaise);
            }
        }
    }

    /**
     * Decides whether shields are up this tick. Formation contact holds them up for 140 ticks; in
     * dynamic combat pressing and rotating raise them 17 of 44 ticks, envelopment 25 of 54, surges
     * and hunts not at all; in formation they stay up until engaged, then 20 of 48. Side offsets
     * desynchronise the armies: side 1 pressing raises when (ticks + 24) mod 44 < 17.
     */
    private static void applyBattleDiscipline(Scenario scenario) {
        boolean shieldBind = scenario.contactAnnounced && !scenario.dynamicCombat
                && (scenario.formationContactTick < 0 || scenario.ticks - scenario.formationContactTick < 140);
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

    /**
     * Re-lays out cohorts whose live count changed since their last order, reusing the last shape,
     * destination and heading with the type's default rank count rather than the ranks last
     * ordered.
     */
    private static void reformRanks(Scenario scenario) {
        for (Map.Entry<CohortType, Cohort> entry : scenario.cohorts.entrySet()) {
            Cohort cohort = entry.getValue();
            cohort.units.removeIf(unit -> !unit.m_6084_() || unit.m_213877_());
            if (cohort.units.isEmpty() || cohort.units.size() == cohort.lastAliveCount || cohort.lastDestination == null || cohort.lastShape == null) {
                continue;
            }

            commandCohort(scenario, entry.getKey(), cohort.lastShape, cohort.lastDestination, cohort.lastHeading, ranks(entry.getKey()), true);
        }
    }

    /**
     * Pushes forward parts of the main line that face no enemy. Main units are grouped into
     * 4-block lateral buckets (lateral −5.3 lands in bucket −2); a unit is free when no enemy lies
     * within 2.2 lateral blocks and 8 blocks of it. A bucket with two or more free units is
     * advanced 1.5 blocks once, remembered in advancedSections, and marks the phase as a
     * breakthrough.
     */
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
            int bucket = Mth.m_14107_(lateral / 4.0D);
            if (main.advancedSections.contains(bucket)) {
                continue;
            }

            boolean blocked = false;
            for (AbstractRecruitEntity enemy : enemies) {
                double enemyLateral = enemy.m_20182_().m_82546_(enemyAnalysis.center).m_82526_(enemyAnalysis.right);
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
            if (gap.getValue().size() < 2) {
                continue;
            }

            FormationController.advanceBattleSection(main.formationKey, gap.getValue(), 1.5D);
            main.advancedSections.add(gap.getKey());
            scenario.phase = BattlePhase.BREAKTHROUGH;
        }
    }

    /**
     * Picks the enemy closest to the unit's lateral lane: score is lane offset² × 5 plus squared
     * distance. Melee units skip enemies more than 1.5 blocks behind them along the enemy's facing
     * unless rear targets are allowed; archers skip enemies without a clear shot. A target 1 lane
     * off and 6 blocks away scores 5 + 36 = 41, beating one 3 lanes off and 2 blocks away at 45 +
     * 4 = 49.
     */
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
            if ((!ranged && !allowRear && candidateDepth < -1.5D)
                    || (ranged && !battlefieldArrowShot(unit, candidate, friendlyBlockers))) {
                continue;
            }

            double score = laneDistance * laneDistance * 5.0D + realDistance;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Sends the army after exposed archers: main and wings (3.5 blocks to either side) at their
     * center, the reserve in march order 2 blocks short, and the archers 8 blocks behind the
     * current main center.
     */
    private static void issueRearPursuit(ServerLevel level, Scenario scenario, List<AbstractRecruitEntity> exposedRanged, Vec3 ourCenter, boolean force) {
        Vec3 enemyCenter = forceCenter(exposedRanged, ourCenter);
        Vec3 forward = horizontalDirection(ourCenter, enemyCenter);
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        float heading = yaw(forward);
        scenario.phase = BattlePhase.BREAKTHROUGH;
        setRearPursuit(scenario, true);
        applyBattleDiscipline(scenario);

        commandCohort(scenario, CohortType.MAIN, FormationController.Shape.LINE,
                terrainAnchor(level, enemyCenter, 2), heading, 2, force);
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

    /**
     * Stores the flag on the scenario, where assignTargets passes it to frontageTarget, and in
     * each live unit's persistent data.
     */
    private static void setRearPursuit(Scenario scenario, boolean active) {
        scenario.pursuingRear = active;
        for (AbstractRecruitEntity recruit : allUnits(scenario)) {
            recruit.getPersistentData().m_128379_("NarAllowRearTargets", active);
        }
    }

    /**
     * Ranged means a bowman entity, or holding a bow or crossbow in the checked hand.
     */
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
        if (pathLengthSqr < 1.0D) {
            return true;
        }

        for (AbstractRecruitEntity friendly : friendlies) {
            if (friendly == shooter || !friendly.m_6084_()) {
                continue;
            }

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

    /**
     * Accepts a shot when the target is alive and visible, between 3 and 38 blocks away (9 and
     * 1444 squared), and no live friendly other than the target stands within about 0.65 blocks
     * (0.42 squared) of the eye-to-eye line over its middle 84%. On a 20-block shot, units within
     * 1.6 blocks of either end are ignored.
     */
    private static boolean battlefieldArrowShot(AbstractRecruitEntity shooter, LivingEntity target, List<AbstractRecruitEntity> friendlies) {
        if (target == null || !target.m_6084_() || !shooter.m_21574_().m_148306_(target)) {
            return false;
        }
        double distanceSqr = shooter.m_20280_(target);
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

    /**
     * Adds a stack of 64 of the checked item when a ranged unit holds fewer than 16, then tells
     * the unit its inventory changed.
     */
    private static void ensureBattleArrows(AbstractRecruitEntity archer) {
        if (!isRangedUnit(archer)) {
            return;
        }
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

    /**
     * Every live recruit owned by the player within a 240 × 64 × 240 box centered on the given
     * point, excluding battle units.
     */
    private static List<AbstractRecruitEntity> playerArmy(ServerLevel level, ServerPlayer player, Vec3 center) {
        AABB box = new AABB(center.f_82479_ - BATTLE_RADIUS, center.f_82480_ - 32.0D, center.f_82481_ - BATTLE_RADIUS,
                center.f_82479_ + BATTLE_RADIUS, center.f_82480_ + 32.0D, center.f_82481_ + BATTLE_RADIUS);
        return level.m_6443_(AbstractRecruitEntity.class, box, recruit ->
                recruit.m_6084_()
                        && recruit.getIsOwned()
                        && player.m_20148_().equals(recruit.getOwnerUUID())
                        && !recruit.m_19880_().contains(TAG_UNIT));
    }

    /**
     * Arithmetic mean of unit positions, or the fallback for an empty list.
     */
    private static Vec3 forceCenter(List<AbstractRecruitEntity> army, Vec3 fallback) {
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

    /**
     * Smallest squared distance from a live cohort unit to a target, or Double.MAX_VALUE when
     * either list is empty; targets are not filtered for liveness.
     */
    private static double nearestTargetDistanceSq(Cohort cohort, List<AbstractRecruitEntity> targets) {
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

    /**
     * Summarises a force as seen from observerCenter. Facing is the circular mean of the units'
     * ownerRot; when the mean vector is longer than a quarter of the unit count it is used,
     * flipped to point away from the observer, otherwise the observer-to-center direction is used.
     * Positions projected on right and forward give extents and side counts, and sorted lateral
     * lanes give the widest gap. An empty list yields a 1 × 1 compact force at the fallback.
     */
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
        if (Math.hypot(sinSum, cosSum) > units.size() * 0.25D) {
            double averageYaw = Math.atan2(sinSum, cosSum);
            forward = new Vec3(-Math.sin(averageYaw), 0.0D, Math.cos(averageYaw));
            if (forward.m_82526_(trustedDirection) < 0.0D) {
                forward = forward.m_82490_(-1.0D);
            }
        } else {
            forward = trustedDirection;
        }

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
            if (lateral < -0.75D) {
                leftCount++;
            } else if (lateral > 0.75D) {
                rightCount++;
            }
        }

        double width = Math.max(1.0D, maxLateral - minLateral);
        double depth = Math.max(1.0D, maxDepth - minDepth);
        lanes.sort(Double::compareTo);
        double largestGap = 0.0D;
        double gapOffset = 0.0D;
        for (int index = 1; index < lanes.size(); index++) {
            double gap = lanes.get(index) - lanes.get(index - 1);
            if (gap > largestGap) {
                largestGap = gap;
                gapOffset = (lanes.get(index) + lanes.get(index - 1)) * 0.5D;
            }
        }

        // Split line when at least 10 wide with a gap over max(3, 22% of width); else wide if
        // width exceeds 1.65 × depth, deep if depth exceeds 1.4 × width, else compact. Width 20,
        // depth 6 and largest gap 2 is not split (it needs over 4.4), and 20 > 9.9, so it is a
        // wide line.
        EnemyShape shape = width >= 10.0D && largestGap > Math.max(3.0D, width * 0.22D)
                ? EnemyShape.SPLIT_LINE
                : width > depth * 1.65D ? EnemyShape.WIDE_LINE
                : depth > width * 1.4D ? EnemyShape.DEEP_COLUMN : EnemyShape.COMPACT;
        return new ForceAnalysis(center, forward, right, width, depth, leftCount, rightCount, gapOffset, shape);
    }

    /**
     * Contact means some live unit is within 3.5 blocks (12.25 = 3.5²) of its live target.
     */
    private static boolean hasContact(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            for (AbstractRecruitEntity unit : cohort.units) {
                LivingEntity target = unit.m_5448_();
                if (unit.m_6084_() && target != null && target.m_6084_() && unit.m_20280_(target) <= 12.25D) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops dead or removed units together with their side data: in cavalry duels the mount is
     * discarded, and the stored position and routed mark are removed.
     */
    private static void pruneDead(Scenario scenario) {
        for (Cohort cohort : scenario.cohorts.values()) {
            cohort.units.removeIf(unit -> {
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

    /**
     * Counts live, unremoved units without building a list; allUnits returns the same units as a
     * list.
     */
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

    /**
     * Sends the overlay to debug players: per cohort a center marker (type 0) and last destination
     * (type 1), advanced main sections (type 3) placed 4 blocks per bucket along a right vector
     * from the last heading, up to five current targets per side (type 2), and a text line of
     * nation, phase, maneuver and doctrine.
     */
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
            Cohort main = scenario.cohorts.get(CohortType.MAIN);
            double yaw = Math.toRadians(main.lastHeading);
            Vec3 sectionRight = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
            Vec3 mainCenter = cohortCenter(main, scenario.origin);
            for (int section : main.advancedSections) {
                Vec3 point = mainCenter.m_82549_(sectionRight.m_82490_(section * 4.0));
                markers.add(new NpcNetworking.BattleDebugMarker(point.f_82479_, point.f_82480_, point.f_82481_, 0xFFFFFF, 3));
            }
            int targetMarkers = 0;
            for (AbstractRecruitEntity unit : allUnits(scenario)) {
                LivingEntity target = unit.m_5448_();
                if (target != null && targetMarkers++ < 5) {
                    markers.add(new NpcNetworking.BattleDebugMarker(target.m_20185_(), target.m_20186_(), target.m_20189_(), 0xFF4040, 2));
                }
            }
        }
        NpcNetworking.sendBattleDebug(player, markers, phase.toString());
    }

    /**
     * Two five-colour palettes, one per side parity, indexed by cohort order.
     */
    private static int debugColor(int cohort, int side) {
        int[] first = { 0x4CFF4C, 0x55CCFF, 0xFFD24C, 0xFF8C42, 0xCC66FF };
        int[] second = { 0xFF5555, 0xFF77AA, 0xFFE066, 0xFFAA66, 0xAA88FF };
        return (side & 1) == 0 ? first[cohort % first.length] : second[cohort % second.length];
    }

    /**
     * Removes a side from the world: its arrows first, then per cohort the formation layout, team
     * membership, mount, and each not-yet-removed unit after its inventory and equipment are
     * emptied so nothing drops; the team itself goes last. The cohort lists are left as they are.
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
                unit.getInventory().m_6211_();
                for (EquipmentSlot slot : EquipmentSlot.values()) unit.m_8061_(slot, ItemStack.f_41583_);
                unit.m_146870_();
            }
        }
        if (team != null) scenario.scoreboard.m_83475_(team);
    }

    /**
     * Cavalry only: the rider's current vehicle is removed, and the mount stored under the rider's
     * mount UUID is looked up in the scenario's dimension and removed too.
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
     * Tags whatever each live rider sits on as a battle mount carrying this battle's id.
     */
    private static void tagScenarioMounts(Scenario scenario) {
        for (AbstractRecruitEntity rider : allUnits(scenario)) {
            Entity mount = rider.m_20202_();
            if (mount == null) {
                continue;
            }
            mount.m_20049_(TAG_MOUNT);
            mount.getPersistentData().m_128362_(BATTLE_ID_KEY, scenario.battleId);
        }
    }

    /**
     * Removes flagged arrows with this battle id inside a box 336 blocks wide and 192 high around
     * the origin; nothing happens when the level is not loaded.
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
                candidate.getPersistentData().m_128471_(BATTLE_PROJECTILE_KEY)
                        && candidate.getPersistentData().m_128403_(BATTLE_ID_KEY)
                        && scenario.battleId.equals(candidate.getPersistentData().m_128342_(BATTLE_ID_KEY)))) {
            arrow.m_146870_();
        }
    }

    /**
     * Null, blank or "random" picks a random registered nation; otherwise the registry lookup is
     * returned as is, possibly null, which the caller reports.
     */
    private static Nation chooseNation(ServerLevel level, String requested) {
        if (requested != null && !requested.isBlank() && !requested.equalsIgnoreCase("random")) return NationRegistry.get(requested);
        List<Nation> nations = new ArrayList<>(NationRegistry.getAll());
        return nations.isEmpty() ? null : nations.get(level.f_46441_.m_188503_(nations.size()));
    }

    /**
     * A requested nation equal to the other side falls back to a random pick excluding that nation
     * rather than failing; null when no other nation exists.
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
     * By seed mod 100: 22% shield bind, 22% probing flanks, 22% staggered assault, 18% reserve
     * counter (shield bind below 16 units) and 16% all-out charge. Seed 1234 rolls 34, probing
     * flanks.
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

    private static List<AbstractRecruitEntity> duelEnemies(ServerLevel level, Scenario scenario) {
        AABB area = new AABB(
                scenario.origin.f_82479_ - BATTLE_RADIUS, scenario.origin.f_82480_ - 32.0, scenario.origin.f_82481_ - BATTLE_RADIUS,
                scenario.origin.f_82479_ + BATTLE_RADIUS, scenario.origin.f_82480_ + 32.0, scenario.origin.f_82481_ + BATTLE_RADIUS);
        return level.m_6443_(AbstractRecruitEntity.class, area, unit -> unit.m_6084_()
                && unit.m_19880_().contains(TAG_UNIT)
                && unit.getPersistentData().m_128403_(BATTLE_ID_KEY)
                && scenario.battleId.equals(unit.getPersistentData().m_128342_(BATTLE_ID_KEY))
                && unit.getPersistentData().m_128451_(BATTLE_SIDE_KEY) != scenario.side);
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
     * The id list is searched first, so an earlier id wins regardless of offer order; null when
     * none match.
     */
    private static HireOffer findOffer(List<HireOffer> offers, String... ids) {
        for (String id : ids) {
            for (HireOffer offer : offers) {
                if (offer.id().equals(id)) return offer;
            }
        }
        return null;
    }

    /**
     * Default shapes and ranks used during deployment and by reformRanks.
     */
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
     * Mean of live units, or the fallback when none are alive.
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
     * Player view flattened to the ground plane; looking straight up or down falls back to +Z.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        double length = Math.hypot(look.f_82479_, look.f_82481_);
        if (length < 0.0001) return new Vec3(0.0, 0.0, 1.0);
        return new Vec3(look.f_82479_ / length, 0.0, look.f_82481_ / length);
    }

    /**
     * Unit horizontal direction; points closer than 0.0001 give +Z.
     */
    private static Vec3 horizontalDirection(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        double length = Math.hypot(dx, dz);
        return length < 0.0001 ? new Vec3(0.0, 0.0, 1.0) : new Vec3(dx / length, 0.0, dz / length);
    }

    /**
     * Heading in degrees from atan2(−x, z): +Z gives 0° and +X gives −90°; analyzeForce turns a
     * yaw back into (−sin, 0, cos).
     */
    private static float yaw(Vec3 direction) {
        return (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
    }

    /**
     * Looks for nearby flat, dry ground. Candidate columns lie on a 5 × 5 grid at 2-block steps
     * within ±4 blocks; columns with fluid at or below the surface are skipped. Each is scored 8 ×
     * (height spread over a 3 × 3 sample at ±halfSpan)² plus squared offset: a center column with
     * 2 blocks of spread scores 32, a flat column 2 blocks off scores 4 and wins. The result is
     * that block's center on the surface; with no dry column the desired point is returned.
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

    private static double horizontalDistance(Vec3 first, Vec3 second) {
        return Math.sqrt(horizontalDistanceSq(first, second));
    }

    private static double horizontalDistanceSq(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

}
