package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.NpcRole;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Spawns battle scenarios of recruit armies and runs their battle AI each tick.
 */
public final class BattleScenarioManager {

    private enum CohortType { MAIN, ARCHERS, LEFT_WING, RIGHT_WING, RESERVE }

    private static final class Cohort {
        final UUID formationKey = UUID.randomUUID();
        final List<AbstractRecruitEntity> units = new ArrayList<>();
        Vec3 deploymentCenter;
        Vec3 lastDestination;
        float lastHeading;
        FormationController.Shape lastShape;
        /**
         * The lowest int marks a cohort that has not been given an order yet.
         */
        int lastOrderTick = Integer.MIN_VALUE;
        int lastAliveCount;
        final Set<Integer> advancedSections = new HashSet<>();
        boolean dynamicReleased;
    }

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
            // The dimension is fixed at creation; the duel ends if the observer leaves it.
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

    private static void tickDuels(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Duel>> iterator = DUELS.entrySet().iterator();
        while (iterator.hasNext()) {
            Duel duel = iterator.next().getValue();
            ServerPlayer observer = server.m_6846_().m_11259_(duel.observerId);
            // The post-increment compares the old count, so the duel is dropped once it has run
            // 24000 ticks. Every later check in this pass sees the new count. The duel also ends
            // if the observer leaves or changes dimension, and both armies are discarded with it.
            if (observer == null || observer.m_9236_().m_46472_() != duel.dimension || duel.ticks++ >= 24000) {
                discard(duel.first);
                discard(duel.second);
                iterator.remove();
                continue;
            }

            // Both scenarios mirror the duel clock, so their own timed logic stays in step with
            // it.
            duel.first.ticks = duel.second.ticks = duel.ticks;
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
            // These counts follow this tick's pruning. Both can be zero only together, which is
            // the one case where they are equal.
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

            // For the first 80 ticks neither side gets orders or targets, so the lines can deploy
            // before engaging.
            if (duel.ticks < 80) {
                // During the opening phase, keep units as-is; just clear stale targets so they don't immediately charge.
                if (duel.ticks % 5 == 0) {
                    clearTargets(duel.first);
                    clearTargets(duel.second);
                }
            } else {
                List<AbstractRecruitEntity> firstUnits = allUnits(duel.first);
                List<AbstractRecruitEntity> secondUnits = allUnits(duel.second);

                if (duel.ticks % 5 == 0) {
                    maybeTriggerCloseTactic(observer.m_284548_(), observer, duel.first);
                    maybeTriggerCloseTactic(observer.m_284548_(), observer, duel.second);
                    // The duel counts as in contact once both sides have announced it through
                    // their close tactics.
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

                // A side in dynamic combat is steered by its own maneuvers. Per-unit target
                // assignment happens only when neither side is dynamic.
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
                    // Morale runs once every 20 ticks, on a tick that none of the every-2, 4, 5 or
                    // 10 jobs share. Enemy strength counts only enemy units that have not routed.
                    if (duel.ticks % 20 == 7) {
                        if (duel.first.dynamicCombat) updateMorale(observer.m_284548_(), observer, duel.first, secondUnits, aliveCount(duel.second) - routedCount(duel.second));
                        if (duel.second.dynamicCombat) updateMorale(observer.m_284548_(), observer, duel.second, firstUnits, aliveCount(duel.first) - routedCount(duel.first));
                    }
                    if (duel.ticks % 5 == 0) {
                        if (duel.first.dynamicCombat) driveRouted(duel.first, secondUnits);
                        if (duel.second.dynamicCombat) driveRouted(duel.second, firstUnits);
                    }
                } else if (duel.ticks % 5 == 0) {
                    assignTargets(duel.first, secondUnits, null);
                    assignTargets(duel.second, firstUnits, null);
                }

                if (duel.ticks % 10 == 0) {
                    issueOrdersAgainst(observer.m_284548_(), duel.first, secondUnits, forceCenter(secondUnits, duel.second.origin), false);
                    issueOrdersAgainst(observer.m_284548_(), duel.second, firstUnits, forceCenter(firstUnits, duel.first.origin), false);
                    // Ranks are re-formed only after contact, and only while the first side is not
                    // dynamic.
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
                // A negative fullRoutTick means the rout has not been recorded yet, so only the
                // first broken tick is stored.
                if (loser.fullRoutTick < 0) loser.fullRoutTick = duel.ticks;
                // The 320-tick grace starts at the first tick the loser was seen broken. If both
                // sides break, the duel ends at once.
                boolean fieldClear = bothBroken || duel.ticks - loser.fullRoutTick > 320;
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

            // Contact is checked only on even ticks, and the opening exchange runs just once
            // because contactAnnounced latches.
            if (!duel.contactAnnounced && duel.ticks % 2 == 0 && (hasContact(duel.first) || hasContact(duel.second))) {
                duel.contactAnnounced = true;
                // First contact: try to seize (or parry) any opening in the enemy line.
                handleContact(observer.m_284548_(), observer, duel.first);
                handleContact(observer.m_284548_(), observer, duel.second);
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
     * Every scenario is discarded first so its entities go before the tracking maps are emptied.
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
     * Tagged units, mounts and flagged arrows are removed straight from the world, so the maps are
     * cleared without a discard pass.
     */
    public static void clearOrphans(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity.m_19880_().contains("nar_battle_scenario_unit") || entity.m_19880_().contains("nar_battle_scenario_mount")
                    || entity.getPersistentData().m_128471_("NativesAndRomansBattleArrow")) entity.m_146870_();
            }
        }
        ACTIVE.clear();
        DUELS.clear();
        DEBUG_PLAYERS.clear();
    }

    public static boolean areEnemies(AbstractRecruitEntity reference, LivingEntity candidate) {
        boolean referenceScenario = reference.m_19880_().contains("nar_battle_scenario_unit");
        boolean candidateScenario = candidate.m_19880_().contains("nar_battle_scenario_unit");
        // Two battle units are enemies only when both are recruits, both carry the same battle id,
        // and they sit on different sides. Any other battle entity never counts as an enemy here.
        if (referenceScenario && candidateScenario) {
            if (!(candidate instanceof AbstractRecruitEntity other)) return false;
            return reference.getPersistentData().m_128403_("NarBattleId")
                && other.getPersistentData().m_128403_("NarBattleId")
                && reference.getPersistentData().m_128342_("NarBattleId").equals(other.getPersistentData().m_128342_("NarBattleId"))
                && reference.getPersistentData().m_128451_("NarBattleSide") != other.getPersistentData().m_128451_("NarBattleSide");
        }
        // Two non-battle entities are never judged here.
        if (referenceScenario == candidateScenario) return false;
        AbstractRecruitEntity scenarioUnit = referenceScenario ? reference : (candidate instanceof AbstractRecruitEntity recruit ? recruit : null);
        LivingEntity other = referenceScenario ? candidate : reference;
        if (scenarioUnit == null || !scenarioUnit.getPersistentData().m_128403_("NarBattleTargetOwner")) return false;
        // Units of an AI duel never treat players or their recruits as enemies.
        if (scenarioUnit.getPersistentData().m_128471_("NarBattleAiDuel")) return false;
        UUID targetOwner = scenarioUnit.getPersistentData().m_128342_("NarBattleTargetOwner");
        // A player is an enemy only if it is this battle's target owner and both player checks
        // here are false.
        if (other instanceof Player player) {
            return targetOwner.equals(player.m_20148_()) && !player.m_7500_() && !player.m_5833_();
        }
        if (other instanceof AbstractRecruitEntity recruit) {
            // An outside recruit is an enemy only if it is owned and its owner is the target
            // owner.
            return recruit.getIsOwned() && targetOwner.equals(recruit.getOwnerUUID());
        }
        return false;
    }

    public static boolean areFriendlyScenarioUnits(Entity first, Entity second) {
        if (first == null || second == null || !first.m_19880_().contains("nar_battle_scenario_unit")
            || !second.m_19880_().contains("nar_battle_scenario_unit")) return false;
        // A tagged entity that is not a recruit always counts as friendly to another tagged
        // entity.
        if (!(first instanceof AbstractRecruitEntity a) || !(second instanceof AbstractRecruitEntity b)) return true;
        return !areEnemies(a, b);
    }

    public static boolean isScenarioEntity(Entity entity) {
        return entity != null && entity.m_19880_().contains("nar_battle_scenario_unit");
    }

    /**
     * Arrows from a battle unit cannot be picked up. They are flagged so clearOrphans removes them
     * and carry the shooter's battle id.
     */
    public static void tagScenarioProjectile(AbstractArrow arrow, AbstractRecruitEntity shooter) {
        if (arrow == null || shooter == null || !isScenarioEntity(shooter) || !shooter.getPersistentData().m_128403_("NarBattleId")) return;
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        arrow.getPersistentData().m_128379_("NativesAndRomansBattleArrow", true);
        arrow.getPersistentData().m_128362_("NarBattleId", shooter.getPersistentData().m_128342_("NarBattleId"));
    }

    private static boolean spawnArmy(ServerLevel level, Scenario scenario, Vec3 playerForward) {
        int size = scenario.initialSize;
        // Split worked for size 30: archers 6, reserve 3, wings 7 (left 3, right 4), main 14.
        // Below 20 there is no reserve, and below 16 there are no wings. Size 10 gives archers 2
        // and main 8.
        int archers = Math.max(2, Math.round(size * 0.20F));
        int reserve = size >= 20 ? Math.max(2, Math.round(size * 0.10F)) : 0;
        int wings = size >= 16 ? Math.max(4, Math.round(size * 0.24F)) : 0;
        int left = wings / 2;
        int right = wings - left;
        int main = size - archers - reserve - wings;
        // The army faces back toward the player.
        Vec3 enemyForward = playerForward.m_82490_(-1.0D);
        Vec3 enemyRight = new Vec3(enemyForward.f_82481_, 0.0D, -enemyForward.f_82479_);
        // Deployment centres are set before the cavalry branch, so both kinds of army use them.
        configureDeployment(scenario, enemyForward, enemyRight);
        List<HireOffer> offers = HireOffer.forNation(scenario.nation);
        if (scenario.cavalryDuel) return spawnCavalryArmy(level, scenario, offers);
        HireOffer line = findOffer(offers, "legionary", "warrior", "auxiliary", "scout");
        HireOffer levy = findOffer(offers, "auxiliary", "scout", "legionary", "warrior");
        HireOffer archer = offers.stream().filter(offer -> offer.role() == NpcRole.ARCHER).findFirst().orElse(null);
        HireOffer elite = findOffer(offers, "veteran", "elite", "legionary", "warrior");
        if (line == null || archer == null || elite == null) return false;

        int ordinal = 0;
        // Every fifth soldier of the main line is a levy, when the nation has one.
        for (int i = 0; i < main; i++) {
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
        // A spawn counts as successful only if at least half the requested size is alive, with a
        // floor of 4. Size 30 needs 15.
        return aliveCount(scenario) >= Math.max(4, size / 2);
    }

    private static boolean spawnCavalryArmy(ServerLevel level, Scenario scenario, List<HireOffer> offers) {
        HireOffer light = findOffer(offers, "equites", "mounted_scout", "mounted_elite", "cataphract");
        HireOffer heavy = findOffer(offers, "cataphract", "mounted_elite", "equites", "mounted_scout");
        if (light == null || heavy == null) return false;
        int size = scenario.initialSize;
        // Cavalry split worked for size 20: reserve 3, wings 8 (4 and 4), main 9. The floors can
        // exceed the size: size 6 spawns 2 + 4 + 2 = 8 riders.
        int reserve = Math.max(2, Math.round(size * 0.15F));
        int wings = Math.max(4, Math.round(size * 0.40F));
        int left = wings / 2;
        int right = wings - left;
        int main = Math.max(2, size - reserve - wings);
        int ordinal = 0;
        // Every fourth main rider and every third wing rider is heavy, and the first rider of each
        // group is heavy.
        for (int i = 0; i < main; i++) addUnit(level, scenario, CohortType.MAIN, i % 4 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < left; i++) addUnit(level, scenario, CohortType.LEFT_WING, i % 3 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < right; i++) addUnit(level, scenario, CohortType.RIGHT_WING, i % 3 == 0 ? heavy : light, ordinal++);
        for (int i = 0; i < reserve; i++) addUnit(level, scenario, CohortType.RESERVE, heavy, ordinal++);
        return aliveCount(scenario) >= Math.max(4, size / 2);
    }

    /**
     * Archers stand 8 blocks and the reserve 5 blocks behind the main line. The wings stand 9
     * blocks to either side.
     */
    private static void configureDeployment(Scenario scenario, Vec3 forward, Vec3 right) {
        scenario.cohorts.get(CohortType.MAIN).deploymentCenter = scenario.origin;
        scenario.cohorts.get(CohortType.ARCHERS).deploymentCenter = scenario.origin.m_82546_(forward.m_82490_(8.0D));
        scenario.cohorts.get(CohortType.LEFT_WING).deploymentCenter = scenario.origin.m_82546_(right.m_82490_(9.0D));
        scenario.cohorts.get(CohortType.RIGHT_WING).deploymentCenter = scenario.origin.m_82549_(right.m_82490_(9.0D));
        scenario.cohorts.get(CohortType.RESERVE).deploymentCenter = scenario.origin.m_82546_(forward.m_82490_(5.0D));
    }

    private static void addUnit(ServerLevel level, Scenario scenario,
                                CohortType type, HireOffer offer, int ordinal) {
        boolean ranged = offer.role() == NpcRole.ARCHER;
        AbstractRecruitEntity unit = (scenario.cavalryDuel ? ModEntityTypes.HORSEMAN.get()
            : ranged ? ModEntityTypes.BOWMAN.get() : ModEntityTypes.RECRUIT.get()).m_20615_(level);
        // A unit that fails to create is skipped without trace. It then counts against the success
        // threshold in spawnArmy.
        if (unit == null) return;
        if (scenario.cavalryDuel) HireManager.configureCavalryMount(unit, scenario.nation);
        Cohort cohort = scenario.cohorts.get(type);
        // Golden-angle spiral around the cohort's deployment centre.
        double angle = ordinal * 2.399963229728653D;
        double radius = 0.4D + (ordinal % 7) * 0.18D;
        Vec3 position = cohort.deploymentCenter.m_82520_(
            Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
        // The unit is placed at the surface height of its spiral spot, ignoring leaves.
        BlockPos ground = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274446_(position));
        unit.m_7678_(position.f_82479_, ground.m_123342_(), position.f_82481_, 0.0F, 0.0F);
        unit.m_6518_(level, level.m_6436_(ground), MobSpawnType.EVENT, null, null);
        // Battle units are unowned, aggressive, ignore commands and never despawn.
        unit.setOwnerUUID(Optional.empty());
        unit.setAggroState(2);
        unit.setListen(false);
        unit.m_21530_();
        unit.m_20049_("nar_battle_scenario_unit");
        // These tags drive areEnemies and areFriendlyScenarioUnits, and the unit tag drives
        // clearOrphans. They must be set before the unit joins the level.
        unit.getPersistentData().m_128362_("NarBattleTargetOwner", scenario.ownerId);
        unit.getPersistentData().m_128362_("NarBattleId", scenario.battleId);
        unit.getPersistentData().m_128405_("NarBattleSide", scenario.side);
        unit.getPersistentData().m_128379_("NarBattleAiDuel", scenario.aiDuel);
        addToSideTeam(level, unit, scenario.teamName);
        unit.m_6593_(Component.m_237113_(scenario.nation.getDisplayName() + " " + offer.displayName()));
        unit.m_20340_(false);
        HireManager.applyRecruitVariant(unit, scenario.nation, unit.m_20148_().hashCode());
        HireManager.equipRecruit(unit, scenario.nation, offer);
        if (ranged) ensureBattleArrows(unit);
        if (unit.m_21051_(Attributes.f_22276_) != null) {
            // Current health is set after max health, so the unit does not spawn with its old
            // value.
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

        // The unit joins its cohort only after it is in the level, so every cohort member has been
        // spawned.
        level.m_7967_(unit);
        cohort.units.add(unit);
    }

}
