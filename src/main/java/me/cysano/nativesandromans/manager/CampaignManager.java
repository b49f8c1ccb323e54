/*
 * Decides, on a periodic check for each player, whether to start a barbarian campaign raid against
 * a player standing at a base they are permitted in, and exposes the saved on/off switch for
 * campaigns. tryStartBaseCampaign runs a chain of early exits: the check interval, the config
 * flag, the saved campaign setting, RaidManager state and a per-player cooldown. It then looks for
 * a qualifying NationBannerEntity nearby and rolls a chance. The tribe list depends on the
 * player's nation culture group, and a successful start records the campaign time in RaidSavedData
 * and disrupts that nation's market through MarketManager.
 */
package me.cysano.nativesandromans.manager;

import java.util.List;

import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.RaidSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class CampaignManager {
   /**
    * Check period in ticks: only when the player's tick counter is a multiple of 600 (0, 600, 1200
    * and so on) does the rest of the method run.
    */
   private static final int CHECK_INTERVAL = 600;
   /**
    * Raider names used whenever the player's nation is not native American, including when the
    * player has no nation or the nation id does not resolve.
    */
   private static final List<String> EUROPEAN_TRIBES = List.of("Marcomanni", "Cimbri", "Quadi", "Sarmatians", "Suebi", "Getae", "Caledonians");
   /**
    * Raider names used only when the player's nation belongs to CultureGroup.NATIVE_AMERICAN.
    */
   private static final List<String> NATIVE_TRIBES = List.of("Jaguar Warband", "Mountain Raiders", "River Warband", "Painted Wolves", "Serpent Clan");

   private CampaignManager() {
   }

   public static void tryStartBaseCampaign(ServerPlayer player) {
      if (player.f_19797_ % CHECK_INTERVAL == 0 && !player.m_7500_() && !player.m_5833_() && player.m_6084_()) {
         if (!GameplayConfig.ENABLE_BARBARIAN_CAMPAIGNS.get()) {
            return;
         }
         RaidSavedData settings = RaidSavedData.get(player.m_20194_());
         if (!settings.areCampaignsEnabled() || !RaidManager.isEnabled(player.m_20194_()) || RaidManager.hasActiveRaid(player.m_20148_())) {
            return;
         }
         long now = player.m_9236_().m_46467_();
         // Cooldown is measured in world game time against the last campaign stored for this
         // player; e.g. a last campaign at 10000 with a cooldown of 24000 blocks any start before
         // 34000.
         if (now - settings.lastCampaign(player.m_20148_()) < GameplayConfig.BARBARIAN_CAMPAIGN_COOLDOWN.get()) {
            return;
         }
         int radius = GameplayConfig.BARBARIAN_BASE_RADIUS.get();
         // The search box grows by the configured radius horizontally but by only 32 blocks
         // vertically.
         AABB search = player.m_20191_().m_82377_(radius, 32.0, radius);
         boolean atOwnedBase = !player.m_284548_()
            .m_6443_(
               NationBannerEntity.class,
               search,
               banner -> banner.m_6084_()
                     && banner.isProtectingTerritory()
                     && BannerClaimManager.isPlayerPermitted(banner, player)
            )
            .isEmpty();
         // Proceeds only when the random roll is below the configured chance; a chance of 0.25
         // lets rolls in [0, 0.25) through.
         if (atOwnedBase && !(player.m_284548_().f_46441_.m_188500_() >= GameplayConfig.BARBARIAN_CAMPAIGN_CHANCE.get())) {
            String nationId = PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
            Nation nation = NationRegistry.get(nationId);
            boolean nativeRaiders = nation != null && nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN;
            List<String> tribes = nativeRaiders ? NATIVE_TRIBES : EUROPEAN_TRIBES;
            String tribe = tribes.get(player.m_284548_().f_46441_.m_188503_(tribes.size()));
            // The cooldown is recorded and the market disrupted only when the raid actually
            // starts, so a refused start leaves the player eligible at the next check.
            if (RaidManager.startCampaignRaid(player.m_284548_(), player, nativeRaiders, 0, tribe)) {
               settings.markCampaign(player.m_20148_(), now);
               MarketManager.disruptNation(player.m_20194_(), nationId, 48000L);
            }
         }
      }
   }

   public static boolean isEnabled(MinecraftServer server) {
      return RaidSavedData.get(server).areCampaignsEnabled();
   }

   public static void setEnabled(MinecraftServer server, boolean enabled) {
      RaidSavedData.get(server).setCampaignsEnabled(enabled);
   }
}
