/*
 * Keeps every region that NationSavedData maps to a nation stocked with NPCs, up to a fixed cap,
 * by running a spawn cycle from the server tick. The cycle runs at most once per
 * SPAWN_INTERVAL_TICKS, and only when the map mod is loaded. tick walks each mapping into
 * maintainRegion, which narrows the region's chunks to loaded ones near players through
 * getEligibleChunks. spawnGroup then places a small cluster of NPCs, built and role-rolled by
 * createNpc. Shared static state is nextSpawnCycle: spawnInRegion, requestImmediateCycle,
 * onNpcDeath and shutdown set it to 0 so the next tick runs a cycle at once. NpcSavedData holds
 * each region's NPC UUIDs, and their count drives the cap.
 */
package me.cysano.nativesandromans.manager;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationSkinProfiles;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.NpcSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.integration.MapModBridge;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class NpcSpawner {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Counted from the UUIDs recorded in NpcSavedData for the region, not from live entities, so
     * despawnRegion and onNpcDeath must keep that list in step.
     */
    private static final int NPC_CAP_PER_REGION = 55;
    private static final int SPAWN_INTERVAL_TICKS = 100;
    /**
     * Each player contributes a 15 by 15 chunk square, offsets -7 through 7 on both axes.
     */
    private static final int PLAYER_CHUNK_RADIUS = 7;
    private static final double MIN_PLAYER_DISTANCE = 24.0D;
    private static final int MAX_SPAWNS_PER_REGION_CYCLE = 3;
    private static final int ATTEMPTS_PER_NPC = 8;
    /**
     * Member offsets are the difference of two nextInt(6) draws, so each axis ranges from -5 to +5
     * around the anchor.
     */
    private static final int GROUP_RADIUS = 5;

    /**
     * Game time at or after which the next cycle may run; 0 makes the next tick run one.
     */
    private static long nextSpawnCycle;
    private static MinecraftServer activeServer;

    private NpcSpawner() {}

    public static void spawnInRegion(ServerLevel level, String regionId, String nationId) {
        if (NationRegistry.get(nationId) == null) {
            LOGGER.warn("Unknown nation: {}", nationId);
            return;
        }

        nextSpawnCycle = 0L;
        LOGGER.info("Enabled ongoing NPC spawning for region {} ({})", regionId, nationId);
    }

    public static void requestImmediateCycle() {
        nextSpawnCycle = 0L;
    }

    public static void tick(MinecraftServer server) {
        // When a different server instance appears, the schedule left over from the previous one
        // is dropped so a cycle runs immediately.
        if (activeServer != server) {
            activeServer = server;
            nextSpawnCycle = 0L;
        }

        ServerLevel level = server.m_129783_();
        long gameTime = level.m_46467_();
        if (gameTime < nextSpawnCycle) {
            return;
        }

        // The timer advances before the map mod check, so without the mod that check repeats only
        // every 100 ticks; for example gameTime 1000 gives 1100.
        nextSpawnCycle = gameTime + SPAWN_INTERVAL_TICKS;

        NationSavedData nations = NationSavedData.get(server);
        if (!ModList.get().isLoaded("mapmod")) {
            return;
        }

        NpcSavedData npcData = NpcSavedData.get(server);
        Random random = new Random(level.m_213780_().m_188505_());
        for (Map.Entry<String, String> mapping : nations.getAllMappings().entrySet()) {
            maintainRegion(level, mapping.getKey(), mapping.getValue(), npcData, random);
        }
    }

    private static void maintainRegion(
            ServerLevel level,
            String regionId,
            String nationId,
            NpcSavedData npcData,
            Random random) {
        Nation nation = NationRegistry.get(nationId);
        if (nation == null || !MapModBridge.isRegionValid(regionId)) {
            return;
        }

        // Example: cap 55 with 52 recorded UUIDs leaves missing 3; 55 or more means the region is
        // skipped.
        int missing = NPC_CAP_PER_REGION - npcData.getNpcsInRegion(regionId).size();
        if (missing <= 0) {
            return;
        }

        List<int[]> regionChunks = MapModBridge.getRegionChunks(regionId);
        if (regionChunks == null || regionChunks.isEmpty()) {
            return;
        }

        Set<Long> regionChunkKeys = new HashSet<>(regionChunks.size() * 2);
        for (int[] chunk : regionChunks) {
            // Entries with fewer than two coordinates are ignored rather than failing.
            if (chunk.length >= 2) {
                regionChunkKeys.add(chunkKey(chunk[0], chunk[1]));
            }
        }

        List<int[]> eligibleChunks = getEligibleChunks(level, regionChunkKeys);
        if (eligibleChunks.isEmpty()) {
            return;
        }

        // At most three per region per cycle: missing 10 gives a budget of 3, missing 2 gives 2.
        int spawnBudget = Math.min(missing, MAX_SPAWNS_PER_REGION_CYCLE);
        int[] bounds = MapModBridge.getRegionBounds(regionId);
        int spawned = spawnGroup(
                level,
                regionId,
                nation,
                bounds,
                eligibleChunks,
                regionChunkKeys,
                spawnBudget,
                npcData,
                random);
        if (spawned > 0) {
            LOGGER.debug("Naturally spawned {} {} NPC(s) in region {} ({}/{})",
                    spawned,
                    nationId,
                    regionId,
                    npcData.getNpcsInRegion(regionId).size(),
                    NPC_CAP_PER_REGION);
        }
    }

    /**
     * Players failing the m_5833_ check are left out; with none remaining, nothing spawns anywhere
     * this cycle.
     */
    private static List<int[]> getEligibleChunks(ServerLevel level, Set<Long> regionChunkKeys) {
        List<ServerPlayer> players = level.m_6907_().stream()
                .filter(candidate -> !candidate.m_5833_())
                .toList();
        if (players.isEmpty()) {
            return List.of();
        }

        List<int[]> eligible = new ArrayList<>();
        Set<Long> added = new HashSet<>();
        for (ServerPlayer player : players) {
            ChunkPos center = player.m_146902_();
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++) {
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) {
                    int chunkX = center.f_45578_ + dx;
                    int chunkZ = center.f_45579_ + dz;
                    long key = chunkKey(chunkX, chunkZ);
                    // The added set removes chunks shared by overlapping player squares. A chunk
                    // is recorded there even if the m_7232_ load check then fails, so it is not
                    // checked twice.
                    if (regionChunkKeys.contains(key) && added.add(key) && level.m_7232_(chunkX, chunkZ)) {
                        eligible.add(new int[] { chunkX, chunkZ });
                    }
                }
            }
        }
        return eligible;
    }

    private static int spawnGroup(
            ServerLevel level,
            String regionId,
            Nation nation,
            int[] bounds,
            List<int[]> chunks,
            Set<Long> regionChunkKeys,
            int desired,
            NpcSavedData npcData,
            Random random) {
        // One anchor per call, so all members of a cycle cluster around a single point in one
        // chosen chunk.
        int[] chunk = chunks.get(random.nextInt(chunks.size()));
        // Shifting by 4 gives the chunk's first block, then a random 0 to 15 is added; chunk 3
        // yields blocks 48 to 63.
        int anchorX = (chunk[0] << 4) + random.nextInt(16);
        int anchorZ = (chunk[1] << 4) + random.nextInt(16);
        int spawned = 0;

        // Each member gets up to ATTEMPTS_PER_NPC tries and stops at the first success; a member
        // whose tries all fail is simply not spawned.
        for (int member = 0; member < desired; member++) {
            for (int attempt = 0; attempt < ATTEMPTS_PER_NPC; attempt++) {
                // Anchor 50 yields 45 to 55, with values near 50 more likely than the ends.
                int x = anchorX + random.nextInt(GROUP_RADIUS + 1) - random.nextInt(GROUP_RADIUS + 1);
                int z = anchorZ + random.nextInt(GROUP_RADIUS + 1) - random.nextInt(GROUP_RADIUS + 1);
                // The arithmetic shift floors for negatives, so x = -1 maps to chunk -1; a
                // candidate outside the region or in an unloaded chunk is discarded.
                if (!regionChunkKeys.contains(chunkKey(x >> 4, z >> 4)) || !level.m_7232_(x >> 4, z >> 4)) {
                    continue;
                }

                // Column top from the no-leaves motion-blocking heightmap, starting from the y
                // given by m_141937_.
                BlockPos pos = level.m_5452_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(x, level.m_141937_(), z));
                // Besides the ground check, a player lookup within MIN_PLAYER_DISTANCE of the
                // block centre must return null, so natural spawns never appear close to a player.
                if (!canSpawnAt(level, pos)
                        || level.m_45924_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                                MIN_PLAYER_DISTANCE, false) != null) {
                    continue;
                }

                NpcEntity npc = createNpc(level, regionId, nation, bounds, pos, random);
                if (npc == null || !level.m_45786_(npc) || !level.m_7967_(npc)) {
                    continue;
                }

                // The UUID is recorded only after both entity checks pass, so the saved count
                // matches NPCs actually added.
                npcData.addNpc(regionId, npc.m_20148_());
                spawned++;
                break;
            }
        }

        return spawned;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // X fills the high 32 bits and Z the low 32, masked to stop sign extension; (1, -1) gives
        // 0x1FFFFFFFF.
        return ((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }

    private static boolean canSpawnAt(ServerLevel level, BlockPos pos) {
        // Rejects positions failing the m_61937_ check on m_6857_ and positions within one block
        // of the top bound, since two blocks of headroom are checked below.
        if (!level.m_6857_().m_61937_(pos) || pos.m_123342_() >= level.m_151558_() - 1) {
            return false;
        }

        BlockPos below = pos.m_7495_();
        // Requires the block below to pass a face check toward Direction.UP, no fluid at the
        // position or above it, and empty collision shapes for both blocks.
        return level.m_8055_(below).m_60783_(level, below, Direction.UP)
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7494_()).m_76178_()
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private static NpcEntity createNpc(
            ServerLevel level,
            String regionId,
            Nation nation,
            int[] bounds,
            BlockPos pos,
            Random random) {
        NpcEntity npc = ModEntities.NPC.get().m_20615_(level);
        if (npc == null) {
            return null;
        }

        npc.setNationId(nation.getId());
        npc.setRegionId(regionId);
        npc.setReligionId(ReligionManager.chooseForNpc(level.m_7654_(), regionId, nation.getId(), random));
        boolean male = random.nextBoolean();
        npc.setMale(male);
        npc.setNpcName(nation.getRandomName(random, male));
        // The index runs from 0 to count-1; a count of 0 would make nextInt throw.
        npc.setSkinIndex(random.nextInt(NationSkinProfiles.count(nation, male)));

        // Foreman and captain rolls overwrite attributes, health and main-hand item here, before
        // the position and the m_6518_ call.
        assignRandomRole(npc, nation, random);

        if (bounds != null && bounds.length >= 4) {
            npc.setRegionBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
        }

        // Centred on the block with a random yaw from 0 to 360 and zero pitch.
        npc.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                random.nextFloat() * 360.0F, 0.0F);
        npc.setHomePosition(pos);
        // Called last, after every custom field is set, with MobSpawnType.NATURAL and null extra
        // data.
        npc.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        return npc;
    }

    public static NpcEntity spawnControlledNpc(
            ServerLevel level,
            String controllerId,
            String regionId,
            String nationId,
            BlockPos center,
            int radius,
            NpcRole role) {
        Nation nation = NationRegistry.get(nationId);
        if (nation == null) {
            return null;
        }

        Random random = new Random(level.f_46441_.m_188505_());
        // A null or blank regionId means no bounds, and the NPC is never recorded in NpcSavedData.
        int[] bounds = regionId == null || regionId.isBlank() ? null : MapModBridge.getRegionBounds(regionId);
        // Up to 24 tries in a square of side 2*radius+1 around center; radius 0 always tries
        // center's own column.
        for (int attempt = 0; attempt < 24; attempt++) {
            int x = center.m_123341_() + random.nextInt(radius * 2 + 1) - radius;
            int z = center.m_123343_() + random.nextInt(radius * 2 + 1) - radius;
            BlockPos pos = level.m_5452_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    new BlockPos(x, level.m_141937_(), z));
            if (!canSpawnAt(level, pos)) {
                continue;
            }

            // A null region is stored on the NPC as an empty string, which onNpcDeath then skips.
            NpcEntity npc = createNpc(level, regionId == null ? "" : regionId, nation, bounds, pos, random);
            if (npc == null) {
                continue;
            }

            // Tags the NPC with the id of the controller that requested it.
            npc.getPersistentData().m_128359_("NarSettlementController", controllerId);
            // Captain and foreman get their full stat setup; other roles replace only the role
            // field, keeping whatever createNpc rolled.
            if (role == NpcRole.CAPTAIN) {
                configureCaptain(npc, nation);
            } else if (role == NpcRole.FOREMAN) {
                configureForeman(npc, nation);
            } else {
                npc.setRole(role);
            }
            // Home is moved from the spawn block to the requested center.
            npc.setHomePosition(center);
            // Unlike spawnGroup, no player-distance check is applied here.
            if (!level.m_45786_(npc) || !level.m_7967_(npc)) {
                continue;
            }

            if (regionId != null && !regionId.isBlank()) {
                NpcSavedData.get(level.m_7654_()).addNpc(regionId, npc.m_20148_());
            }
            return npc;
        }

        return null;
    }

    public static void despawnRegion(ServerLevel level, String regionId) {
        List<NpcEntity> toRemove = new ArrayList<>();
        // Matches are collected first and removed afterwards, so the entity iteration is not
        // disturbed by removal.
        for (Entity entity : level.m_142646_().m_142273_()) {
            if (entity instanceof NpcEntity npc && regionId.equals(npc.getRegionId())) {
                toRemove.add(npc);
            }
        }
        for (NpcEntity npc : toRemove) {
            npc.m_146870_();
        }
        // The saved list is cleared whether or not matching entities were found, which also drops
        // UUIDs of NPCs in unloaded chunks.
        NpcSavedData.get(level.m_7654_()).clearRegion(regionId);
        LOGGER.info("Despawned all NPCs in region {}", regionId);
    }

    public static void onNpcDeath(NpcEntity npc) {
        // NPCs with no region, or not attached to a server, are not tracked and are skipped.
        if (npc.getRegionId().isEmpty() || npc.m_20194_() == null) {
            return;
        }
        NpcSavedData.get(npc.m_20194_()).removeNpc(npc.getRegionId(), npc.m_20148_());
        // A death frees a slot under the cap, so the next tick runs a refill cycle.
        nextSpawnCycle = 0L;
    }

    public static void shutdown() {
        activeServer = null;
        nextSpawnCycle = 0L;
    }

    public static void assignRandomRole(NpcEntity npc, Nation nation, Random random) {
        // Chances: civilian 44%, merchant 20%, smith 16%, foreman 10%, captain 10%; a roll of 0.85
        // gives foreman.
        float roll = random.nextFloat();
        if (roll < 0.44F) {
            npc.setRole(NpcRole.CIVILIAN);
        } else if (roll < 0.64F) {
            npc.setRole(NpcRole.MERCHANT);
        } else if (roll < 0.80F) {
            npc.setRole(NpcRole.SMITH);
        } else if (roll < 0.90F) {
            configureForeman(npc, nation);
        } else {
            configureCaptain(npc, nation);
        }
    }

    /**
     * Sets the two attribute bases at 32 and 4, sets current health to 32 through m_21153_, and
     * gives a fixed main-hand item with no quest offer.
     */
    private static void configureForeman(NpcEntity npc, Nation nation) {
        npc.setRole(NpcRole.FOREMAN);
        npc.setUnitTitle("Foreman of " + nation.getDisplayName());
        npc.m_21051_(Attributes.f_22276_).m_22100_(32.0D);
        npc.m_21051_(Attributes.f_22281_).m_22100_(4.0D);
        npc.m_21153_(32.0F);
        npc.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
        npc.setHasQuestOffer(false);
    }

    /**
     * Same pattern as the foreman with 40 and 6, a nation-dependent weapon and a quest offer.
     */
    private static void configureCaptain(NpcEntity npc, Nation nation) {
        npc.setRole(NpcRole.CAPTAIN);
        npc.setUnitTitle("Captain of " + nation.getDisplayName());
        npc.m_21051_(Attributes.f_22276_).m_22100_(40.0D);
        npc.m_21051_(Attributes.f_22281_).m_22100_(6.0D);
        npc.m_21153_(40.0F);
        npc.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(defenseWeapon(nation)));
        npc.setHasQuestOffer(true);
    }

    /**
     * Uses the icon of the first hire offer whose id is legionary or warrior. Failing that, ROMAN
     * nations get the gladius and all others the tomahawk.
     */
    public static Item defenseWeapon(Nation nation) {
        for (HireOffer offer : HireOffer.forNation(nation)) {
            if (offer.id().equals("legionary") || offer.id().equals("warrior")) {
                return offer.icon();
            }
        }
        return nation.getCultureGroup() == CultureGroup.ROMAN
                ? ModItems.GLADIUS.get()
                : ModItems.TOMAHAWK.get();
    }
}
