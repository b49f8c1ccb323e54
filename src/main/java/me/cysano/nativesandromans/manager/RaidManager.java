/*
 * Runs timed bandit raids and quest ambushes against a player on the server, using recruit
 * entities marked with scoreboard tags and persistent data. A raid starts through
 * tryRandomForestRaid, startRaid or startCampaignRaid, which only queue an ActiveRaid. tick must
 * then be called once per server tick: advancePhase walks each raid through its phases, spawns
 * waves via sendNextWave and spawnBandit, and ends it with rewards, withdrawal or cleanup. Every
 * live bandit, whether from a raid, a quest or a reload rescan, sits in the shared ACTIVE set and
 * ACTIVE_ENTITIES cache, and driveBandit steers it each tick. All state is static and in memory;
 * shutdown and setEnabled clear it.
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
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.RaidSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.registries.ForgeRegistries;

public final class RaidManager {

    /**
     * Marks every entity made by spawnBandit; recordContribution, setEnabled, rescan,
     * scaledBanditCount and isVictim all key on it.
     */
    public static final String TAG_BANDIT = "nar_bandit";
    /**
     * Added only to bandits spawned for a campaign raid, on top of the general bandit tag.
     */
    public static final String TAG_CAMPAIGN_BANDIT = "nar_campaign_bandit";
    /**
     * Added by spawnQuestEncounter; isQuestBanditFor requires it before it reads the owner and
     * quest id from persistent data.
     */
    public static final String TAG_QUEST_BANDIT = "nar_quest_bandit";

    /**
     * Read by driveBandit to choose the native scream sound.
     */
    private static final String TAG_NATIVE = "nar_bandit_native";
    /**
     * Added to the single leader that a raid or quest party may get.
     */
    public static final String TAG_LEADER = "nar_bandit_leader";

    /**
     * Persistent-data key for the countdown that driveBandit runs before a freshly spawned bandit
     * acts; it starts at AMBUSH_WARMUP.
     */
    private static final String WARMUP_KEY = "NarBanditWarmup";
    /**
     * Persistent-data key holding the player a bandit hunts; being stored on the entity, it
     * survives a reload and narrows isVictim.
     */
    private static final String RAID_TARGET_KEY = "NarRaidTarget";
    private static final String QUEST_OWNER_KEY = "NarQuestOwner";
    private static final String QUEST_ID_KEY = "NarQuestId";
    /**
     * Scoreboard team that every spawned or rescanned bandit joins.
     */
    private static final String RAIDER_TEAM = "nar_raiders";
    /**
     * Counted in driveBandit calls, one per server tick while the bandit is in ACTIVE.
     */
    private static final int AMBUSH_WARMUP = 12;
    /**
     * Compared with totalTicks, which counts every phase from the raid's first tick, not just
     * combat.
     */
    private static final int MAX_RAID_TICKS = 3_600; // 3 minutes — the raid always ends
    /**
     * Amount by which the bandit's bounding box is grown when findVictim looks for the nearest
     * victim.
     */
    private static final double TARGET_RANGE = 30.0;
    /**
     * Random raid rolls run only when the player's own tick count is a multiple of this.
     */
    private static final int RANDOM_CHECK_INTERVAL = 200;

    /**
     * Sound names passed to ModSounds.sfx during combat; one is picked at random when the chosen
     * fighter holds no bow.
     */
    private static final String[] MELEE_COMBAT_SFX = {
            "sword_clash_random", "shield_bash_random", "axe_hit_random",
            "pain_grunt_random", "armor_clink_random"
    };
    /**
     * Used instead when the chosen fighter holds a bow.
     */
    private static final String[] RANGED_COMBAT_SFX = {
            "arrow_volley", "shield_arrow_impacts", "tree_arrow_impact_random"
    };

    /**
     * Per-player raid state, created by startRaid or startCampaignRaid and advanced once per tick
     * by advancePhase until that returns true.
     */
    private static final class ActiveRaid {
        final UUID playerId;
        final boolean nativeBandits;
        final int count;
        final ResourceKey<Level> dimension;
        final Tactic tactic;
        final boolean campaign;
        final String tribeName;
        final ServerBossEvent bossBar;
        /**
         * Bandit kills per player, filled by recordContribution and split into campaign reward
         * shares.
         */
        final Map<UUID, Integer> contributions = new HashMap<>();
        Phase phase = Phase.BEFORE;
        /**
         * Ticks spent in the current phase; reset to 0 on each phase change.
         */
        int t = 0;
        /**
         * Ticks since the raid started, across all phases, checked against MAX_RAID_TICKS.
         */
        int totalTicks = 0;
        /**
         * Ticks spent in COMBAT; wave timing and sound scheduling run on this clock, not on t.
         */
        int combatTicks = 0;
        /**
         * Combat tick at which the next fight sound may play; the first is due at 30.
         */
        int nextCombatSound = 30;
        /**
         * Target total of bandits, fixed on the first AMBUSH tick and lowered to spawnedCount
         * after the third wave if spawning fell short; 0 before then, which the boss bar shows as
         * full.
         */
        int plannedCount;
        int spawnedCount;
        /**
         * Waves sent so far, 1 to 3; reaching 3 enables the victory and morale checks.
         */
        int wave;
        /**
         * Earliest combat tick for the next wave: 200 after a wave, or 100 after an empty one.
         */
        int nextWaveEarliest;
        /**
         * Set to the first bandit of the third wave when it spawns as leader.
         */
        UUID leaderId;
        boolean moraleBroken;
        /**
         * UUIDs of every bandit this raid spawned, dead or alive; aliveBandits and the cleanup
         * helpers resolve them through find.
         */
        final Set<UUID> bandits = new HashSet<>();

        ActiveRaid(UUID playerId, boolean nativeBandits, int count,
                ResourceKey<Level> dimension,
                Tactic tactic, boolean campaign, String tribeName) {
            this.playerId = playerId;
            this.nativeBandits = nativeBandits;
            this.count = count;
            this.dimension = dimension;
            this.tactic = tactic;
            this.campaign = campaign;
            // A null tribe name becomes empty, so campaign name prefixes never read null.
            this.tribeName = tribeName == null ? "" : tribeName;
            // Each raid owns its boss bar. Players are added by startRaid, on every advancePhase
            // tick and by recordContribution, and cleanupRaid clears the bar.
            this.bossBar = new ServerBossEvent(
                    Component.m_237113_("Raiders gathering...").m_130940_(ChatFormatting.DARK_RED),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);
            this.bossBar.m_7003_(false);
            this.bossBar.m_7006_(false);
        }
    }

    /**
     * Raid stages in order; advancePhase moves to the next one on set tick counts, except COMBAT,
     * which waits on a victory condition.
     */
    private enum Phase {
        BEFORE,     // ambient sounds, forest still
        TENSION,    // distant detection sounds + warning text
        AMBUSH,     // combat sounds burst + initial spawn
        COMBAT,     // waves of reinforcements + periodic fight sounds
        AFTERMATH   // quiet wind + dropped weapon sound
    }

    /**
     * Attack pattern that attackAngle turns into spawn directions per wave and tacticWarning turns
     * into a hint text.
     */
    private enum Tactic {
        PINCER("Pincer Assault"),      // both flanks, then from behind
        ENCIRCLEMENT("Encirclement"),  // surrounded from many directions
        SHADOW_HUNT("Shadow Hunt");    // attacks from behind

        final String displayName;

        Tactic(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Game time of each player's last raid start, used for the random-raid cooldown; tick prunes
     * entries older than 24000.
     */
    private static final Map<UUID, Long> LAST_RAID = new HashMap<>();
    /**
     * UUIDs of every bandit that tick drives, including quest bandits that belong to no raid.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();
    /**
     * Entity references cached for find; an entry is dropped once its entity is dead or removed.
     */
    private static final Map<UUID, AbstractRecruitEntity> ACTIVE_ENTITIES = new HashMap<>();
    /**
     * Raids in progress; at most one per player, as both start methods refuse a player who already
     * has one.
     */
    private static final List<ActiveRaid> RAIDS = new ArrayList<>();

    private RaidManager() {
    }

    /**
     * Random forest/jungle ambush roll. Jungles bring native bandits.
     */
    public static void tryRandomForestRaid(ServerPlayer player) {
        // Checks run from cheapest to costliest: the enable flag, the player's state, the
        // interval, then the position and the biome.
        if (!isEnabled(player.m_20194_())) {
            return;
        }

        if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
            return;
        }
        // With an interval of 200, a player gets at most one roll per 200 of their own ticks, for
        // example at ticks 200, 400 and 600.
        if (player.f_19797_ % RANDOM_CHECK_INTERVAL != 0) {
            return;
        }

        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();

        if (!level.m_45527_(pos)) {
            return;
        }

        // A jungle also counts as forest, and it sets nativeBandits for the raid.
        Holder<Biome> biome = level.m_204166_(pos);
        boolean jungle = biome.m_203656_(BiomeTags.f_207610_);
        boolean forest = jungle
                || biome.m_203656_(BiomeTags.f_207611_)
                || biome.m_203656_(BiomeTags.f_207609_);
        if (!forest) {
            return;
        }

        long now = level.m_46467_();
        if (!GameplayConfig.ENABLE_RANDOM_RAIDS.get()) {
            return;
        }

        // A player with no recorded raid gets a default far in the past, so the difference is huge
        // and the cooldown never blocks a first raid.
        if (now - LAST_RAID.getOrDefault(player.m_20148_(), -4611686018427387904L)
                < GameplayConfig.RANDOM_RAID_COOLDOWN.get()) {
            return;
        }

        // A uniform roll in [0, 1) below the configured chance starts the raid; a chance of 0
        // never triggers one.
        if (level.f_46441_.m_188501_() >= GameplayConfig.RANDOM_RAID_CHANCE.get()) {
            return;
        }

        // A count of 0 lets the AMBUSH phase size the raid from the player's nearby troops.
        startRaid(level, player, jungle, 0);
    }

    /**
     * Starts a bandit raid. {@code count} of 0 asks {@link #scaledBanditCount}
     * for a size based on the player's nearby troops.
     * Returns false when raids are disabled or the player already has a raid.
     */
    public static boolean startRaid(ServerLevel level, ServerPlayer player, boolean nativeBandits, int count) {
        // Refuses when raids are off or the player already has a raid. Nothing spawns here; the
        // raid only enters RAIDS in its BEFORE phase.
        if (!isEnabled(level.m_7654_())) {
            return false;
        }
        if (RAIDS.stream().anyMatch(r -> r.playerId.equals(player.m_20148_()))) {
            return false;
        }
        // Native raids get Shadow Hunt or Encirclement, and others Pincer or Encirclement, each
        // with even odds.
        Tactic tactic = nativeBandits
                ? (level.f_46441_.m_188499_() ? Tactic.SHADOW_HUNT : Tactic.ENCIRCLEMENT)
                : (level.f_46441_.m_188499_() ? Tactic.PINCER : Tactic.ENCIRCLEMENT);
        ActiveRaid raid = new ActiveRaid(player.m_20148_(), nativeBandits, count, level.m_46472_(), tactic, false, "");
        raid.bossBar.m_6543_(player);
        RAIDS.add(raid);
        // Recording the start time here puts the player on the random-raid cooldown, whichever way
        // the raid began.
        LAST_RAID.put(player.m_20148_(), level.m_46467_());
        player.m_5661_(Component.m_237113_("You sense you are being watched...")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        return true;
    }


    /**
     * Works like startRaid, but the raid is flagged as a campaign: bandits get the campaign tag
     * and the tribe name prefix, and victory rewards are split by contribution. Native campaigns
     * always use Shadow Hunt. A count of 0 is also sized by scaledBanditCount.
     */
    public static boolean startCampaignRaid(ServerLevel level, ServerPlayer player, boolean nativeBandits,
            int count, String tribeName) {
        if (!isEnabled(level.m_7654_()) || hasActiveRaid(player.m_20148_())) return false;
        Tactic tactic = nativeBandits ? Tactic.SHADOW_HUNT
                : (level.f_46441_.m_188499_() ? Tactic.PINCER : Tactic.ENCIRCLEMENT);
        ActiveRaid raid = new ActiveRaid(player.m_20148_(), nativeBandits, count, level.m_46472_(), tactic, true, tribeName);
        raid.bossBar.m_6543_(player);
        RAIDS.add(raid);
        LAST_RAID.put(player.m_20148_(), level.m_46467_());
        player.m_5661_(Component.m_237113_("Scouts report that the " + tribeName + " are gathering beyond your settlement.")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237113_("This is a rare barbarian campaign against your protected base.")
                .m_130940_(ChatFormatting.GRAY), false);
        return true;
    }

    /**
     * Linear scan of RAIDS, which holds at most one raid per player.
     */
    public static boolean hasActiveRaid(UUID playerId) {
        return RAIDS.stream().anyMatch(r -> r.playerId.equals(playerId));
    }

    /**
     * Credits a kill only when the dead entity carries the bandit tag and is in some raid's bandit
     * set, so quest bandits are ignored. The first matching raid gets the credit, and the killer
     * is added to that raid's boss bar.
     */
    public static void recordContribution(ServerPlayer player, Entity killed) {
        if (player == null || killed == null || !killed.m_19880_().contains(TAG_BANDIT)) return;
        for (ActiveRaid raid : RAIDS) {
            if (raid.bandits.contains(killed.m_20148_())) {
                raid.contributions.merge(player.m_20148_(), 1, Integer::sum);
                raid.bossBar.m_6543_(player);
                break;
            }
        }
    }

    /** Spawns a contract-specific bandit party. */
    public static int spawnQuestEncounter(ServerLevel level, ServerPlayer player, BlockPos center,
            boolean nativeBandits, int count, boolean namedLeader, String questId) {
        // Spawn spots cover a full circle around center. findSpawnArc can return fewer than count,
        // so the party may be smaller; the return value says how many appeared.
        List<BlockPos> spawns = findSpawnArc(level, center, count, level.f_46441_, 0.0, Math.PI * 2.0);
        int spawned = 0;
        for (int i = 0; i < spawns.size(); i++) {
            // Only the first spot gets the leader, and only when namedLeader is set.
            boolean leader = namedLeader && i == 0;
            AbstractRecruitEntity bandit = spawnBandit(level, spawns.get(i), nativeBandits,
                    level.f_46441_, player.m_20148_(), leader);
            if (bandit == null) continue;
            bandit.m_20049_(TAG_QUEST_BANDIT);
            bandit.getPersistentData().m_128362_(QUEST_OWNER_KEY, player.m_20148_());
            bandit.getPersistentData().m_128359_(QUEST_ID_KEY, questId);
            // Quest bandits join ACTIVE so that driveBandit steers them, but no raid tracks them,
            // so cleanupRaid and withdrawSurvivors never remove them.
            ACTIVE.add(bandit.m_20148_());
            ACTIVE_ENTITIES.put(bandit.m_20148_(), bandit);
            spawned++;
        }
        return spawned;
    }

    /**
     * True only when the entity has the quest tag and an owner key, and both the stored owner and
     * the quest id match. playerId and questId are dereferenced, so neither may be null.
     */
    public static boolean isQuestBanditFor(Entity entity, UUID playerId, String questId) {
        if (entity == null || !entity.m_19880_().contains(TAG_QUEST_BANDIT)) return false;
        CompoundTag data = entity.getPersistentData();
        return data.m_128403_(QUEST_OWNER_KEY)
                && playerId.equals(data.m_128342_(QUEST_OWNER_KEY))
                && questId.equals(data.m_128461_(QUEST_ID_KEY));
    }

    /**
     * Walks every entity in the level, so its cost grows with the entity count; dead bandits do
     * not count.
     */
    public static boolean hasLivingQuestBandits(ServerLevel level, UUID playerId, String questId) {
        for (Entity entity : level.m_8583_()) {
            if (entity.m_6084_() && isQuestBanditFor(entity, playerId, questId)) return true;
        }
        return false;
    }

    /**
     * Looks up the team and creates it on first use. The two team options are set on every call,
     * which also covers a team that already existed.
     */
    public static void addToRaiderTeam(ServerLevel level, Entity raider) {
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(RAIDER_TEAM);
        if (team == null) team = scoreboard.m_83492_(RAIDER_TEAM);
        team.m_83355_(false);
        team.m_83362_(true);
        scoreboard.m_6546_(raider.m_6302_(), team);
    }

    /**
     * Returns early for null and removes the scoreboard entry only when the team exists.
     */
    public static void removeFromRaiderTeam(Entity raider) {
        if (raider == null || raider.m_9236_().m_5776_()) return;
        Scoreboard scoreboard = raider.m_9236_().m_6188_();
        PlayerTeam team = scoreboard.m_83489_(RAIDER_TEAM);
        if (team != null) scoreboard.m_6519_(raider.m_6302_(), team);
    }

    // --- Persistent state --------------------------------------------------

    /** False when there is no server or raids are switched off in the saved world data. */
    public static boolean isEnabled(MinecraftServer server) {
        // The flag lives in RaidSavedData, so it is saved with the world; with no server the
        // answer is false.
        return server != null && RaidSavedData.get(server).isEnabled();
    }

    /** Switches raids on or off; disabling removes every active raid and bandit. */
    public static void setEnabled(MinecraftServer server, boolean enabled) {
        // Enabling only stores the flag. Disabling also ends every raid and discards every
        // bandit-tagged recruit in all levels, including quest bandits and bandits that no raid
        // tracks.
        RaidSavedData.get(server).setEnabled(enabled);
        if (enabled) {
            return;
        }

        // cleanupRaid does not modify RAIDS, so the list is walked directly and cleared
        // afterwards.
        for (ActiveRaid raid : RAIDS) {
            cleanupRaid(server, raid);
        }
        RAIDS.clear();

        // Bandits are collected first and discarded afterwards, so the level's entity view is not
        // changed while it is being walked.
        List<AbstractRecruitEntity> bandits = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity instanceof AbstractRecruitEntity recruit && recruit.m_19880_().contains(TAG_BANDIT)) {
                    bandits.add(recruit);
                }
            }
        }
        for (AbstractRecruitEntity recruit : bandits) {
            removeFromRaiderTeam(recruit);
            recruit.m_146870_();
        }
        ACTIVE.clear();
        ACTIVE_ENTITIES.clear();
    }

    /**
     * Ends all raids without rewards or messages and clears every map, including LAST_RAID, so
     * cooldowns start fresh on the next run.
     */
    public static void shutdown(MinecraftServer server) {
        for (ActiveRaid raid : new ArrayList<>(RAIDS)) {
            cleanupRaid(server, raid);
        }
        RAIDS.clear();
        ACTIVE.clear();
        ACTIVE_ENTITIES.clear();
        LAST_RAID.clear();
    }

    // --- Tick --------------------------------------------------------------

    public static void tick(MinecraftServer server) {
        // A raid is cleaned up and removed through the iterator in the same tick that advancePhase
        // reports it finished.
        Iterator<ActiveRaid> raids = RAIDS.iterator();
        while (raids.hasNext()) {
            ActiveRaid raid = raids.next();
            if (advancePhase(server, raid)) {
                cleanupRaid(server, raid);
                raids.remove();
            }
        }

        // Shortly after startup and then periodically, re-find bandits that
        // survived a reload and forget old raid cooldowns.
        if (server.m_129921_() == 100 || server.m_129921_() % 6_000 == 0) {
            rescan(server);
            // Cooldown entries more than 24000 game ticks old are removed; a player whose entry is
            // gone is treated as never having raided.
            long gameTime = server.m_129783_().m_46467_();
            LAST_RAID.values().removeIf(t -> gameTime - t > 24_000);
        }
        if (ACTIVE.isEmpty()) {
            return;
        }

        // Every tracked bandit is resolved each tick: dead or unresolvable ones leave ACTIVE and
        // the cache, and the rest are steered. driveBandit may discard a bandit but never edits
        // ACTIVE, so the iterator stays valid and the bandit is dropped on a later tick once find
        // stops resolving it.
        Iterator<UUID> it = ACTIVE.iterator();
        while (it.hasNext()) {
            UUID id = it.next();
            AbstractRecruitEntity bandit = find(server, id);
            if (bandit == null || !bandit.m_6084_()) {
                ACTIVE_ENTITIES.remove(id);
                it.remove();
                continue;
            }
            // The cast relies on find returning entities taken from the server's levels.
            driveBandit((ServerLevel) bandit.m_9236_(), bandit);
        }
    }

    /**
     * Returns true when the raid is over and must be cleaned up. Each call advances one tick, and
     * phase scripts fire on exact values of t. A phase change resets t to 0 and returns before the
     * increment at the end, so the new phase starts at t 0 on the next tick.
     */
    private static boolean advancePhase(MinecraftServer server, ActiveRaid raid) {
        ServerPlayer player = server.m_6846_().m_11259_(raid.playerId);
        // A raid whose player is offline, dead or in another dimension ends at once, and
        // cleanupRaid then discards its bandits without rewards.
        if (player == null || !player.m_6084_() || !player.m_9236_().m_46472_().equals(raid.dimension)) {
            return true;
        }
        ServerLevel level = player.m_284548_();
        int t = raid.t;
        raid.bossBar.m_6543_(player);
        updateBossBar(server, raid);

        // The timeout also counts the opening phases. BEFORE, TENSION and AMBUSH take about 228
        // ticks together, so combat gets roughly 3370. Survivors are withdrawn and no reward is
        // given.
        if (++raid.totalTicks >= MAX_RAID_TICKS) {
            withdrawSurvivors(server, raid);
            player.m_5661_(Component.m_237113_("The surviving raiders melt away. The raid is over.")
                    .m_130940_(ChatFormatting.GRAY), false);
            return true;
        }

        switch (raid.phase) {
            case BEFORE -> {
                if (t == 1) loop(player, "forest_wind_loop", 0.45F);
                if (t == 30) playAt(player, "leaf_footsteps_random", SoundSource.NEUTRAL, 0.7F);
                if (t >= 60) { raid.phase = Phase.TENSION; raid.t = 0; return false; }
            }
            case TENSION -> {
                if (t == 20) offset(player, "twig_snap_left", -4.0, 1.0, 1.0F);
                if (t == 55) playAt(player, "low_drum_pulse", SoundSource.HOSTILE, 0.8F);
                if (t == 75) distant(player, "distant_horn", 0.9F);
                if (t == 90) {
                    player.m_5661_(Component.m_237113_(tacticWarning(raid.tactic))
                            .m_130940_(ChatFormatting.DARK_RED), true);
                }
                if (t >= 110) { raid.phase = Phase.AMBUSH; raid.t = 0; return false; }
            }
            case AMBUSH -> {
                if (t == 1) {
                    // The raid size is fixed on AMBUSH's tick 1: an explicit count wins, otherwise
                    // scaledBanditCount rolls one from the player's nearby troops.
                    raid.plannedCount = raid.count > 0 ? raid.count : scaledBanditCount(player);
                    sendNextWave(level, player, raid);
                    playAt(player, "barbarian_horn_loud", SoundSource.HOSTILE, 1.0F);
                    player.m_5661_(Component.m_237113_(raid.tactic.displayName + " — the vanguard attacks!")
                            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
                }
                if (t == 12) playAt(player, "barbarian_warcry_group", SoundSource.HOSTILE, 1.0F);
                if (t == 35) playAt(player, "sword_draws", SoundSource.HOSTILE, 0.9F);
                if (t >= 55) { raid.phase = Phase.COMBAT; raid.t = 0; return false; }
            }
            case COMBAT -> {
                raid.combatTicks++;

                int alive = aliveBandits(server, raid);
                // The next wave comes once its cooldown has passed and either the field has
                // thinned or enough combat time has gone by. Example with plannedCount 12: the
                // threshold is max(1, 3) = 3 living bandits, or combat tick 400 for wave 2 and 900
                // for wave 3.
                if (raid.wave < 3 && raid.combatTicks >= raid.nextWaveEarliest
                        && (alive <= Math.max(1, raid.plannedCount / 4)
                            || raid.combatTicks >= (raid.wave == 1 ? 400 : 900))) {
                    sendNextWave(level, player, raid);
                    // Recount so the victory checks below see the newly spawned wave.
                    alive = aliveBandits(server, raid);
                }

                // Fight sounds play at a bandit that is actually engaged. When none is engaged,
                // the check retries 20 ticks later instead of waiting a full interval.
                if (raid.combatTicks >= raid.nextCombatSound) {
                    AbstractRecruitEntity fighter = findActiveFighter(server, raid);
                    if (fighter != null) {
                        boolean ranged = fighter.m_21205_().m_41720_() instanceof BowItem;
                        String[] sounds = ranged ? RANGED_COMBAT_SFX : MELEE_COMBAT_SFX;
                        play((ServerLevel) fighter.m_9236_(), fighter.m_20185_(), fighter.m_20186_(),
                                fighter.m_20189_(), sounds[level.f_46441_.m_188503_(sounds.length)],
                                SoundSource.HOSTILE, 0.8F, 1.0F);
                        // The next sound comes 50 to 90 combat ticks later, since a bound of 41
                        // yields 0 to 40.
                        raid.nextCombatSound = raid.combatTicks + 50 + level.f_46441_.m_188503_(41);
                    } else {
                        raid.nextCombatSound = raid.combatTicks + 20;
                    }
                }

                // Morale break needs the last wave sent, the leader spawned and now dead, and a
                // few survivors left, at most max(2, plannedCount / 4). With plannedCount 12 that
                // means 1 to 3 survivors; they are withdrawn and the player still wins.
                if (raid.wave >= 3 && raid.leaderId != null && !isLeaderAlive(server, raid)
                        && alive > 0 && alive <= Math.max(2, raid.plannedCount / 4)) {
                    raid.moraleBroken = true;
                    withdrawSurvivors(server, raid);
                    awardRaidVictory(player, raid);
                    player.m_5661_(Component.m_237113_("The raid leader has fallen—the survivors break and run!")
                            .m_130940_(ChatFormatting.GOLD), false);
                    raid.phase = Phase.AFTERMATH; raid.t = 0; return false;
                }
                // A full victory needs all three waves sent, more than 60 combat ticks and no
                // living bandit. This path also covers raids that never got a leader.
                if (raid.wave >= 3 && raid.combatTicks > 60 && alive == 0) {
                    awardRaidVictory(player, raid);
                    player.m_5661_(Component.m_237113_("The raiding party is shattered.")
                            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
                    raid.phase = Phase.AFTERMATH; raid.t = 0; return false;
                }
            }
            case AFTERMATH -> {
                if (t == 1) loop(player, "wind_quiet_loop", 0.45F);
                if (t == 80) playAt(player, "dropped_weapon_random", SoundSource.NEUTRAL, 0.8F);
                // AFTERMATH lasts 160 ticks; then the raid reports done and tick cleans it up.
                if (t >= 160) return true;
            }
        }
        raid.t++;
        return false;
    }

    /**
     * Ordinary raids pay only the triggering player, with the configured coins and 6 reputation.
     * Campaign raids split by kills, a share being a player's kills over all credited kills.
     * Example with 100 configured coins and kills of 3 and 1: shares 0.75 and 0.25 give 113 and 38
     * coins (floor 20) and 6 and 2 reputation (floor 1). Offline participants are skipped.
     */
    private static void awardRaidVictory(ServerPlayer player, ActiveRaid raid) {
        int coinReward = GameplayConfig.RAID_REWARD_COINS.get();
        if (!raid.campaign) {
            rewardParticipant(player, coinReward, 6, false);
            return;
        }
        // The total is taken before the fallback below, so with no recorded kills it is 1 and the
        // triggering player gets a full share.
        int total = Math.max(1, raid.contributions.values().stream().mapToInt(Integer::intValue).sum());
        if (raid.contributions.isEmpty()) raid.contributions.put(player.m_20148_(), 1);
        for (Map.Entry<UUID, Integer> contribution : raid.contributions.entrySet()) {
            ServerPlayer participant = player.m_20194_().m_6846_().m_11259_(contribution.getKey());
            if (participant == null) continue;
            double share = contribution.getValue() / (double) total;
            int coins = Math.max(20, (int) Math.round(coinReward * 1.5 * share));
            int reputation = Math.max(1, (int) Math.round(8.0 * share));
            rewardParticipant(participant, coins, reputation, true);
            participant.m_5661_(Component.m_237113_("Campaign contribution: " + contribution.getValue()
                    + " raider" + (contribution.getValue() == 1 ? "" : "s") + " defeated.")
                    .m_130940_(ChatFormatting.YELLOW), false);
        }
    }

    /**
     * Gives the coins, then records the win for career, nation reputation if the player has a
     * nation, quests, legacy and campaign contributions, and finally syncs quest data.
     */
    private static void rewardParticipant(ServerPlayer player, int coinReward, int reputation, boolean campaign) {
        RomanCoinItem.giveCoins(player, coinReward);
        CareerManager.mark(player, CareerSavedData.BATTLE_WON);
        String nationId = PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
        if (nationId != null) {
            ReputationManager.change(player, nationId, reputation,
                    campaign ? "defended a settlement campaign" : "defeated a raiding party");
        }
        // A player with no nation reports an empty nation id to the quest tracker.
        QuestManager.recordAction(player, Quest.QuestType.RAID, nationId == null ? "" : nationId);
        LegacyManager.record(player, campaign ? LegacyManager.CAMPAIGNS : LegacyManager.RAIDS);
        CampaignContributionManager.recordVictory(player, "raid", campaign ? 10 : 5,
                campaign ? "campaign victory" : "raid victory");
        NpcNetworking.sendQuestSync(player, false);
        player.m_5661_(Component.m_237113_("Service reward: " + coinReward + " cc.")
                .m_130940_(ChatFormatting.YELLOW), false);
    }

    /**
     * Wave sizes: the first takes 40% of the plan (at least 2), the second 35% (at least 1), and
     * the third whatever is left, each capped by what remains. Example with plannedCount 10: 4,
     * then 4, then 2. With plannedCount 4: 2, then 2, then 0, so the third wave spawns nobody and
     * no leader appears.
     */
    private static void sendNextWave(ServerLevel level, ServerPlayer player, ActiveRaid raid) {
        raid.wave++;
        int remaining = Math.max(0, raid.plannedCount - raid.spawnedCount);
        int desired = switch (raid.wave) {
            case 1 -> Math.max(2, (int) Math.ceil(raid.plannedCount * 0.40));
            case 2 -> Math.max(1, (int) Math.ceil(raid.plannedCount * 0.35));
            default -> remaining;
        };
        desired = Math.min(remaining, desired);
        // An empty first or second wave still counts as sent, and the next one may come 100 combat
        // ticks later. An empty third wave goes on, so the plan is trimmed below.
        if (desired <= 0 && raid.wave < 3) {
            raid.nextWaveEarliest = raid.combatTicks + 100;
            return;
        }
        boolean leaderWave = raid.wave == 3;

        double centerAngle = attackAngle(player, raid.tactic, raid.wave);
        // Encirclement spreads its spots over 0.9π (162 degrees); the other tactics keep them in a
        // 0.36π wedge, about 65 degrees, around the wave's direction.
        double arc = raid.tactic == Tactic.ENCIRCLEMENT ? Math.PI * 0.9 : Math.PI * 0.36;
        List<BlockPos> spawns = findSpawnArc(level, player.m_20183_(), desired, level.f_46441_, centerAngle, arc);
        for (int i = 0; i < spawns.size(); i++) {
            // Only spot 0 of the third wave can hold the leader; if that spawn fails, the raid has
            // no leader.
            boolean leader = leaderWave && raid.leaderId == null && i == 0;
            AbstractRecruitEntity bandit = spawnBandit(level, spawns.get(i), raid.nativeBandits,
                    level.f_46441_, raid.playerId, leader);
            if (bandit == null) {
                continue;
            }
            if (raid.campaign) {
                bandit.m_20049_(TAG_CAMPAIGN_BANDIT);
                // Campaign bandits get the tribe name and a space put before the name that
                // spawnBandit gave them.
                String current = bandit.m_7770_() == null ? "Raider" : bandit.m_7770_().getString();
                bandit.m_6593_(Component.m_237113_(raid.tribeName + " " + current));
            }
            ACTIVE.add(bandit.m_20148_());
            ACTIVE_ENTITIES.put(bandit.m_20148_(), bandit);
            raid.bandits.add(bandit.m_20148_());
            raid.spawnedCount++;
            if (leader) {
                raid.leaderId = bandit.m_20148_();
            }
            level.m_8767_(ParticleTypes.f_123755_, bandit.m_20185_(), bandit.m_20186_() + 0.7,
                    bandit.m_20189_(), 6, 0.35, 0.25, 0.35, 0.01);
        }
        // After the last wave the plan shrinks to what actually spawned, so the boss bar and the
        // morale threshold ignore bandits that never appeared.
        if (leaderWave && raid.spawnedCount < raid.plannedCount) raid.plannedCount = raid.spawnedCount;
        raid.nextWaveEarliest = raid.combatTicks + 200;
        if (raid.wave > 1) {
            playAt(player, "distant_horn", SoundSource.HOSTILE, 0.85F);
            String message = leaderWave ? "Their raid leader enters the fight!"
                    : "A second attack hits from another side!";
            player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.RED), false);
        }
    }

    /**
     * Counts the player's own living non-bandit recruits and the NPCs that player hired inside the
     * player's box grown by 48. Example: 5 troops give 3 + round(3.5) = 7, plus 0 to 3, so 7 to
     * 10. With no troops, 3 to 6 is clamped up to 4 to 6.
     */
    private static int scaledBanditCount(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        UUID pid = player.m_20148_();
        AABB box = player.m_20191_().m_82400_(48.0);
        int troops = 0;
        for (AbstractRecruitEntity r : level.m_6443_(AbstractRecruitEntity.class, box,
                e -> e.m_6084_() && !e.m_19880_().contains(TAG_BANDIT) && pid.equals(e.getOwnerUUID()))) {
            troops++;
        }
        for (NpcEntity n : level.m_6443_(NpcEntity.class, box,
                e -> e.m_6084_() && e.isHired())) {
            net.minecraft.world.entity.player.Player owner = n.getHiringPlayer();
            if (owner != null && pid.equals(owner.m_20148_())) {
                troops++;
            }
        }
        // Size grows with the player's own nearby troops, clamped to 4..24.
        int target = 3 + (int) Math.round(troops * 0.7) + level.f_46441_.m_188503_(4);
        return Mth.m_14045_(target, 4, 24);
    }

    /**
     * Bandits that find cannot resolve count as dead.
     */
    private static int aliveBandits(MinecraftServer server, ActiveRaid raid) {
        int alive = 0;
        for (UUID id : raid.bandits) {
            AbstractRecruitEntity b = find(server, id);
            if (b != null && b.m_6084_()) {
                alive++;
            }
        }
        return alive;
    }

    /**
     * False both when no leader was ever spawned and when the leader is dead or cannot be found.
     */
    private static boolean isLeaderAlive(MinecraftServer server, ActiveRaid raid) {
        if (raid.leaderId == null) return false;
        AbstractRecruitEntity leader = find(server, raid.leaderId);
        return leader != null && leader.m_6084_();
    }

    /**
     * Progress is the remaining threat over the plan, where threat is living bandits plus those
     * not yet spawned. Example: with a plan of 10, 4 spawned and 3 alive, (3 + 6) / 10 = 0.9.
     * Before AMBUSH the plan is 0 and the bar shows full.
     */
    private static void updateBossBar(MinecraftServer server, ActiveRaid raid) {
        int alive = aliveBandits(server, raid);
        int unspawned = Math.max(0, raid.plannedCount - raid.spawnedCount);
        int threat = alive + unspawned;
        float progress = raid.plannedCount <= 0 ? 1.0F
                : Mth.m_14036_((float) threat / raid.plannedCount, 0.0F, 1.0F);
        raid.bossBar.m_142711_(progress);
        Component title = switch (raid.phase) {
            case BEFORE, TENSION -> Component.m_237113_("Raiders gathering...");
            case AMBUSH -> Component.m_237113_(raid.tactic.displayName + " — Vanguard");
            case COMBAT -> Component.m_237113_(raid.tactic.displayName + " — " + threat + " remaining");
            case AFTERMATH -> Component.m_237113_(raid.moraleBroken ? "Raid broken" : "Raid defeated");
        };
        raid.bossBar.m_6456_(title.m_6881_().m_130940_(raid.phase == Phase.AFTERMATH
                ? ChatFormatting.GOLD : ChatFormatting.DARK_RED));
    }

    /**
     * Hint text shown at TENSION tick 90, matching the direction pattern that attackAngle
     * produces.
     */
    private static String tacticWarning(Tactic tactic) {
        return switch (tactic) {
            case PINCER -> "Movement on both flanks. They are trying to surround you.";
            case ENCIRCLEMENT -> "Shadows move all around you. The ring is closing.";
            case SHADOW_HUNT -> "The forest has gone quiet. Hunters are at your back.";
        };
    }

    /**
     * Turns the player's yaw into an angle in the same x/z convention findSpawnArc uses (x from
     * cosine, z from sine), then offsets it per tactic. Pincer hits the right flank, then the
     * left, then the rear. Encirclement turns 120 degrees per wave and ends in front on wave 3.
     * Shadow Hunt starts straight behind, then swings 117 degrees to either side.
     */
    private static double attackAngle(ServerPlayer player, Tactic tactic, int wave) {
        double yaw = Math.toRadians(player.m_146908_());
        double forwardAngle = Math.atan2(Math.cos(yaw), -Math.sin(yaw));
        return switch (tactic) {
            case PINCER -> wave == 1 ? forwardAngle + Math.PI / 2.0
                    : wave == 2 ? forwardAngle - Math.PI / 2.0 : forwardAngle + Math.PI;
            case ENCIRCLEMENT -> forwardAngle + wave * (Math.PI * 2.0 / 3.0);
            case SHADOW_HUNT -> wave == 1 ? forwardAngle + Math.PI
                    : wave == 2 ? forwardAngle + Math.PI * 0.65 : forwardAngle - Math.PI * 0.65;
        };
    }

    /**
     * Collects living bandits whose target is alive and within fighting range: 4.5 blocks for
     * melee, 24 for bow users, which must also pass an extra check against the target. One is
     * returned at random, drawn with the first candidate's random source; null when none qualify.
     */
    private static AbstractRecruitEntity findActiveFighter(MinecraftServer server, ActiveRaid raid) {
        List<AbstractRecruitEntity> fighters = new ArrayList<>();
        for (UUID id : raid.bandits) {
            AbstractRecruitEntity bandit = find(server, id);
            if (bandit == null || !bandit.m_6084_()) continue;
            LivingEntity target = bandit.m_5448_();
            if (target == null || !target.m_6084_()) continue;
            boolean ranged = bandit.m_21205_().m_41720_() instanceof BowItem;
            if (ranged && !bandit.m_142582_(target)) continue;
            double fightingRangeSq = ranged ? 24.0 * 24.0 : 4.5 * 4.5;
            if (bandit.m_20280_(target) <= fightingRangeSq) fighters.add(bandit);
        }
        return fighters.isEmpty() ? null : fighters.get(fighters.get(0).m_217043_().m_188503_(fighters.size()));
    }

    /**
     * Ends a raid abruptly. Every resolvable bandit leaves the team, living ones are discarded
     * without effects, all ids leave ACTIVE and the cache, and the boss bar is cleared.
     */
    private static void cleanupRaid(MinecraftServer server, ActiveRaid raid) {
        for (UUID id : raid.bandits) {
            AbstractRecruitEntity bandit = find(server, id);
            if (bandit != null) {
                removeFromRaiderTeam(bandit);
                if (bandit.m_6084_()) {
                    bandit.m_146870_();
                }
            }
            ACTIVE.remove(id);
            ACTIVE_ENTITIES.remove(id);
        }
        raid.bossBar.m_7706_();
    }

    /**
     * Removes only living bandits, with a particle puff at each; dead ones stay in ACTIVE until
     * tick drops them.
     */
    private static void withdrawSurvivors(MinecraftServer server, ActiveRaid raid) {
        for (UUID id : raid.bandits) {
            AbstractRecruitEntity bandit = find(server, id);
            if (bandit == null || !bandit.m_6084_()) {
                continue;
            }
            if (bandit.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123759_, bandit.m_20185_(), bandit.m_20186_() + 0.8,
                        bandit.m_20189_(), 10, 0.4, 0.5, 0.4, 0.04);
            }
            removeFromRaiderTeam(bandit);
            bandit.m_146870_();
            ACTIVE.remove(id);
            ACTIVE_ENTITIES.remove(id);
        }
    }

    // --- Sound helpers -----------------------------------------------------

    private static void play(ServerLevel level, double x, double y, double z, String name,
                             SoundSource cat, float vol, float pitch) {
        SoundEvent s = ModSounds.sfx(name);
        if (s != null) {
            level.m_6263_(null, x, y, z, s, cat, vol, pitch);
        }
    }

    private static void playAt(ServerPlayer p, String name, SoundSource cat, float vol) {
        play(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), name, cat, vol, 1.0F);
    }

    /**
     * Plays one sound in the AMBIENT category at the player's position.
     */
    private static void loop(ServerPlayer p, String name, float vol) {
        play(p.m_284548_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), name, SoundSource.AMBIENT, vol, 1.0F);
    }

    /** Places a sound at a fixed offset relative to the player's facing direction. */
    private static void offset(ServerPlayer p, String name, double right, double forward, float vol) {
        // Example: yaw 0 gives a forward of (0, 1); right -4 and forward 1 then place the sound at
        // x + 4, z + 1.
        double yaw = Math.toRadians(p.m_146908_());
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        // "right" is perpendicular to the facing direction.
        double x = p.m_20185_() + -fz * right + fx * forward;
        double z = p.m_20189_() + fx * right + fz * forward;
        play(p.m_284548_(), x, p.m_20186_(), z, name, SoundSource.NEUTRAL, vol, 1.0F);
    }

    /** Places a sound far out on a random azimuth: "something stirs out there". */
    private static void distant(ServerPlayer p, String name, float vol) {
        // The azimuth can fall anywhere on the circle, the distance is 22 to 34 blocks, the height
        // is the player's, and the pitch is slightly lowered.
        double ang = p.m_217043_().m_188500_() * Math.PI * 2.0;
        double dist = 22.0 + p.m_217043_().m_188500_() * 12.0;
        play(p.m_284548_(), p.m_20185_() + Math.cos(ang) * dist, p.m_20186_(),
                p.m_20189_() + Math.sin(ang) * dist, name, SoundSource.AMBIENT, vol, 0.95F);
    }

    // --- Spawning ----------------------------------------------------------

    private static AbstractRecruitEntity spawnBandit(ServerLevel level, BlockPos pos,
                                                     boolean nativeBandits, RandomSource random,
                                                     UUID targetPlayer, boolean leader) {
        // Leaders are never archers; other bandits become bowmen with 35% odds and use the bowman
        // entity type.
        boolean archer = !leader && random.m_188501_() < 0.35F;
        AbstractRecruitEntity bandit = (archer
                ? ModEntityTypes.BOWMAN.get() : ModEntityTypes.RECRUIT.get()).m_20615_(level);
        if (bandit == null) {
            return null;
        }

        bandit.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                random.m_188501_() * 360.0F, 0.0F);
        // The spawn setup call runs before the custom settings below, so those settings take
        // precedence.
        bandit.m_6518_(level, level.m_6436_(pos), MobSpawnType.EVENT, null, null);

        bandit.setOwnerUUID(Optional.empty());
        bandit.setAggroState(2);
        bandit.setListen(false);
        bandit.m_21530_();

        String name = pickName(nativeBandits, random);
        bandit.m_6593_(leader
                ? Component.m_237113_((nativeBandits ? "War Chief " : "Raider Captain ") + name)
                        .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                : Component.m_237113_(name));
        bandit.m_20340_(true);
        bandit.m_20049_(TAG_BANDIT);
        // nameUUIDFromBytes is deterministic, so every bandit from every run shares one group
        // UUID.
        bandit.setGroupUUID(UUID.nameUUIDFromBytes(
                "nativesandromans:raiders".getBytes(StandardCharsets.UTF_8)));
        if (nativeBandits) {
            bandit.m_20049_(TAG_NATIVE);
        }
        if (leader) bandit.m_20049_(TAG_LEADER);

        // Warm-up and target live in persistent data, so they survive a reload and rescan can
        // resume them.
        bandit.getPersistentData().m_128405_(WARMUP_KEY, AMBUSH_WARMUP);
        bandit.getPersistentData().m_128362_(RAID_TARGET_KEY, targetPlayer);
        // Random skin variant.
        bandit.setVariant(random.m_188503_(20));
        equip(bandit, nativeBandits, archer, random);
        // Leaders get fixed base values on up to three attributes, each skipped if absent; for the
        // first, the current value is also set to 42.
        if (leader) {
            if (bandit.m_21051_(Attributes.f_22276_) != null) {
                bandit.m_21051_(Attributes.f_22276_).m_22100_(42.0);
                bandit.m_21153_(42.0F);
            }
            if (bandit.m_21051_(Attributes.f_22281_) != null) bandit.m_21051_(Attributes.f_22281_).m_22100_(6.0);
            if (bandit.m_21051_(Attributes.f_22279_) != null) bandit.m_21051_(Attributes.f_22279_).m_22100_(0.31);
        }

        level.m_7967_(bandit);
        addToRaiderTeam(level, bandit);
        return bandit;
    }

    // --- Equipment ---------------------------------------------------------

    private static final String[] EU_HELMETS = {
            "antiquelegacy:celtic_montefortino_helmet",
            "antiquelegacy:illirian_helmet",
            "antiquelegacy:thracian_helmet",
            "antiquelegacy:scythian_attic_helmet",
            "antiquelegacy:bronze_montefortino_helmet"
    };
    /**
     * Chest and boot pools serve only non-native bandits; the helmet and leg pools are shared by
     * both sides.
     */
    private static final String[] EU_CHESTS = {
            "magistuarmory:chainmail_chestplate",
            "magistuarmory:lamellar_chestplate"
    };
    private static final String[] EU_LEGS = {
            "antiquelegacy:iron_roman_greaves",
            "antiquelegacy:bronze_roman_greaves"
    };
    private static final String[] EU_BOOTS = {
            "antiquelegacy:sandals",
            "antiquelegacy:celtic_tunic_boots"
    };

    /**
     * Empties the inventory and every slot first, so nothing from the spawn step remains.
     */
    private static void equip(AbstractRecruitEntity bandit, boolean nativeBandits, boolean archer,
                              RandomSource random) {
        bandit.getInventory().m_6211_();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            bandit.m_8061_(slot, ItemStack.f_41583_);
        }

        // The weapon depends on side and role: native archers get the native bow, native melee
        // bandits the tomahawk, and the others a vanilla item each.
        Item weapon = nativeBandits
                ? (archer ? ModItems.NATIVE_BOW.get() : ModItems.TOMAHAWK.get())
                : (archer ? Items.f_42411_ : Items.f_42383_);
        bandit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(weapon));
        if (archer) {
            // Archers also get a stack of 64 of a second item in their inventory.
            bandit.getInventory().m_19173_(new ItemStack(Items.f_42412_, 64));
        }

        // Armour is stripped and re-rolled from fixed pools; missing items are skipped.
        if (nativeBandits) {
            setSlot(bandit, EquipmentSlot.HEAD, pick(EU_HELMETS, random));
            setSlot(bandit, EquipmentSlot.CHEST, "magistuarmory:gambeson_chestplate");
            setSlot(bandit, EquipmentSlot.LEGS, pick(EU_LEGS, random));
            setSlot(bandit, EquipmentSlot.FEET, "magistuarmory:gambeson_boots");
            if (!archer) {
                // The native shield comes from ModItems directly, not through setSlot, so no
                // registry check applies.
                bandit.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.NATIVE_SHIELD.get()));
            }
        } else {
            setSlot(bandit, EquipmentSlot.HEAD, pick(EU_HELMETS, random));
            setSlot(bandit, EquipmentSlot.CHEST, pick(EU_CHESTS, random));
            setSlot(bandit, EquipmentSlot.LEGS, pick(EU_LEGS, random));
            setSlot(bandit, EquipmentSlot.FEET, pick(EU_BOOTS, random));
            if (!archer) {
                setSlot(bandit, EquipmentSlot.OFFHAND, "magistuarmory:bronze_roundshield");
            }
        }
        // Raider equipment never drops.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            bandit.m_21409_(slot, 0.0F);
        }
        bandit.onInventoryChanged();
    }

    /**
     * Name pools for pickName, chosen by the bandit's side.
     */
    private static final String[] EU_FIRST = {"Bjorn", "Sven", "Ragnar", "Ivar", "Halfdan",
            "Knut", "Vlad", "Boris", "Mirko", "Radomir", "Gunnar", "Ulf", "Hrothgar",
            "Casimir", "Drogo", "Wulfric"};
    private static final String[] EU_EPITHET = {"the Cruel", "Bloodaxe", "the Cutthroat",
            "Skullsplitter", "the Wolf", "Ironhand", "the Black", "Oathbreaker", "the Scarred",
            "Reaver"};
    private static final String[] NA_FIRST = {"Amaru", "Cusi", "Atl", "Itzel", "Kawil",
            "Balam", "Yax", "Tupaq", "Sinchi", "Auqa", "Kuntur", "Nahuel", "Tlaloc",
            "Ozomatli", "Chaska", "Illapa"};
    private static final String[] NA_EPITHET = {"the Jaguar", "Stalker", "the Serpent",
            "Bloodfeather", "the Silent", "Nighthunter", "the Fierce", "Stonefist",
            "the Cougar"};

    /**
     * A first name always, plus an epithet with 60% odds.
     */
    private static String pickName(boolean nativeBandits, RandomSource random) {
        String[] first = nativeBandits ? NA_FIRST : EU_FIRST;
        String[] epithet = nativeBandits ? NA_EPITHET : EU_EPITHET;
        String name = first[random.m_188503_(first.length)];
        if (random.m_188501_() < 0.60F) {
            name += " " + epithet[random.m_188503_(epithet.length)];
        }
        return name;
    }

    private static String pick(String[] pool, RandomSource random) {
        return pool[random.m_188503_(pool.length)];
    }

    /**
     * Ids that are not registered leave the slot empty, so missing armour items only mean less
     * armour.
     */
    private static void setSlot(AbstractRecruitEntity bandit, EquipmentSlot slot, String itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(itemId));
        if (item != null && item != Items.f_41852_) {
            bandit.m_8061_(slot, new ItemStack(item));
        }
    }

    // --- AI drive ----------------------------------------------------------

    private static void driveBandit(ServerLevel level, AbstractRecruitEntity bandit) {
        // Runs once per tick for each bandit in ACTIVE. The first 12 calls only count down the
        // warm-up, ending with a scream. After that the bandit needs a player within 80 blocks or
        // it is discarded.
        boolean nativeRaider = bandit.m_19880_().contains(TAG_NATIVE);
        CompoundTag data = bandit.getPersistentData();

        int warmup = data.m_128451_(WARMUP_KEY);
        if (warmup > 0) {
            warmup--;
            data.m_128405_(WARMUP_KEY, warmup);
            if (warmup == 0) {
                scream(level, bandit, nativeRaider);
            }
            return;
        }

        if (level.m_45930_(bandit, 80.0D) == null) {
            removeFromRaiderTeam(bandit);
            bandit.m_146870_();
            return;
        }

        LivingEntity target = bandit.m_5448_();
        // A missing, dead or distant target is dropped; 1440 is compared through the same distance
        // call that findActiveFighter checks against squared ranges.
        if (target == null || !target.m_6084_() || target.m_20280_(bandit) > 1440.0D) {
            bandit.m_6710_(null);
            // Searches are spread over ticks: adding the entity id shifts each bandit, so each one
            // searches once every 10 ticks on its own offset.
            if ((bandit.f_19797_ + bandit.m_19879_()) % 10 != 0) {
                return;
            }

            // Without a stored raid target, any player, owned troop or hired NPC counts as a
            // victim.
            UUID raidTarget = data.m_128403_(RAID_TARGET_KEY) ? data.m_128342_(RAID_TARGET_KEY) : null;
            LivingEntity victim = findVictim(level, bandit, raidTarget);
            if (victim != null) {
                bandit.m_6710_(victim);
            }
        }

        // While it has a target, a bandit has a 40% chance to scream every 80 of its ticks.
        if (bandit.m_5448_() != null && bandit.f_19797_ % 80 == 0 && level.f_46441_.m_188501_() < 0.40F) {
            scream(level, bandit, nativeRaider);
        }
    }

    /**
     * Returns the nearest qualifying entity inside the bandit's box grown by TARGET_RANGE, or null
     * if there is none.
     */
    private static LivingEntity findVictim(ServerLevel level, AbstractRecruitEntity bandit, UUID raidTarget) {
        AABB box = bandit.m_20191_().m_82400_(TARGET_RANGE);
        LivingEntity best = null;
        double bestSq = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                candidate -> isVictim(candidate, raidTarget))) {
            double d = e.m_20280_(bandit);
            if (d < bestSq) {
                bestSq = d;
                best = e;
            }
        }
        return best;
    }

    /** With a raid target set, only that player and their troops count as victims. */
    private static boolean isVictim(LivingEntity e, UUID raidTarget) {
        // Only players, owned non-bandit recruits and hired NPCs can qualify; any other entity
        // never does.
        if (e instanceof Player p) {
            return !p.m_7500_() && !p.m_5833_() && (raidTarget == null || raidTarget.equals(p.m_20148_()));
        }
        if (e instanceof AbstractRecruitEntity r) {
            return r.getIsOwned() && !r.m_19880_().contains(TAG_BANDIT)
                    && (raidTarget == null || raidTarget.equals(r.getOwnerUUID()));
        }
        // Without a raid target, any hired NPC counts, even one whose hiring player is unknown.
        if (e instanceof NpcEntity n) {
            if (!n.isHired()) return false;
            net.minecraft.world.entity.player.Player owner = n.getHiringPlayer();
            return raidTarget == null || (owner != null && raidTarget.equals(owner.m_20148_()));
        }
        return false;
    }

    /**
     * Played at 1.7 volume, with the pitch randomized between 0.9 and 1.1.
     */
    private static void scream(ServerLevel level, AbstractRecruitEntity bandit, boolean nativeRaider) {
        net.minecraft.sounds.SoundEvent sound = nativeRaider
                ? ModSounds.RAID_SCREAM_NATIVE.get()
                : ModSounds.RAID_SCREAM_EUROPEAN.get();
        level.m_6263_(null, bandit.m_20185_(), bandit.m_20186_(), bandit.m_20189_(),
                sound, SoundSource.HOSTILE, 1.7F, 0.9F + level.f_46441_.m_188501_() * 0.2F);
    }

    /**
     * Re-registers every living bandit-tagged recruit in all levels into ACTIVE and the cache and
     * re-adds it to the team. driveBandit then resumes them with their stored warm-up and target,
     * but they are attached to no raid.
     */
    private static void rescan(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            for (Entity e : level.m_142646_().m_142273_()) {
                if (e instanceof AbstractRecruitEntity r && r.m_6084_()
                        && r.m_19880_().contains(TAG_BANDIT)) {
                    ACTIVE.add(r.m_20148_());
                    ACTIVE_ENTITIES.put(r.m_20148_(), r);
                    addToRaiderTeam(level, r);
                }
            }
        }
    }

    /**
     * Returns the cached reference while it is alive and not removed. Otherwise it searches every
     * level by UUID and caches any hit, even a dead one, so callers check liveness.
     */
    private static AbstractRecruitEntity find(MinecraftServer server, UUID id) {
        AbstractRecruitEntity cached = ACTIVE_ENTITIES.get(id);
        if (cached != null && cached.m_6084_() && !cached.m_213877_()) return cached;
        ACTIVE_ENTITIES.remove(id);
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(id) instanceof AbstractRecruitEntity r) {
                ACTIVE_ENTITIES.put(id, r);
                return r;
            }
        }
        return null;
    }

    /** Random open surface spots 18 to 28 blocks from a center, within an arc. */
    private static List<BlockPos> findSpawnArc(ServerLevel level, BlockPos center, int count,
                                    RandomSource random, double centerAngle, double arc) {
        // Makes up to max(16, count * 12) random tries, for example 48 for count 4, so fewer than
        // count spots may come back. A spot is retried when it sits too low or fails any of the
        // three block checks, and it is skipped when it lies within the 2.0 threshold of an
        // accepted one.
        List<BlockPos> result = new ArrayList<>();
        int attempts = 0;
        while (result.size() < count && attempts++ < Math.max(16, count * 12)) {
            // The angle spreads evenly over arc around centerAngle; with an arc of 2π the whole
            // ring is possible.
            double angle = centerAngle + (random.m_188500_() - 0.5) * arc;
            // The radius is 18 to 28 blocks from center.
            double radius = 18.0 + random.m_188500_() * 10.0;
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            // The heightmap ignores leaves, so a spot lands below any leaf canopy rather than on
            // top of it.
            BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));

            if (surface.m_123342_() <= level.m_141937_() + 1
                    || !level.m_6425_(surface.m_7495_()).m_76178_()
                    || !level.m_8055_(surface).m_60812_(level, surface).m_83281_()
                    || !level.m_8055_(surface.m_7494_()).m_60812_(level, surface.m_7494_()).m_83281_()) {
                continue;
            }
            boolean tooClose = result.stream().anyMatch(existing -> existing.m_123331_(surface) < 2.0);
            if (!tooClose) {
                result.add(surface);
            }
        }
        return result;
    }
}
