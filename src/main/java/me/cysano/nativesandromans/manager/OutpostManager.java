/*
 * Runs wave-based outpost encounters on top of the saved outpost records. `tick` checks cleared
 * outposts for their scheduled reset once every 20 game ticks. It then advances each in-memory
 * encounter in `ACTIVE` through `advance`, which spawns three regular waves and a commander wave.
 * When the last commander-wave defender dies, `complete` unlocks the loot and pays rewards.
 * `start` creates an encounter only after `validationIssues` comes back empty. Break, place,
 * interact, explosion and damage checks look up the outpost at a position and gate the action by
 * its state. `ACTIVE` exists only in memory, so `shutdown` and `recoverOnServerStart` return any
 * saved ACTIVE outpost to READY and remove leftover defenders.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class OutpostManager {
    /**
     * Scoreboard tag put on every spawned defender. `isOutpostBandit` tests only this tag, so
     * defenders are still recognised after a restart, when `ACTIVE` no longer lists their UUIDs.
     */
    public static final String TAG_OUTPOST_BANDIT = "nar_outpost_bandit";
    /**
     * Added only to the WARLORD-role defender of the commander wave.
     */
    public static final String TAG_OUTPOST_BOSS = "nar_outpost_boss";
    /** Faction id marking an outpost defended by Native American bandits. */
    public static final String NATIVE_BANDIT_FACTION = "native_bandit";
    /**
     * Persistent-data key holding the owning outpost id on each defender; `blockCheeseDamage`
     * reads it to find the encounter a damaged defender belongs to.
     */
    private static final String OUTPOST_ID_KEY = "NarOutpostId";
    /**
     * CLEARED_RESET_TICKS is added to the game time at completion: 12,000 ticks at 20 per second
     * is the "10 minutes" promised in the victory message. ABANDON_TICKS counts consecutive
     * `advance` calls without nearby players.
     */
    private static final int CLEARED_RESET_TICKS = 12_000, ABANDON_TICKS = 6_000;
    /**
     * Horizontal distance from the outpost centre within which any non-spectator in the same level
     * is shown the boss bar.
     */
    private static final double BOSS_BAR_RADIUS = 80.0;
    /** Participants keep the boss bar up to this horizontal distance. */
    private static final double PARTICIPANT_BOSS_BAR_RADIUS = 128.0;
    /**
     * Duration, in ticks, of the effect applied to each defender as it spawns.
     */
    private static final int SPAWN_GUARD_TICKS = 60;
    /**
     * Key in the attacker's persistent data that stores the game time of the last out-of-perimeter
     * warning, so warnings can be throttled.
     */
    private static final String RANGE_WARNING_TICK_KEY = "NarOutpostRangeWarningTick";
    /**
     * Live encounters keyed by outpost id. Nothing here is saved, so `recoverOnServerStart` and
     * `shutdown` must bring any outpost saved as ACTIVE back to READY.
     */
    private static final Map<String, ActiveOutpost> ACTIVE = new HashMap<>();

    private OutpostManager() {
    }

    /**
     * Runtime state of one encounter. `bandits` holds the UUIDs of the current wave's defenders
     * until pruning drops the dead. `participants` decides who keeps the wider boss-bar range.
     * `contributions` counts each player's kills and sets their reward share.
     */
    private static final class ActiveOutpost {
        final String id;
        final ServerBossEvent bossBar;
        final Set<UUID> bandits = new HashSet<>();
        final Set<UUID> participants = new HashSet<>();
        final Map<UUID, Integer> contributions = new HashMap<>();
        int wave = 0;
        /**
         * Ticks to wait before the first wave. The counter only runs down while no defenders are
         * alive, and it is set to 80 after each regular wave.
         */
        int nextWaveDelay = 40;
        /**
         * Consecutive ticks during which the last player scan found nobody; reset to zero whenever
         * a scan finds someone.
         */
        int ticksNoPlayers = 0;
        int ageTicks = 0;
        /**
         * Result of the most recent player scan. The scan runs only every 10 ticks, so the ticks
         * in between reuse it.
         */
        boolean hasNearbyPlayers = false;
        /**
         * Becomes true once the commander wave has spawned; after that, an empty `bandits` set
         * means victory rather than the next wave.
         */
        boolean bossSpawned = false;

        ActiveOutpost(String id, String name) {
            this.id = id;
            // Dark red title "<name> Outpost" on a red notched bar. `advance` replaces the title
            // on every tick anyway.
            this.bossBar = new ServerBossEvent(Component.m_237113_(name + " Outpost").m_130940_(ChatFormatting.DARK_RED), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
            this.bossBar.m_7003_(false);
            this.bossBar.m_7006_(false);
            this.bossBar.m_8321_(true);
        }
    }

    /**
     * Picks the hire offer, the display name and the health and damage floors for each spawned
     * defender.
     */
    private enum BanditRole {
        SCOUT, RAIDER, ENFORCER, WARLORD
    }

    /**
     * Result type of `blockBreakDecision`.
     */
    public enum BlockDecision {
        ALLOW,
        DENY
    }

    /**
     * Counts such as ABANDON_TICKS and wave delays are measured in calls to this method, because
     * each call advances every active encounter by one step.
     */
    public static void tick(MinecraftServer server) {
        OutpostSavedData data = OutpostSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        // The reset scan runs only when game time is a multiple of 20. For example, an outpost
        // cleared at time 1,000 has `resetAtGameTime` 13,000 and is reset at time 13,000. A
        // deadline of 13,005 is picked up at 13,020.
        if (now % 20L == 0L) {
            for (OutpostSavedData.Outpost outpost : data.getOutposts()) {
                // A `resetAtGameTime` of zero means no reset is scheduled, which every path that
                // sets READY or ACTIVE guarantees.
                if ((outpost.state == OutpostSavedData.State.CLEARED || outpost.state == OutpostSavedData.State.RESETTING) && outpost.resetAtGameTime > 0L && now >= outpost.resetAtGameTime) {
                    reset(server, outpost.id, false);
                }
            }
        }
        // An explicit iterator lets finished encounters be removed from `ACTIVE` while it is being
        // walked. `reset` above removes its entries before this loop begins.
        Iterator<Map.Entry<String, ActiveOutpost>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ActiveOutpost> entry = iterator.next();
            OutpostSavedData.Outpost outpost = data.getOutpost(entry.getKey());
            // An entry whose saved outpost was deleted or moved out of ACTIVE state by other code
            // is dropped and its bar viewers are cleared, without touching the defenders.
            if (outpost == null || outpost.state != OutpostSavedData.State.ACTIVE) {
                entry.getValue().bossBar.m_7706_();
                iterator.remove();
                continue;
            }
            // `advance` returns true when the encounter has ended for any reason and its entry
            // must go.
            if (advance(server, data, outpost, entry.getValue())) {
                entry.getValue().bossBar.m_7706_();
                iterator.remove();
            }
        }
    }

    /**
     * Moves one encounter forward by a single tick and returns true once it has ended, whether by
     * a missing level, abandonment, victory or an impossible spawn. Steps run in order:
     * friendly-target cleanup, player scan, abandon check, pruning, bar update, then either
     * defender control or the next wave.
     */
    private static boolean advance(MinecraftServer server, OutpostSavedData data, OutpostSavedData.Outpost outpost, ActiveOutpost active) {
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, outpost.dimension));
        // If the saved dimension is no longer loaded, the outpost goes back to READY. Its
        // defenders and banner are left as they are, because there is no level to act on.
        if (level == null) {
            outpost.state = OutpostSavedData.State.READY;
            outpost.resetAtGameTime = 0L;
            data.m_77762_();
            return true;
        }
        active.ageTicks++;
        // Runs on every tick, unlike targeting, so defenders never keep a fellow defender as their
        // target for long.
        clearFriendlyTargets(level, active);
        List<ServerPlayer> players = List.of();
        // Maintenance ticks are the first tick and every tenth tick after it. Only these ticks
        // scan players, sync the bar, prune dead defenders and steer them. On other ticks
        // `players` stays empty.
        boolean maintenanceTick = active.ageTicks == 1 || active.ageTicks % 10 == 0;
        if (maintenanceTick) {
            players = playersNear(level, outpost, 48.0);
            active.hasNearbyPlayers = !players.isEmpty();
            syncBossBarPlayers(server, level, outpost, active);
        }
        // Counts every tick while the cached scan saw nobody. The encounter is abandoned on the
        // 6,001st such tick in a row, about five minutes.
        if (!active.hasNearbyPlayers) {
            if (++active.ticksNoPlayers > ABANDON_TICKS) {
                cleanupBandits(server, active);
                outpost.state = OutpostSavedData.State.READY;
                data.m_77762_();
                // On abandonment, defenders are removed and the banner is restored, but the reward
                // containers are not cleared.
                restoreBanner(level, outpost);
                return true;
            }
        } else {
            active.ticksNoPlayers = 0;
        }
        if (maintenanceTick) {
            // Pruning comes after the abandon check and before `alive` is read. A defender that
            // died between maintenance ticks can therefore still count as alive for up to nine
            // ticks.
            prune(server, active);
        }
        int alive = active.bandits.size();
        // Waves 1 to 3 are regular waves; wave 4 brings the commander.
        int totalWaves = 4;
        // The wave number is clamped to 1..4 for the title, so before the first wave spawns (wave
        // 0) the bar already shows "Scout Alarm".
        active.bossBar.m_6456_(Component.m_237113_(encounterName(outpost) + " - " + waveTitle(Math.min(Math.max(active.wave, 1), totalWaves)) + " (" + alive + " left)").m_130940_(ChatFormatting.DARK_RED));
        // Progress is (alive + nextWaveDelay / 40) / 8, clamped to 0.05..1. With 3 defenders alive
        // and the delay at 80 it is (3 + 2) / 8 = 0.625. With none alive and the delay at 40 it is
        // 1 / 8 = 0.125.
        active.bossBar.m_142711_(Mth.m_14036_((alive + active.nextWaveDelay / 40.0F) / 8.0F, 0.05F, 1.0F));
        // While any defender lives, the delay is frozen and no new wave comes; defenders are only
        // steered on maintenance ticks.
        if (alive > 0) {
            if (maintenanceTick) {
                driveBandits(level, outpost, active);
            }
            return false;
        }
        // All defenders are dead after the commander wave, so the encounter is won.
        if (active.bossSpawned) {
            complete(server, data, level, outpost, active);
            return true;
        }
        // Post-decrement: starting from 40, the check passes 40 times and the wave spawns on the
        // 41st call, leaving the counter at -1 until it is reassigned below.
        if (active.nextWaveDelay-- > 0) {
            return false;
        }
        active.wave++;
        // Waves past the fourth are also treated as the commander wave, although victory always
        // ends the encounter first.
        boolean bossWave = active.wave >= totalWaves;
        int spawned = spawnWave(level, outpost, active, bossWave, data.getDefenderMultiplier());
        // Not one defender found a spawn point, so the encounter is cancelled rather than counted
        // as a win. The bandit set is already empty, so there is nothing to clean up.
        if (spawned == 0) {
            outpost.state = OutpostSavedData.State.READY;
            outpost.resetAtGameTime = 0L;
            data.m_77762_();
            restoreBanner(level, outpost);
            if (players.isEmpty()) {
                players = playersNear(level, outpost, 48.0);
            }
            for (ServerPlayer player : players) {
                player.m_5661_(Component.m_237113_("The outpost encounter stopped because no safe defender spawn point was available.").m_130940_(ChatFormatting.RED), false);
            }
            return true;
        }
        // A zero delay after the commander wave has no effect, because the next empty `bandits`
        // set leads to `complete`.
        active.bossSpawned = bossWave;
        active.nextWaveDelay = bossWave ? 0 : 80;
        // On non-maintenance ticks `players` is still empty, so nearby players are scanned again
        // before the announcement.
        if (players.isEmpty()) {
            players = playersNear(level, outpost, 48.0);
        }
        for (ServerPlayer player : players) {
            player.m_5661_(Component.m_237113_(bossWave ? commanderArrival(outpost) : waveTitle(active.wave) + " spill from the camp!").m_130940_(bossWave ? ChatFormatting.GOLD : ChatFormatting.RED), false);
        }
        return false;
    }

    /**
     * Any wave number of 4 or more maps to the commander title.
     */
    private static String waveTitle(int wave) {
        return switch (wave) {
            case 1 -> "Scout Alarm";
            case 2 -> "Raider Counterattack";
            case 3 -> "Enforcer Push";
            default -> "Commander's Last Stand";
        };
    }

    /**
     * Text depends on the defender kind: Native bandits, a registered faction, or the generic
     * fallback when `faction` returns null.
     */
    private static String commanderArrival(OutpostSavedData.Outpost outpost) {
        if (isNativeBanditFaction(outpost.factionId)) {
            return "The Native war chief and veteran warriors have entered the fight!";
        }
        Nation faction = faction(outpost);
        return faction == null ? "The Outpost Warlord and their guards have entered the fight!" : "The " + faction.getDisplayName() + " outpost commander and elite guards have entered the fight!";
    }

    /**
     * Returns false and changes nothing unless the outpost is READY, has no live entry, and lies
     * in this level's dimension with no validation issues. On success it saves the ACTIVE state,
     * registers the challenger as the first participant and shows them the bar at once.
     */
    public static boolean start(ServerLevel level, ServerPlayer player, OutpostSavedData.Outpost outpost) {
        if (outpost.state != OutpostSavedData.State.READY || ACTIVE.containsKey(outpost.id)) {
            return false;
        }
        if (!level.m_46472_().m_135782_().equals(outpost.dimension)) {
            return false;
        }
        if (!validationIssues(level, outpost).isEmpty()) {
            return false;
        }
        outpost.state = OutpostSavedData.State.ACTIVE;
        outpost.resetAtGameTime = 0L;
        OutpostSavedData.get(level.m_7654_()).m_77762_();
        ActiveOutpost active = new ActiveOutpost(outpost.id, encounterName(outpost));
        active.participants.add(player.m_20148_());
        ACTIVE.put(outpost.id, active);
        syncBossBarPlayers(level.m_7654_(), level, outpost, active);
        // Sound and particles play both at the challenger and above the outpost centre.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12308_, SoundSource.HOSTILE, 1.0F, 0.85F);
        level.m_8767_(ParticleTypes.f_123755_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 20, 0.5, 0.5, 0.5, 0.03);
        level.m_8767_(ParticleTypes.f_123744_, outpost.centerX() + 0.5, outpost.minY + 2.0, outpost.centerZ() + 0.5, 36, 2.5, 1.0, 2.5, 0.03);
        // Each player within 48 blocks of the bounds who is in neither creative nor spectator mode
        // gets the announcement with their own reputation warning appended.
        for (ServerPlayer p : playersNear(level, outpost, 48.0)) {
            p.m_5661_(Component.m_237113_(outpost.displayName + " has been challenged! " + defenderDescription(outpost) + reputationWarning(p, outpost)).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
        }
        return true;
    }

    /**
     * Collects every setup problem that would stop an encounter; an empty list means `start` may
     * proceed. A missing level or a dimension mismatch returns right away with a single issue,
     * because every later check reads from the level.
     */
    public static List<String> validationIssues(ServerLevel level, OutpostSavedData.Outpost outpost) {
        List<String> issues = new ArrayList<>();
        if (level == null) {
            issues.add("the outpost dimension is not loaded");
            return issues;
        }
        if (!level.m_46472_().m_135782_().equals(outpost.dimension)) {
            issues.add("the supplied level does not match the saved dimension");
            return issues;
        }
        // The top build limit is exclusive, so maxY equal to that limit already counts as outside.
        if (outpost.minY < level.m_141937_() || outpost.maxY >= level.m_151558_()) {
            issues.add("the protected bounds extend outside the world's build height");
        }
        // A null or blank faction id means generic bandits, for which no faction or loot-profile
        // checks apply.
        if (outpost.factionId != null && !outpost.factionId.isBlank()) {
            if (isNativeBanditFaction(outpost.factionId)) {
                OutpostLootRewards.FactionLootProfile profile = OutpostLootRewards.factionProfile(outpost.factionId);
                // Native bandit skins come from `randomNativeNation`, which needs at least one
                // registered Native American nation.
                if (NationRegistry.getAllIds().stream().map(NationRegistry::get).filter(Objects::nonNull).noneMatch(nation -> nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN)) {
                    issues.add("no Native American nation is available for defender skins and loadouts");
                }
                if (profile.standardEquipment().isEmpty()) {
                    issues.add("the Native bandit standard-equipment loot template is empty");
                }
                if (profile.eliteEquipment().isEmpty()) {
                    issues.add("the Native bandit elite-equipment loot template is empty");
                }
            } else {
                // Any other id must resolve in the nation registry, and its automatic loot profile
                // must supply both equipment templates and a banner item.
                Nation faction = NationRegistry.get(outpost.factionId);
                if (faction == null) {
                    issues.add("unknown faction id " + outpost.factionId);
                } else {
                    OutpostLootRewards.FactionLootProfile profile = OutpostLootRewards.factionProfile(outpost.factionId);
                    if (profile.standardEquipment().isEmpty()) {
                        issues.add("the faction's automatic standard-equipment loot template is empty");
                    }
                    if (profile.eliteEquipment().isEmpty()) {
                        issues.add("the faction's automatic elite-equipment loot template is empty");
                    }
                    if (profile.bannerItemId().isBlank()) {
                        issues.add("the faction's automatic banner reward is unavailable");
                    }
                }
            }
        }
        // Banner checks are chained, so only the first failure is reported: not chosen, outside
        // the bounds, or the block there is no longer a banner.
        if (outpost.bannerPos == null) {
            issues.add("no challenge banner has been selected");
        } else if (!outpost.contains(outpost.dimension, outpost.bannerPos)) {
            issues.add("the selected challenge banner is outside the protected bounds");
        } else if (!(level.m_8055_(outpost.bannerPos).m_60734_() instanceof AbstractBannerBlock)) {
            issues.add("the selected challenge banner block is missing");
        }
        if (outpost.lootChests.isEmpty()) {
            issues.add("no reward chest or barrel has been marked");
        } else {
            // `seen` catches repeated positions. Each marker yields at most one issue, checked in
            // the order duplicate, out of bounds, missing container.
            Set<BlockPos> seen = new HashSet<>();
            for (OutpostSavedData.LootChest chest : outpost.lootChests) {
                if (!seen.add(chest.pos)) {
                    issues.add("duplicate reward marker at " + chest.pos.m_123344_());
                } else if (!outpost.contains(outpost.dimension, chest.pos)) {
                    issues.add("reward marker outside the protected bounds at " + chest.pos.m_123344_());
                } else if (containerAt(level, chest.pos) == null) {
                    issues.add("marked reward container is missing at " + chest.pos.m_123344_());
                }
            }
        }
        // `findCampSpawn` samples random offsets before its deterministic fallback, so this check
        // searches the same area that `spawnWave` later uses.
        if (findCampSpawn(level, outpost) == null) {
            issues.add("no safe defender spawn point exists near the challenge banner");
        }
        return issues;
    }

    /**
     * Runs once when the commander wave is wiped out. It removes any remaining defenders and saves
     * CLEARED with a reset 12,000 ticks ahead. It then refills the reward containers before paying
     * each online contributor a share of the reward.
     */
    private static void complete(MinecraftServer server, OutpostSavedData data, ServerLevel level, OutpostSavedData.Outpost outpost, ActiveOutpost active) {
        cleanupBandits(server, active);
        outpost.state = OutpostSavedData.State.CLEARED;
        outpost.resetAtGameTime = server.m_129783_().m_46467_() + CLEARED_RESET_TICKS;
        fillLootChests(level, data, outpost);
        data.m_77762_();
        level.m_6263_(null, outpost.centerX(), outpost.minY + 1, outpost.centerZ(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
        List<ServerPlayer> nearby = playersNear(level, outpost, 64.0);
        // If nobody earned kill credit, the first player found within 64 blocks of the bounds gets
        // a credit of 1 so that someone is rewarded. If nobody is nearby, no one is paid.
        if (active.contributions.isEmpty() && !nearby.isEmpty()) {
            active.contributions.put(nearby.get(0).m_20148_(), 1);
        }
        // Floored at 1 so the share division below cannot divide by zero when there are no
        // contributions.
        int totalContribution = Math.max(1, active.contributions.values().stream().mapToInt(Integer::intValue).sum());
        for (Map.Entry<UUID, Integer> entry : active.contributions.entrySet()) {
            // Contributors who are offline at completion are skipped and receive nothing.
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) continue;
            // Share is kills over total kills. For a configured base of 400 and 3 of 4 kills, the
            // share is 0.75. That gives 300 coins (floor 25), +6 reputation with the player's
            // nation (floor 2) and -9 with the defending faction (floor 3).
            double share = (double) entry.getValue() / totalContribution;
            int baseReward = GameplayConfig.OUTPOST_REWARD_COINS.get();
            int coinReward = Math.max(25, (int) Math.round(baseReward * share));
            RomanCoinItem.giveCoins(player, coinReward);
            CareerManager.mark(player, CareerSavedData.BATTLE_WON);
            String nationId = PlayerNationSavedData.get(server).getNation(player.m_20148_());
            // Generic and Native bandit outposts have no defending nation, so the blank id skips
            // the reputation penalty below.
            String defenderId = outpost.factionId == null || isNativeBanditFaction(outpost.factionId) ? "" : outpost.factionId;
            // The player's nation gains reputation only if it differs from the defender's, so
            // clearing a garrison of your own nation brings no gain, only the loss below.
            if (nationId != null && !NationAffiliations.sameNation(nationId, defenderId)) {
                ReputationManager.change(player, nationId, Math.max(2, (int) Math.round(8.0 * share)), "cleared " + outpost.displayName);
            }
            if (!defenderId.isBlank()) {
                ReputationManager.change(player, defenderId, -Math.max(3, (int) Math.round(12.0 * share)), "defeated " + outpost.displayName + "'s garrison");
            }
            CampaignContributionManager.recordVictory(player, "outpost", 10, "outpost victory");
            LegacyManager.record(player, LegacyManager.OUTPOSTS);
            QuestManager.recordAction(player, Quest.QuestType.OUTPOST, nationId == null ? "" : nationId);
            NpcNetworking.sendQuestSync(player, false);
            player.m_5661_(Component.m_237113_(outpost.displayName + " cleared! Contribution: " + entry.getValue() + "/" + totalContribution + ". Loot is unlocked for 10 minutes. Service reward: " + coinReward + " cc.").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        }
    }

    /**
     * Credits a kill to the encounter whose `bandits` set holds the killed entity. The killer also
     * becomes a participant and is added to the bar at once. Returns false when the entity belongs
     * to no live encounter. The dead UUID stays in `bandits` until the next prune.
     */
    public static boolean recordContribution(ServerPlayer player, Entity killed) {
        if (player == null || killed == null) return false;
        for (ActiveOutpost active : ACTIVE.values()) {
            if (active.bandits.contains(killed.m_20148_())) {
                active.participants.add(player.m_20148_());
                active.contributions.merge(player.m_20148_(), 1, Integer::sum);
                active.bossBar.m_6543_(player);
                CampaignContributionManager.recordOutpostKill(player);
                return true;
            }
        }
        return false;
    }

    /**
     * Ends any live encounter for the outpost and clears its reward containers. It also restores
     * the banner when the level is loaded, and saves READY. Returns false only for an unknown id.
     * `tick` uses it for scheduled resets.
     */
    public static boolean reset(MinecraftServer server, String outpostId, boolean force) {
        OutpostSavedData data = OutpostSavedData.get(server);
        OutpostSavedData.Outpost outpost = data.getOutpost(outpostId);
        if (outpost == null) return false;
        ActiveOutpost active = ACTIVE.remove(outpostId);
        if (active != null) {
            cleanupBandits(server, active);
            active.bossBar.m_7706_();
        }
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, outpost.dimension));
        if (level != null) {
            clearLootChests(level, outpost);
            restoreBanner(level, outpost);
        }
        outpost.state = OutpostSavedData.State.READY;
        outpost.resetAtGameTime = 0L;
        data.m_77762_();
        return true;
    }

    /**
     * Removes live defenders and readiness bookkeeping for a deleted outpost without
     * restoring the deleted protection envelope. World recovery remains the caller's responsibility.
     */
    public static void cleanupDeleted(MinecraftServer server, String outpostId) {
        // Only in-memory state and defenders are touched; the saved record is left to the caller.
        ActiveOutpost active = ACTIVE.remove(outpostId);
        if (active != null) {
            cleanupBandits(server, active);
            active.bossBar.m_7706_();
        }
    }

    /**
     * Ends every live encounter, clearing its viewers and removing its defenders. Any outpost
     * saved as ACTIVE becomes READY with its banner restored. Reward containers are left
     * untouched.
     */
    public static void shutdown(MinecraftServer server) {
        OutpostSavedData data = OutpostSavedData.get(server);
        // Iterates a copy of the values, and `ACTIVE` is cleared only after every encounter has
        // been cleaned up.
        for (ActiveOutpost active : new ArrayList<>(ACTIVE.values())) {
            cleanupBandits(server, active);
            active.bossBar.m_7706_();
        }
        ACTIVE.clear();
        for (OutpostSavedData.Outpost outpost : data.getOutposts()) {
            if (outpost.state != OutpostSavedData.State.ACTIVE) {
                continue;
            }
            outpost.state = OutpostSavedData.State.READY;
            outpost.resetAtGameTime = 0L;
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, outpost.dimension));
            if (level != null) {
                restoreBanner(level, outpost);
            }
        }
        data.m_77762_();
    }

    /**
     * Removes persistent bandits from a previous server session and starts every active
     * outpost from a clean, ready challenge state.
     */
    public static void recoverOnServerStart(MinecraftServer server) {
        // Any in-memory state from an earlier session is discarded first, because the saved states
        // below are authoritative.
        ACTIVE.clear();
        OutpostSavedData data = OutpostSavedData.get(server);
        boolean changed = false;
        for (OutpostSavedData.Outpost outpost : data.getOutposts()) {
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, outpost.dimension));
            // An encounter cut short by the previous shutdown becomes READY, and its containers
            // are emptied so no loot is left over.
            if (outpost.state == OutpostSavedData.State.ACTIVE) {
                outpost.state = OutpostSavedData.State.READY;
                outpost.resetAtGameTime = 0L;
                changed = true;
                if (level != null) {
                    clearLootChests(level, outpost);
                }
            }
            // Banners are restored for every READY outpost, including those just reverted.
            if (outpost.state == OutpostSavedData.State.READY && level != null) {
                restoreBanner(level, outpost);
            }
        }
        // Tagged defenders are collected first and discarded afterwards, so removal never alters
        // the entity collection being iterated.
        List<Entity> stale = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (isOutpostBandit(entity)) {
                    stale.add(entity);
                }
            }
        }
        for (Entity entity : stale) {
            entity.m_146870_();
        }
        // The save is flagged only when an outpost actually changed state.
        if (changed) {
            data.m_77762_();
        }
    }

    /**
     * Any block inside any outpost's bounds is protected in every state; only creative-mode
     * players may break it.
     */
    public static BlockDecision blockBreakDecision(ServerPlayer player, BlockPos pos) {
        OutpostSavedData data = OutpostSavedData.get(player.m_20194_());
        ResourceLocation dim = player.m_9236_().m_46472_().m_135782_();
        OutpostSavedData.Outpost outpost = data.findAt(dim, pos);
        if (outpost == null) {
            return BlockDecision.ALLOW;
        }
        return player.m_7500_() ? BlockDecision.ALLOW : BlockDecision.DENY;
    }

    /**
     * Same rule as breaking: inside outpost bounds, only creative-mode players may place.
     */
    public static boolean canPlace(ServerPlayer player, BlockPos pos) {
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(player.m_20194_()).findAt(player.m_9236_().m_46472_().m_135782_(), pos);
        return outpost == null || player.m_7500_();
    }

    /**
     * Returns true whenever `pos` is an outpost's challenge banner, meaning the interaction was
     * handled even if no encounter starts. Any other position returns false.
     */
    public static boolean tryStartAtBanner(ServerPlayer player, BlockPos pos) {
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(player.m_20194_()).findAt(player.m_9236_().m_46472_().m_135782_(), pos);
        if (outpost == null || !outpost.isBanner(pos)) {
            return false;
        }
        if (outpost.state != OutpostSavedData.State.READY) {
            // A non-READY outpost gets an explanation instead of a second challenge; RESETTING and
            // ACTIVE share one message.
            String state = outpost.state == OutpostSavedData.State.CLEARED ? "This outpost is already cleared; collect the unlocked rewards." : "This outpost encounter is already active or resetting.";
            player.m_5661_(Component.m_237113_(state).m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }
        // Only the first issue is shown, on the overlay line.
        List<String> issues = OutpostManager.validationIssues(player.m_284548_(), outpost);
        if (!issues.isEmpty()) {
            player.m_5661_(Component.m_237113_("Outpost setup incomplete: " + issues.get(0) + ".").m_130940_(ChatFormatting.RED), true);
            return true;
        }
        // The result is ignored because READY and validation were already checked here; the only
        // remaining refusal is an entry already in `ACTIVE`.
        start(player.m_284548_(), player, outpost);
        return true;
    }

    /**
     * Checks run in order: outside any outpost, creative mode, the challenge banner, then a reward
     * marker on a CLEARED outpost. Anything else is refused with a message.
     */
    public static boolean canInteract(ServerPlayer player, BlockPos pos) {
        OutpostSavedData data = OutpostSavedData.get(player.m_20194_());
        OutpostSavedData.Outpost outpost = data.findAt(player.m_9236_().m_46472_().m_135782_(), pos);
        if (outpost == null) {
            return true;
        }
        if (player.m_7500_()) {
            return true;
        }
        if (outpost.isBanner(pos)) {
            return true;
        }
        if (outpost.state == OutpostSavedData.State.CLEARED && outpost.isLootChest(pos)) {
            return true;
        }
        String message = outpost.isLootChest(pos) ? "The loot is locked. Defeat the outpost first." : "The outpost is protected. Only its challenge banner and unlocked rewards can be used.";
        player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.RED), true);
        return false;
    }

    public static boolean shouldProtectFromExplosion(Level level, BlockPos pos) {
        // Client-side levels, or a level with no server, never protect against explosions.
        if (level.m_5776_() || level.m_7654_() == null) return false;
        return OutpostSavedData.get(level.m_7654_()).findAt(level.m_46472_().m_135782_(), pos) != null;
    }

    /**
     * Casts a ray from the player's eyes along their view for `range` blocks. It hits block
     * outline shapes and ignores fluids, and returns null when no block is hit.
     */
    public static BlockPos lookedAtBlock(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1.0F).m_82490_(range));
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
    }

    /**
     * Returns the block entity at `pos` when it implements Container, otherwise null.
     */
    public static Container containerAt(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        return be instanceof Container container ? container : null;
    }

    /**
     * Empties every slot, then marks the container changed so the emptied contents are saved.
     */
    public static void clearContainer(Container container) {
        container.m_6211_();
        container.m_6596_();
    }

    /**
     * Generated barrels are registered first so that the marker loop below includes them.
     */
    private static void fillLootChests(ServerLevel level, OutpostSavedData data, OutpostSavedData.Outpost outpost) {
        // Registers loot markers for generated barrels; saves when anything was added.
        if (GeneratedOutpostBuilder.registerGeneratedBarrelLoot(level, outpost)) {
            data.m_77762_();
        }
        for (OutpostSavedData.LootChest chest : outpost.lootChests) {
            Container container = containerAt(level, chest.pos);
            if (container == null) continue;
            // Markers with a loot table are emptied and rolled from the faction-adjusted table
            // with the chest's centre as origin, then enriched for the faction. The other markers
            // are filled from a saved template.
            if (chest.lootTableId != null) {
                clearContainer(container);
                ResourceLocation effectiveLootTable = OutpostLootRewards.lootTableForFaction(chest.lootTableId, outpost.factionId);
                LootTable table = level.m_7654_().m_278653_().m_278676_(effectiveLootTable);
                LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(chest.pos)).m_287235_(LootContextParamSets.f_81411_);
                table.m_287188_(container, params, level.f_46441_.m_188505_());
                OutpostLootRewards.augment(container, effectiveLootTable, level.f_46441_, outpost.factionId);
                container.m_6596_();
            } else {
                // A marker whose template id is unknown leaves its container as it was.
                OutpostSavedData.LootTemplate template = data.getTemplate(chest.templateId);
                if (template != null) {
                    template.applyTo(container);
                    OutpostLootRewards.augmentFaction(container, outpost.factionId, null, level.f_46441_);
                }
            }
        }
    }

    private static void clearLootChests(ServerLevel level, OutpostSavedData.Outpost outpost) {
        for (OutpostSavedData.LootChest chest : outpost.lootChests) {
            Container container = containerAt(level, chest.pos);
            if (container != null) clearContainer(container);
        }
    }

    /**
     * Puts the challenge banner back after an encounter. It uses the saved block state, or a fixed
     * default state when none was saved. It then reloads the saved block-entity data with its
     * coordinates rewritten to the banner's position and sends a block update.
     */
    private static void restoreBanner(ServerLevel level, OutpostSavedData.Outpost outpost) {
        if (outpost.bannerPos == null) return;
        // Does nothing when the banner lies outside the bounds or in another dimension than this
        // level.
        if (!outpost.contains(level.m_46472_().m_135782_(), outpost.bannerPos)) return;
        BlockState expected = outpost.bannerState == null ? Blocks.f_50428_.m_49966_() : outpost.bannerState;
        // The block is replaced only when it differs, which avoids an update when the banner is
        // already intact.
        if (!level.m_8055_(outpost.bannerPos).equals(expected)) {
            level.m_7731_(outpost.bannerPos, expected, 3);
        }
        if (outpost.bannerBlockEntityTag != null) {
            var bannerEntity = level.m_7702_(outpost.bannerPos);
            if (bannerEntity != null) {
                // A copy is loaded so the saved tag keeps its original contents.
                CompoundTag restored = outpost.bannerBlockEntityTag.m_6426_();
                restored.m_128405_("x", outpost.bannerPos.m_123341_());
                restored.m_128405_("y", outpost.bannerPos.m_123342_());
                restored.m_128405_("z", outpost.bannerPos.m_123343_());
                bannerEntity.m_142466_(restored);
                bannerEntity.m_6596_();
                level.m_7260_(outpost.bannerPos, expected, expected, 3);
            }
        }
    }

    /**
     * Regular waves hold 2 + 2 × wave defenders (4, 6 and 8) and the commander wave holds 3,
     * before scaling. With a multiplier of 1.5, wave 3 becomes 12.
     */
    private static int spawnWave(ServerLevel level, OutpostSavedData.Outpost outpost, ActiveOutpost active, boolean bossWave, double defenderMultiplier) {
        int baseCount = bossWave ? 3 : 2 + active.wave * 2;
        int count = scaledDefenderCount(baseCount, defenderMultiplier);
        int spawned = 0;
        // Spawn points chosen in this wave, so each defender stands at least 2 blocks,
        // horizontally, from the others.
        Set<BlockPos> usedSpawns = new HashSet<>();
        for (int i = 0; i < count; i++) {
            BlockPos spawn = findCampSpawn(level, outpost, usedSpawns);
            // A slot with no spawn point is skipped, so a wave can be smaller than `count` without
            // failing.
            if (spawn == null) continue;
            usedSpawns.add(spawn);
            BanditRole role = roleFor(active.wave, i, bossWave);
            AbstractRecruitEntity bandit = spawnBandit(level, outpost, spawn, role);
            if (bandit != null) {
                active.bandits.add(bandit.m_20148_());
                spawned++;
            }
        }
        // Zero tells `advance` to cancel the encounter, and no sound or particles play.
        if (spawned == 0) {
            return 0;
        }
        BlockPos anchor = defenderAnchor(outpost);
        level.m_6263_(null, anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.0, anchor.m_123343_() + 0.5, bossWave ? SoundEvents.f_12563_ : SoundEvents.f_12308_, SoundSource.HOSTILE, bossWave ? 0.8F : 1.0F, bossWave ? 1.2F : 0.8F);
        level.m_8767_(bossWave ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_, anchor.m_123341_() + 0.5, anchor.m_123342_() + 1.0, anchor.m_123343_() + 0.5, bossWave ? 60 : 26, 3.5, 1.2, 3.5, bossWave ? 0.05 : 0.03);
        return spawned;
    }

    /**
     * Clamps the multiplier to 1..3 and treats NaN or infinity as 1, so the result is never below
     * the base. For base 4: a multiplier of 2.4 gives round(9.6) = 10, 0.5 gives 4, and NaN gives
     * 4. A base of zero or less gives 0.
     */
    public static int scaledDefenderCount(int baseCount, double multiplier) {
        if (baseCount <= 0) return 0;
        double safeMultiplier = Double.isFinite(multiplier) ? Math.max(1.0, Math.min(3.0, multiplier)) : 1.0;
        return Math.max(baseCount, (int) Math.round(baseCount * safeMultiplier));
    }

    /**
     * `index` is the slot position, counting skipped slots. On the commander wave, slot 0 is the
     * warlord and every other slot an enforcer. Wave 1 is all scouts. Waves 2 and 3 make slots 0,
     * 3 and 6 enforcers and the rest raiders, so wave 3 with 8 slots has 3 enforcers and 5
     * raiders.
     */
    private static BanditRole roleFor(int wave, int index, boolean bossWave) {
        if (bossWave) return index == 0 ? BanditRole.WARLORD : BanditRole.ENFORCER;
        if (wave == 1) return BanditRole.SCOUT;
        if (wave == 2) return index % 3 == 0 ? BanditRole.ENFORCER : BanditRole.RAIDER;
        return index % 3 == 0 ? BanditRole.ENFORCER : BanditRole.RAIDER;
    }

    /**
     * Builds one defender. The nation is a random Native one for Native bandits, otherwise the
     * outpost's faction. The hire offer comes from the role. The entity is positioned, finalised
     * as an event spawn and tagged, then named, equipped and given role stats before it enters the
     * world.
     */
    private static AbstractRecruitEntity spawnBandit(ServerLevel level, OutpostSavedData.Outpost outpost, BlockPos pos, BanditRole role) {
        boolean boss = role == BanditRole.WARLORD;
        boolean nativeBandits = isNativeBanditFaction(outpost.factionId);
        Nation faction = nativeBandits ? randomNativeNation(level.f_46441_) : faction(outpost);
        HireOffer factionOffer = faction == null ? null : offerForRole(faction, role);
        boolean enforcer = role == BanditRole.ENFORCER;
        AbstractRecruitEntity bandit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        // Returns null when the entity type creates nothing, and the spawn slot is then skipped.
        if (bandit == null) return null;
        // Placed at the centre of the spawn block, facing a random yaw.
        bandit.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        bandit.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);
        bandit.m_21530_();
        bandit.setAggroState(2);
        bandit.setListen(false);
        bandit.m_20049_(RaidManager.TAG_BANDIT);
        bandit.m_20049_(TAG_OUTPOST_BANDIT);
        if (boss) bandit.m_20049_(TAG_OUTPOST_BOSS);
        // Records the owning outpost so `blockCheeseDamage` can find its encounter from the
        // defender alone.
        bandit.getPersistentData().m_128359_(OUTPOST_ID_KEY, outpost.id);
        // The group UUID is derived from "nar_outpost:" plus the outpost id, so all defenders of
        // one outpost share the same group in every wave and every session.
        bandit.setGroupUUID(UUID.nameUUIDFromBytes(("nar_outpost:" + outpost.id).getBytes(StandardCharsets.UTF_8)));
        // Naming order: Native role names for Native bandits; generic role names when there is no
        // offer; otherwise the faction commander title for the warlord and the offer's name for
        // the other roles.
        bandit.m_6593_(Component.m_237113_(nativeBandits ? nativeRoleName(role) : factionOffer == null ? roleName(role) : boss ? faction.getDisplayName() + " Outpost Commander" : factionOffer.displayName()).m_130940_(boss ? ChatFormatting.GOLD : ChatFormatting.RED));
        bandit.m_20340_(true);
        // Without an offer, for generic outposts or when no Native nation exists, the fixed bandit
        // loadout is used instead of the faction's.
        if (factionOffer == null) {
            equip(bandit, false, boss, enforcer);
        } else {
            equipFactionDefender(bandit, faction, factionOffer, role);
        }
        applyRoleAttributes(bandit, factionOffer, role);
        // Amplifier 1 for SPAWN_GUARD_TICKS, with all three display flags set to false.
        bandit.m_7292_(new MobEffectInstance(MobEffects.f_19606_, SPAWN_GUARD_TICKS, 1, false, false, false));
        level.m_7967_(bandit);
        // The defender joins the raider team only after it has been added to the level.
        RaidManager.addToRaiderTeam(level, bandit);
        level.m_8767_(boss ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_, bandit.m_20185_(), bandit.m_20186_() + 0.8, bandit.m_20189_(), boss ? 30 : 8, 0.45, 0.45, 0.45, 0.02);
        return bandit;
    }

    /**
     * Null for a null or blank id, and also for any id the registry does not know.
     */
    private static Nation faction(OutpostSavedData.Outpost outpost) {
        return outpost.factionId == null || outpost.factionId.isBlank() ? null : NationRegistry.get(outpost.factionId);
    }

    /**
     * Case-insensitive match; a null id is compared as an empty string and therefore never
     * matches.
     */
    public static boolean isNativeBanditFaction(String factionId) {
        return NATIVE_BANDIT_FACTION.equalsIgnoreCase(factionId == null ? "" : factionId);
    }

    /**
     * Picks uniformly among registered Native American nations, or returns null when there are
     * none, which sends the defender down the generic loadout path.
     */
    private static Nation randomNativeNation(RandomSource random) {
        List<Nation> natives = NationRegistry.getAllIds().stream().map(NationRegistry::get).filter(Objects::nonNull).filter(nation -> nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN).toList();
        return natives.isEmpty() ? null : natives.get(random.m_188503_(natives.size()));
    }

    /**
     * Scouts prefer "auxiliary" then "scout", raiders "legionary" then "warrior", and enforcers
     * and warlords "veteran" then "elite".
     */
    private static HireOffer offerForRole(Nation nation, BanditRole role) {
        List<HireOffer> offers = HireOffer.forNation(nation);
        return switch (role) {
            case SCOUT -> findOffer(offers, "auxiliary", "scout");
            case RAIDER -> findOffer(offers, "legionary", "warrior");
            case ENFORCER, WARLORD -> findOffer(offers, "veteran", "elite");
        };
    }

    /**
     * Earlier ids take priority regardless of list order, and archer offers are never picked by
     * id. When nothing matches, the first non-archer offer is used.
     */
    private static HireOffer findOffer(List<HireOffer> offers, String... ids) {
        for (String id : ids) {
            for (HireOffer offer : offers) {
                if (offer.id().equals(id) && offer.role() != NpcRole.ARCHER) return offer;
            }
        }
        return firstMeleeOffer(offers);
    }

    private static HireOffer firstMeleeOffer(List<HireOffer> offers) {
        // If every offer is an archer, the first offer is returned anyway.
        return offers.stream().filter(offer -> offer.role() != NpcRole.ARCHER).findFirst().orElse(offers.get(0));
    }

    /**
     * Gives the defender the faction's recruit kit and a skin variant seeded by its UUID hash plus
     * 31 × role ordinal, so different roles vary their look. It then zeroes every slot's drop
     * chance so the kit is never dropped.
     */
    private static void equipFactionDefender(AbstractRecruitEntity defender, Nation nation, HireOffer offer, BanditRole role) {
        HireManager.equipRecruit(defender, nation, offer);
        HireManager.applyRecruitVariant(defender, nation, defender.m_20148_().hashCode() + role.ordinal() * 31);

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            defender.m_21409_(slot, 0.0F);
        }
    }

    /**
     * Scouts and raiders keep the base stats: the offer's, or 24 health and 5 damage without an
     * offer. Enforcers get max(34, 1.2 × health) and max(7, damage + 1); warlords get max(80, 1.8
     * × health) and max(9, damage + 2). For an offer with 30 and 6, an enforcer gets 36 and 7, and
     * a warlord 80 and 9.
     */
    private static void applyRoleAttributes(AbstractRecruitEntity defender, HireOffer offer, BanditRole role) {
        double baseHealth = offer == null ? 24.0 : offer.health();
        double baseDamage = offer == null ? 5.0 : offer.attackDamage();
        double health = switch (role) {
            case ENFORCER -> Math.max(34.0, baseHealth * 1.20);
            case WARLORD -> Math.max(80.0, baseHealth * 1.80);
            default -> baseHealth;
        };
        double damage = switch (role) {
            case ENFORCER -> Math.max(7.0, baseDamage + 1.0);
            case WARLORD -> Math.max(9.0, baseDamage + 2.0);
            default -> baseDamage;
        };
        if (defender.m_21051_(Attributes.f_22276_) != null) {
            defender.m_21051_(Attributes.f_22276_).m_22100_(health);
            // Current health is set to the new maximum, so the defender spawns at full health.
            defender.m_21153_((float) health);
        }
        if (defender.m_21051_(Attributes.f_22281_) != null) {
            defender.m_21051_(Attributes.f_22281_).m_22100_(damage);
        }
        // Only the warlord gets its movement speed base set, to 0.31.
        if (role == BanditRole.WARLORD && defender.m_21051_(Attributes.f_22279_) != null) {
            defender.m_21051_(Attributes.f_22279_).m_22100_(0.31);
        }
    }

    /**
     * Used for the boss bar title on every tick and for the name the bar starts with.
     */
    private static String encounterName(OutpostSavedData.Outpost outpost) {
        if (isNativeBanditFaction(outpost.factionId)) {
            return outpost.displayName + " - Native Raider Camp";
        }
        Nation faction = faction(outpost);
        return faction == null ? outpost.displayName : outpost.displayName + " - " + faction.getDisplayName() + " Garrison";
    }

    /** Human-facing name for an outpost, including its defending faction. */
    public static String markerName(OutpostSavedData.Outpost outpost) {
        if (isNativeBanditFaction(outpost.factionId)) {
            return outpost.displayName + " (Native American Bandits)";
        }
        Nation faction = faction(outpost);
        return faction == null ? outpost.displayName : outpost.displayName + " (" + faction.getDisplayName() + ")";
    }

    private static String defenderDescription(OutpostSavedData.Outpost outpost) {
        if (isNativeBanditFaction(outpost.factionId)) {
            return "Native scouts and warriors are mobilizing in waves.";
        }
        Nation faction = faction(outpost);
        return faction == null ? "Mixed bandit waves are mobilizing." : faction.getDisplayName() + " troops are mobilizing in waves.";
    }

    /**
     * Mirrors the reputation rules in `complete`: nothing for Native bandit or generic outposts, a
     * loss only for the player's own nation, and otherwise a gain for the player's nation with a
     * loss for the defenders.
     */
    private static String reputationWarning(ServerPlayer player, OutpostSavedData.Outpost outpost) {
        if (isNativeBanditFaction(outpost.factionId)) return "";
        Nation faction = faction(outpost);
        if (faction == null) return "";
        String playerNation = PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
        if (NationAffiliations.sameNation(faction.getId(), playerNation)) {
            return " Victory will cost reputation with your own faction.";
        }
        return " Victory gains reputation with your faction and loses it with " + NationAffiliations.displayName(faction.getId()) + ".";
    }

    private static String roleName(BanditRole role) {
        return switch (role) {
            case SCOUT -> "Outpost Scout";
            case RAIDER -> "Outpost Raider";
            case ENFORCER -> "Outpost Enforcer";
            case WARLORD -> "Outpost Warlord";
        };
    }

    private static String nativeRoleName(BanditRole role) {
        return switch (role) {
            case SCOUT -> "Native Outpost Scout";
            case RAIDER -> "Native Outpost Raider";
            case ENFORCER -> "Native Veteran Warrior";
            case WARLORD -> "Native War Chief";
        };
    }

    /**
     * Fixed loadout for defenders without a hire offer. It clears the inventory and all slots,
     * then sets the weapon, armour and shield. Armour and shield are looked up by id and left
     * empty when the id is unknown. All drop chances are then zeroed. The only call here passes
     * `archer` as false.
     */
    private static void equip(AbstractRecruitEntity bandit, boolean archer, boolean boss, boolean enforcer) {
        bandit.getInventory().m_6211_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            bandit.m_8061_(slot, ItemStack.f_41583_);
        }
        bandit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(archer ? Items.f_42411_ : enforcer ? Items.f_42386_ : Items.f_42383_));
        if (archer) {
            bandit.getInventory().m_19173_(new ItemStack(Items.f_42412_, 64));
        }
        setSlot(bandit, EquipmentSlot.HEAD, boss ? "antiquelegacy:iron_montefortino_helmet" : enforcer ? "magistuarmory:kettlehat" : "antiquelegacy:celtic_montefortino_helmet");
        setSlot(bandit, EquipmentSlot.CHEST, boss || enforcer ? "magistuarmory:chainmail_chestplate" : "magistuarmory:gambeson_chestplate");
        setSlot(bandit, EquipmentSlot.LEGS, "antiquelegacy:iron_roman_greaves");
        setSlot(bandit, EquipmentSlot.FEET, "magistuarmory:gambeson_boots");
        if (!archer) {
            ItemStack shield = boss ? new ItemStack(ModItems.NATIVE_SHIELD.get()) : itemStack("magistuarmory:bronze_roundshield");
            bandit.m_8061_(EquipmentSlot.OFFHAND, shield);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            bandit.m_21409_(slot, 0.0F);
        }
        // Called after the slots change so the recruit picks up its new equipment.
        bandit.onInventoryChanged();
    }

    /**
     * Returns an empty stack when the id resolves to nothing or to air.
     */
    private static ItemStack itemStack(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        return item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
    }

    /**
     * An empty stack is never written, so a missing item leaves the slot as `equip` cleared it.
     */
    private static void setSlot(AbstractRecruitEntity bandit, EquipmentSlot slot, String id) {
        ItemStack stack = itemStack(id);
        if (!stack.m_41619_()) {
            bandit.m_8061_(slot, stack);
        }
    }

    /**
     * Applies a three-step leash on each maintenance tick. Beyond leash + 10 blocks a defender is
     * teleported back. Between leash and leash + 10 it drops its target and walks back. Inside the
     * leash it keeps a valid target or picks the nearest victim. With a leash of 12, teleporting
     * starts past 22 blocks.
     */
    private static void driveBandits(ServerLevel level, OutpostSavedData.Outpost outpost, ActiveOutpost active) {
        for (UUID id : active.bandits) {
            // Defenders that are dead or not in this level are skipped here; pruning removes the
            // dead ones later.
            if (!(level.m_8791_(id) instanceof AbstractRecruitEntity bandit) || !bandit.m_6084_()) continue;
            double leash = defenderLeashRadius(outpost);
            if (!isNearDefenceAnchor(outpost, bandit.m_20183_(), leash + 10.0)) {
                snapBackToOutpost(level, outpost, bandit);
                continue;
            }
            if (!isNearDefenceAnchor(outpost, bandit.m_20183_(), leash)) {
                bandit.m_6710_(null);
                moveTowardOutpost(level, outpost, bandit);
                continue;
            }
            LivingEntity target = bandit.m_5448_();
            if (!isValidTarget(outpost, bandit, target)) {
                bandit.m_6710_(null);
                LivingEntity victim = nearestVictim(level, outpost, bandit);
                if (victim != null) {
                    bandit.m_6710_(victim);
                } else {
                    moveTowardOutpost(level, outpost, bandit);
                }
            }
        }
    }

    /** Stops outpost defenders from targeting or retaliating against each other. */
    private static void clearFriendlyTargets(ServerLevel level, ActiveOutpost active) {
        // Runs every tick, so a defender that picks another defender as its target loses that
        // target and its path within one tick.
        for (UUID id : active.bandits) {
            if (!(level.m_8791_(id) instanceof AbstractRecruitEntity bandit) || !bandit.m_6084_()) {
                continue;
            }
            if (isOutpostBandit(bandit.m_5448_())) {
                bandit.m_6710_(null);
                bandit.m_21573_().m_26573_();
            }
            LivingEntity lastHurt = bandit.m_21188_();
            if (isOutpostBandit(lastHurt)) {
                // Clearing the last attacker stops a defender from retaliating against a defender
                // that hit it by accident.
                bandit.m_6703_(null);
            }
        }
    }

    /**
     * Outpost defenders share the raid bandit team, so leaving it goes through RaidManager.
     */
    public static void removeFromOutpostTeam(Entity entity) {
        RaidManager.removeFromRaiderTeam(entity);
    }

    /**
     * A target stays valid only while it is alive, is not a defender, is within 32 blocks of the
     * defender (1,024 squared) and remains inside the perimeter of leash + 6 with its vertical
     * band.
     */
    private static boolean isValidTarget(OutpostSavedData.Outpost outpost, AbstractRecruitEntity bandit, LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        if (isOutpostBandit(target)) return false;
        if (target.m_20280_(bandit) > 32.0 * 32.0) return false;
        return isNearDefenceAnchor(outpost, target.m_20183_(), defenderLeashRadius(outpost) + 6.0);
    }

    /**
     * Searches a square box around the anchor, leash + 6 wide on each side and from minY - 4 to
     * maxY + 6. The corners reach past the circular perimeter. The candidate with the smallest
     * squared distance to this defender wins.
     */
    private static LivingEntity nearestVictim(ServerLevel level, OutpostSavedData.Outpost outpost, AbstractRecruitEntity bandit) {
        double radius = defenderLeashRadius(outpost) + 6.0;
        BlockPos anchor = defenderAnchor(outpost);
        AABB area = new AABB(anchor.m_123341_() + 0.5 - radius, outpost.minY - 4.0, anchor.m_123343_() + 0.5 - radius, anchor.m_123341_() + 0.5 + radius, outpost.maxY + 6.0, anchor.m_123343_() + 0.5 + radius);
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, area, OutpostManager::isVictim)) {
            double d = candidate.m_20280_(bandit);
            if (d < bestSq) {
                bestSq = d;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Only players outside creative and spectator mode, and owned recruits without the raid bandit
     * tag, count as victims; any other entity never does.
     */
    private static boolean isVictim(LivingEntity entity) {
        if (isOutpostBandit(entity)) {
            return false;
        }
        if (entity instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        if (entity instanceof AbstractRecruitEntity recruit) {
            return recruit.getIsOwned() && !recruit.m_19880_().contains(RaidManager.TAG_BANDIT);
        }
        return false;
    }

    public static boolean isOutpostBandit(Entity entity) {
        return entity != null && entity.m_19880_().contains(TAG_OUTPOST_BANDIT);
    }

    /**
     * Returns true when damage to an active outpost defender should be blocked because
     * the attacking player stands outside the defence perimeter; warns at most every 40 ticks.
     */
    public static boolean blockCheeseDamage(ServerPlayer attacker, LivingEntity target) {
        // Creative-mode attackers and targets that are not defenders are never blocked.
        if (attacker.m_7500_() || !isOutpostBandit(target)) {
            return false;
        }
        if (!(target.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        String outpostId = target.getPersistentData().m_128461_(OUTPOST_ID_KEY);
        // A defender without the key reads as blank and is not protected; neither is a defender
        // from an encounter that is no longer live.
        if (outpostId.isBlank() || !ACTIVE.containsKey(outpostId)) {
            return false;
        }
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(level.m_7654_()).getOutpost(outpostId);
        if (outpost == null || !outpost.dimension.equals(level.m_46472_().m_135782_())) {
            return false;
        }
        // Uses the same perimeter of leash + 6 that bounds defender targets, so players are
        // blocked exactly where defenders would no longer chase them.
        double radius = defenderLeashRadius(outpost) + 6.0;
        boolean outside = !isNearDefenceAnchor(outpost, attacker.m_20183_(), radius);
        if (!outside) {
            return false;
        }
        long now = level.m_46467_();
        long lastWarning = attacker.getPersistentData().m_128454_(RANGE_WARNING_TICK_KEY);
        // Warns when none was recorded, when the stored time is ahead of now, or after 40 ticks.
        // With a last warning at 100, a hit at 130 is blocked silently and one at 140 warns again.
        // Damage is blocked either way.
        if (lastWarning == 0L || now < lastWarning || now - lastWarning >= 40L) {
            attacker.getPersistentData().m_128356_(RANGE_WARNING_TICK_KEY, now);
            attacker.m_5661_(Component.m_237113_("Move into the outpost perimeter to damage its defenders.").m_130940_(ChatFormatting.RED), true);
        }
        return true;
    }

    /** Half the smaller horizontal side of the outpost, clamped to 8..16 blocks. */
    private static double defenderLeashRadius(OutpostSavedData.Outpost outpost) {
        // Bounds are inclusive, hence the + 1. For x from 0 to 19 and z from 0 to 39, half-sides
        // are 10 and 20, giving 10; an outpost 5 blocks wide gives 2.5, raised to 8.
        double halfWidth = (outpost.maxX - outpost.minX + 1) * 0.5;
        double halfDepth = (outpost.maxZ - outpost.minZ + 1) * 0.5;
        return Mth.m_14008_(Math.min(halfWidth, halfDepth), 8.0, 16.0);
    }

    /** The challenge banner if it lies inside the bounds, otherwise the outpost center above its floor. */
    static BlockPos defenderAnchor(OutpostSavedData.Outpost outpost) {
        // Inclusive bounds check on all three axes; the fallback is the centre column, one block
        // above the floor.
        if (outpost.bannerPos == null
                || outpost.bannerPos.m_123341_() < outpost.minX
                || outpost.bannerPos.m_123341_() > outpost.maxX
                || outpost.bannerPos.m_123342_() < outpost.minY
                || outpost.bannerPos.m_123342_() > outpost.maxY
                || outpost.bannerPos.m_123343_() < outpost.minZ
                || outpost.bannerPos.m_123343_() > outpost.maxZ) {
            return new BlockPos(outpost.centerX(), outpost.minY + 1, outpost.centerZ());
        }
        return outpost.bannerPos;
    }

    /**
     * Compares horizontal distance between block centres and accepts heights from minY - 4 to maxY
     * + 6. With a radius of 10, an offset of (6, 8) gives 36 + 64 = 100 and still counts as near.
     */
    static boolean isNearDefenceAnchor(OutpostSavedData.Outpost outpost, BlockPos pos, double radius) {
        BlockPos anchor = defenderAnchor(outpost);
        double dx = pos.m_123341_() + 0.5 - (anchor.m_123341_() + 0.5);
        double dz = pos.m_123343_() + 0.5 - (anchor.m_123343_() + 0.5);
        return dx * dx + dz * dz <= radius * radius
                && pos.m_123342_() >= outpost.minY - 4
                && pos.m_123342_() <= outpost.maxY + 6;
    }

    /**
     * Walks toward the nearest standable spot around the anchor, or the block above the anchor
     * when none exists, at speed 1.15.
     */
    private static void moveTowardOutpost(ServerLevel level, OutpostSavedData.Outpost outpost, AbstractRecruitEntity bandit) {
        BlockPos anchor = findCentralSpawn(level, outpost);
        if (anchor == null) {
            anchor = defenderAnchor(outpost).m_7494_();
        }
        bandit.m_21573_().m_26519_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 1.15);
    }

    /**
     * The target and current path are cleared before the teleport so the defender does not head
     * straight back out.
     */
    private static void snapBackToOutpost(ServerLevel level, OutpostSavedData.Outpost outpost, AbstractRecruitEntity bandit) {
        BlockPos pos = findCentralSpawn(level, outpost);
        if (pos == null) {
            pos = defenderAnchor(outpost).m_7494_();
        }
        bandit.m_6710_(null);
        bandit.m_21573_().m_26573_();
        bandit.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        level.m_8767_(ParticleTypes.f_123762_, bandit.m_20185_(), bandit.m_20186_() + 0.8, bandit.m_20189_(), 8, 0.35, 0.35, 0.35, 0.02);
    }

    /**
     * Drops UUIDs whose entity is in no level, is not a recruit, or is dead. Because of this, kill
     * credit in `recordContribution` has to be given before pruning.
     */
    private static void prune(MinecraftServer server, ActiveOutpost active) {
        active.bandits.removeIf(id -> {
            Entity entity = find(server, id);
            return !(entity instanceof AbstractRecruitEntity bandit) || !bandit.m_6084_();
        });
    }

    /**
     * Searches every level in turn, so defenders that wandered into another dimension are still
     * found.
     */
    private static Entity find(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Each found defender leaves the team before it is discarded. UUIDs that no longer resolve are
     * simply forgotten when the set is cleared.
     */
    private static void cleanupBandits(MinecraftServer server, ActiveOutpost active) {
        for (UUID id : active.bandits) {
            Entity entity = find(server, id);
            if (entity != null) {
                removeFromOutpostTeam(entity);
                entity.m_146870_();
            }
        }
        active.bandits.clear();
    }

    /**
     * Builds the set of desired viewers: every non-spectator in this level within 80 blocks
     * horizontally, plus participants in the same level within 128. Viewers not in that set are
     * removed, then all desired players are added.
     */
    private static void syncBossBarPlayers(MinecraftServer server, ServerLevel level, OutpostSavedData.Outpost outpost, ActiveOutpost active) {
        Map<UUID, ServerPlayer> desired = new HashMap<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && horizontalDistanceSqr(player, outpost) <= BOSS_BAR_RADIUS * BOSS_BAR_RADIUS) {
                desired.put(player.m_20148_(), player);
            }
        }
        for (UUID participantId : active.participants) {
            ServerPlayer participant = server.m_6846_().m_11259_(participantId);
            if (participant != null
                    && participant.m_284548_() == level
                    && !participant.m_5833_()
                    && horizontalDistanceSqr(participant, outpost) <= PARTICIPANT_BOSS_BAR_RADIUS * PARTICIPANT_BOSS_BAR_RADIUS) {
                desired.put(participantId, participant);
            }
        }
        // Iterates a copy because viewers are removed from the bar's own player collection inside
        // the loop.
        for (ServerPlayer current : new ArrayList<>(active.bossBar.m_8324_())) {
            if (!desired.containsKey(current.m_20148_())) {
                active.bossBar.m_6539_(current);
            }
        }
        for (ServerPlayer player : desired.values()) {
            active.bossBar.m_6543_(player);
        }
    }

    /**
     * Measured from the centre of the outpost's centre block; height is ignored.
     */
    private static double horizontalDistanceSqr(Entity entity, OutpostSavedData.Outpost outpost) {
        double dx = entity.m_20185_() - (outpost.centerX() + 0.5);
        double dz = entity.m_20189_() - (outpost.centerZ() + 0.5);
        return dx * dx + dz * dz;
    }

    /**
     * Grows the bounds by `inflate` in every direction, height included, and skips creative-mode
     * and spectator players.
     */
    private static List<ServerPlayer> playersNear(ServerLevel level, OutpostSavedData.Outpost outpost, double inflate) {
        AABB area = bounds(outpost).m_82400_(inflate);
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_7500_() && !player.m_5833_() && area.m_82390_(player.m_20182_())) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Block bounds are inclusive, so the box's maximum corner is one past the last block on each
     * axis.
     */
    private static AABB bounds(OutpostSavedData.Outpost outpost) {
        return new AABB(outpost.minX, outpost.minY, outpost.minZ, outpost.maxX + 1.0, outpost.maxY + 1.0, outpost.maxZ + 1.0);
    }

    private static BlockPos findCampSpawn(ServerLevel level, OutpostSavedData.Outpost outpost) {
        return findCampSpawn(level, outpost, Set.of());
    }

    /**
     * The leash is at least 8, so `radius` always comes out as 6. Up to 72 random offsets are
     * tried in a ring 2 to 6 blocks from the anchor (distance squared 4 to 36). When none is
     * usable, the deterministic ring scan takes over.
     */
    private static BlockPos findCampSpawn(ServerLevel level, OutpostSavedData.Outpost outpost, Set<BlockPos> usedSpawns) {
        BlockPos anchor = defenderAnchor(outpost);
        int radius = Math.max(3, Math.min(6, Mth.m_14107_(defenderLeashRadius(outpost) - 1.0)));
        for (int attempt = 0; attempt < 72; attempt++) {
            int dx = Mth.m_216271_(level.f_46441_, -radius, radius);
            int dz = Mth.m_216271_(level.f_46441_, -radius, radius);
            int distanceSq = dx * dx + dz * dz;
            if (distanceSq < 4 || distanceSq > radius * radius) continue;
            BlockPos spawn = spawnAt(level, outpost, anchor.m_123341_() + dx, anchor.m_123343_() + dz);
            if (spawn != null && isSeparatedSpawn(spawn, usedSpawns)) return spawn;
        }
        return findCentralSpawn(level, outpost, usedSpawns);
    }

    /**
     * Rejects a candidate within 2 blocks horizontally of a used spawn. For example, (1, 1) from
     * (0, 0) gives 2 and is rejected, while (2, 0) gives 4 and is accepted.
     */
    private static boolean isSeparatedSpawn(BlockPos candidate, Set<BlockPos> usedSpawns) {
        for (BlockPos used : usedSpawns) {
            double dx = candidate.m_123341_() - used.m_123341_();
            double dz = candidate.m_123343_() - used.m_123343_();
            if (dx * dx + dz * dz < 4.0) {
                return false;
            }
        }
        return true;
    }

    private static BlockPos findCentralSpawn(ServerLevel level, OutpostSavedData.Outpost outpost) {
        return findCentralSpawn(level, outpost, Set.of());
    }

    /**
     * The leash is at least 8, so `maxRadius` is always 8. Square rings from 1 to 8 are scanned
     * outward, north and south edges first, then west and east without the corners. The first
     * usable spot wins, and the anchor column itself is never tried.
     */
    private static BlockPos findCentralSpawn(ServerLevel level, OutpostSavedData.Outpost outpost, Set<BlockPos> usedSpawns) {
        int maxRadius = Math.max(3, Math.min(8, Mth.m_14107_(defenderLeashRadius(outpost))));
        BlockPos anchor = defenderAnchor(outpost);
        for (int radius = 1; radius <= maxRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                BlockPos north = spawnAt(level, outpost, anchor.m_123341_() + dx, anchor.m_123343_() - radius);
                if (north != null && isSeparatedSpawn(north, usedSpawns)) return north;
                BlockPos south = spawnAt(level, outpost, anchor.m_123341_() + dx, anchor.m_123343_() + radius);
                if (south != null && isSeparatedSpawn(south, usedSpawns)) return south;
            }
            for (int dz = -radius + 1; dz < radius; dz++) {
                BlockPos west = spawnAt(level, outpost, anchor.m_123341_() - radius, anchor.m_123343_() + dz);
                if (west != null && isSeparatedSpawn(west, usedSpawns)) return west;
                BlockPos east = spawnAt(level, outpost, anchor.m_123341_() + radius, anchor.m_123343_() + dz);
                if (east != null && isSeparatedSpawn(east, usedSpawns)) return east;
            }
        }
        return null;
    }

    /**
     * Returns the standable surface block at column (x, z) inside the bounds, or null. The surface
     * comes from the heightmap that ignores leaves and must lie between minY and maxY + 3.
     */
    private static BlockPos spawnAt(ServerLevel level, OutpostSavedData.Outpost outpost, int x, int z) {
        if (x < outpost.minX || x > outpost.maxX || z < outpost.minZ || z > outpost.maxZ) {
            return null;
        }
        BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, outpost.minY, z));
        if (surface.m_123342_() < outpost.minY || surface.m_123342_() > outpost.maxY + 3) {
            return null;
        }
        // The feet and head blocks must be free of collision and fluid, and the block below must
        // present a sturdy upward face.
        if (!level.m_8055_(surface).m_60812_(level, surface).m_83281_()
                || !level.m_8055_(surface.m_7494_()).m_60812_(level, surface.m_7494_()).m_83281_()
                || !level.m_8055_(surface.m_7495_()).m_60783_(level, surface.m_7495_(), Direction.UP)
                || !level.m_6425_(surface).m_76178_()
                || !level.m_6425_(surface.m_7494_()).m_76178_()) {
            return null;
        }
        // A body box 0.7 wide and 1.9 tall must also fit without colliding, which catches
        // obstacles that the block checks above miss.
        AABB body = new AABB(surface.m_123341_() + 0.15, surface.m_123342_(), surface.m_123343_() + 0.15, surface.m_123341_() + 0.85, surface.m_123342_() + 1.9, surface.m_123343_() + 0.85);
        return level.m_45772_(body) ? surface : null;
    }
}
