/*
 * Spawns short-lived merchant NPCs near players. tick sweeps out expired merchants on its 200 gate
 * and, when the config allows it, tries a visit for each player on its 1200 gate. tryVisit applies
 * a per-player cooldown held in LAST_VISIT and a random chance. It then picks a nation not tied to
 * the player's home (limited to the home's culture group when the home nation resolves) and spawns
 * a merchant tagged with an expiry time. removeExpired later discards tagged merchants past that
 * time.
 */
package me.cysano.nativesandromans.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class TravellingMerchantManager {
    /**
     * Keyed by player UUID and held only in memory, so cooldowns are lost when shutdown clears the
     * map or the process restarts.
     */
    private static final Map<UUID, Long> LAST_VISIT = new HashMap<>();
    private static final long VISIT_COOLDOWN = 48_000;
    /**
     * The chat message describes this lifetime as two days.
     */
    private static final long LIFETIME = 48_000;

    private TravellingMerchantManager() {}

    public static void tick(MinecraftServer server) {
        // The expiry sweep runs before the config check, so existing merchants are still removed
        // after the feature is turned off.
        if (server.m_129921_() % 200 == 0) {
            removeExpired(server);
        }
        if (!GameplayConfig.ENABLE_TRAVELLING_MERCHANTS.get() || server.m_129921_() % 1200 != 0) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) tryVisit(player);
    }

    private static void tryVisit(ServerPlayer player) {
        // Players for whom m_7500_() or m_5833_() is true never get a visit.
        if (player.m_7500_() || player.m_5833_()) return;
        long now = player.m_9236_().m_46467_();
        // Default lies far in the past without overflowing the subtraction.
        if (now - LAST_VISIT.getOrDefault(player.m_20148_(), Long.MIN_VALUE / 2) < VISIT_COOLDOWN
                || player.m_217043_().m_188500_() >= GameplayConfig.TRAVELLING_MERCHANT_CHANCE.get()) return;
        // If the player has no home or it does not resolve, homeNation is null and every nation
        // not tied to home qualifies.
        String home = PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
        Nation homeNation = NationRegistry.get(home);
        List<Nation> candidates = new ArrayList<>();
        for (Nation nation : NationRegistry.getAll()) {
            // Nations that NationAffiliations.sameNation links to the home are never chosen as
            // visitors.
            if (NationAffiliations.sameNation(nation.getId(), home)) continue;
            if (homeNation == null || nation.getCultureGroup() == homeNation.getCultureGroup()) candidates.add(nation);
        }
        // With no candidate, nothing is recorded in LAST_VISIT, so the player is tried again on
        // the next 1200 gate.
        if (candidates.isEmpty()) return;
        Nation visitor = candidates.get(player.m_217043_().m_188503_(candidates.size()));
        // Each merchant gets a fresh random controller id, an empty region id and radius 38 around
        // the player's position.
        NpcEntity merchant = NpcSpawner.spawnControlledNpc(player.m_284548_(), "traveller:" + UUID.randomUUID(), "",
                visitor.getId(), player.m_20183_(), 38, NpcRole.MERCHANT);
        // A failed spawn also leaves LAST_VISIT untouched, so it does not start the cooldown.
        if (merchant == null) return;
        merchant.setUnitTitle("Travelling Merchant of " + visitor.getDisplayName());
        merchant.getPersistentData().m_128379_("NarTravellingMerchant", true);
        // Expiry is measured in the time of the player's level, and removeExpired compares it
        // against each level's own time.
        merchant.getPersistentData().m_128356_("NarMerchantExpires", now + LIFETIME);
        LAST_VISIT.put(player.m_20148_(), now);
        player.m_5661_(Component.m_237113_("A travelling merchant from "
                + visitor.getDisplayName() + " has arrived nearby for two days.")
                .m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Merchants are collected first and discarded afterward, so entities are not removed while the
     * level's entity list is being walked.
     */
    private static void removeExpired(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            long now = level.m_46467_();
            List<NpcEntity> expired = new ArrayList<>();
            for (Entity entity : level.m_142646_().m_142273_()) {
                if (entity instanceof NpcEntity npc && npc.getPersistentData().m_128471_("NarTravellingMerchant")
                        && now >= npc.getPersistentData().m_128454_("NarMerchantExpires")) expired.add(npc);
            }
            for (NpcEntity npc : expired) npc.m_146870_();
        }
    }

    public static void shutdown() {
        LAST_VISIT.clear();
    }
}
