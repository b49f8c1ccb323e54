/*
 * Grants flight to a player inside a MapMod region owned by their team, and removes it when they
 * leave or an outsider stays too long. toggle checks that MapMod is available, checks a wall-clock
 * cooldown held in the player's persistent data, confirms the current region is owned and has no
 * outsiders, then enables flight, sets GRANTED_TAG and registers a FlightState in ACTIVE. tick
 * walks ACTIVE on each call, drops players no longer in the player list, ends flight when the
 * region or team changes, and counts ticks of outsider presence toward a forced shutdown with a
 * cooldown. Login, logout and clone hooks clear ACTIVE and the tag, so flight granted here does
 * not carry over.
 */
package me.cysano.nativesandromans.manager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.config.MapModConfig;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.fml.ModList;

public final class ClaimFlightManager {
   /**
    * Persistent marker that this manager granted flight, so the hooks can revoke it even when
    * ACTIVE holds no entry.
    */
   private static final String GRANTED_TAG = "NativesAndRomansClaimFlight";
   /**
    * Holds an absolute System.currentTimeMillis() deadline, so the cooldown keeps running while
    * the player is offline.
    */
   private static final String COOLDOWN_TAG = "NativesAndRomansClaimFlightCooldown";
   /**
    * Ticks of continuous outsider presence before shutdown, shown to players as 10 seconds at 20
    * ticks per second.
    */
   private static final int INTRUDER_COUNTDOWN_TICKS = 200;
   private static final long COOLDOWN_MILLIS = 600000L;
   /**
    * Runtime-only map of flying players keyed by UUID; it is not saved and not synchronized.
    */
   private static final Map<UUID, ClaimFlightManager.FlightState> ACTIVE = new HashMap<>();

   private ClaimFlightManager() {
   }

   public static int toggle(ServerPlayer player) {
      // Either an ACTIVE entry or a leftover GRANTED_TAG makes the command act as an off switch,
      // which applies no cooldown.
      if (!ACTIVE.containsKey(player.m_20148_()) && !player.getPersistentData().m_128471_(GRANTED_TAG)) {
         if (ModList.get().isLoaded("mapmod") && Mapmod.getRegionManager() != null && Mapmod.getTeamManager() != null) {
            long remaining = cooldownRemainingMillis(player);
            if (remaining > 0L) {
               player.m_213846_(Component.m_237113_("Claim flight is locked for another " + formatDuration(remaining) + ".").m_130940_(ChatFormatting.RED));
               return 0;
            } else {
               ClaimFlightManager.Claim claim = ownClaim(player);
               if (claim == null) {
                  player.m_213846_(Component.m_237113_("You can only use /claim fly inside your warband's own claim.").m_130940_(ChatFormatting.RED));
                  return 0;
               } else if (hasOutsider(player.m_20194_(), claim)) {
                  player.m_213846_(Component.m_237113_("Claim flight cannot start while an outsider is inside this claim.").m_130940_(ChatFormatting.RED));
                  return 0;
               } else {
                  // Both ability flags are set and m_6885_ is called before the tag and ACTIVE
                  // entry are recorded.
                  player.m_150110_().f_35936_ = true;
                  player.m_150110_().f_35935_ = true;
                  player.m_6885_();
                  player.getPersistentData().m_128379_(GRANTED_TAG, true);
                  ACTIVE.put(player.m_20148_(), new ClaimFlightManager.FlightState(claim.regionId(), claim.teamId()));
                  player.m_213846_(Component.m_237113_("Claim flight enabled. An outsider entering gives a 10-second warning.").m_130940_(ChatFormatting.GREEN));
                  return 1;
               }
            }
         } else {
            player.m_213846_(Component.m_237113_("MapMod claim data is not available.").m_130940_(ChatFormatting.RED));
            return 0;
         }
      } else {
         disable(player, false, "Claim flight disabled.");
         return 1;
      }
   }

   public static void tick(MinecraftServer server) {
      Iterator<Map.Entry<UUID, ClaimFlightManager.FlightState>> iterator = ACTIVE.entrySet().iterator();

      while (iterator.hasNext()) {
         Map.Entry<UUID, ClaimFlightManager.FlightState> entry = iterator.next();
         // Players missing from the player list are dropped here without their abilities being
         // revoked.
         ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
         if (player == null) {
            iterator.remove();
         } else {
            ClaimFlightManager.FlightState state = entry.getValue();
            ClaimFlightManager.Claim current = ownClaim(player);
            // Flight ends on any change of region id or team, including a move into another region
            // owned by the same team.
            if (current == null || !current.regionId().equals(state.regionId) || !current.teamId().equals(state.teamId)) {
               iterator.remove();
               revokeAbilities(player);
               player.getPersistentData().m_128473_(GRANTED_TAG);
               player.m_5661_(Component.m_237113_("Claim flight ended: you left your warband's claim.").m_130940_(ChatFormatting.YELLOW), true);
            } else {
               boolean outsider = hasOutsider(server, current);
               if (!outsider) {
                  // An outsider leaving resets the countdown fully, so a later intrusion starts
                  // again from the full 200 ticks.
                  if (state.intruderTicks > 0) {
                     state.intruderTicks = 0;
                     player.m_5661_(Component.m_237113_("Claim clear - flight warning cancelled.").m_130940_(ChatFormatting.GREEN), true);
                  }
               } else {
                  state.intruderTicks++;
                  // A forced shutdown, unlike a voluntary toggle, also applies the 10-minute
                  // cooldown.
                  if (state.intruderTicks >= INTRUDER_COUNTDOWN_TICKS) {
                     iterator.remove();
                     applyCooldown(player);
                     revokeAbilities(player);
                     player.getPersistentData().m_128473_(GRANTED_TAG);
                     player.m_213846_(Component.m_237113_("Outsider entered your claim. Flight disabled for 10 minutes.").m_130940_(ChatFormatting.RED));
                  } else if (state.intruderTicks == 1 || state.intruderTicks % 20 == 0) {
                     // Remaining ticks are rounded up to whole seconds; e.g. intruderTicks 1 gives
                     // (200 - 1 + 19) / 20 = 10, and 180 gives 39 / 20 = 1.
                     int seconds = (INTRUDER_COUNTDOWN_TICKS - state.intruderTicks + 19) / 20;
                     player.m_5661_(Component.m_237113_("Outsider in claim - flight disabled in " + seconds + "s").m_130940_(ChatFormatting.RED), true);
                  }
               }
            }
         }
      }
   }

   public static void onLogin(ServerPlayer player) {
      ACTIVE.remove(player.m_20148_());
      // A tag present at login means flight was granted and never revoked, so it is taken away
      // here.
      if (player.getPersistentData().m_128471_(GRANTED_TAG)) {
         revokeAbilities(player);
         player.getPersistentData().m_128473_(GRANTED_TAG);
      }
   }

   public static void onLogout(ServerPlayer player) {
      ACTIVE.remove(player.m_20148_());
      if (player.getPersistentData().m_128471_(GRANTED_TAG)) {
         revokeAbilities(player);
         player.getPersistentData().m_128473_(GRANTED_TAG);
      }
   }

   public static void copyOnClone(ServerPlayer oldPlayer, ServerPlayer newPlayer) {
      // Only an unexpired cooldown carries over to the new player object; flight itself never
      // does, and the new player's abilities are revoked.
      long cooldown = oldPlayer.getPersistentData().m_128454_(COOLDOWN_TAG);
      if (cooldown > System.currentTimeMillis()) {
         newPlayer.getPersistentData().m_128356_(COOLDOWN_TAG, cooldown);
      }
      ACTIVE.remove(oldPlayer.m_20148_());
      newPlayer.getPersistentData().m_128473_(GRANTED_TAG);
      revokeAbilities(newPlayer);
   }

   public static void clearRuntimeState() {
      ACTIVE.clear();
   }

   private static void disable(ServerPlayer player, boolean cooldown, String message) {
      ACTIVE.remove(player.m_20148_());
      if (cooldown) {
         applyCooldown(player);
      }
      revokeAbilities(player);
      player.getPersistentData().m_128473_(GRANTED_TAG);
      player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.YELLOW));
   }

   private static void revokeAbilities(ServerPlayer player) {
      // The flying flag is cleared for everyone, but the permission flag is kept for players
      // passing m_7500_ or m_5833_.
      boolean wasFlying = player.m_150110_().f_35935_;
      player.m_150110_().f_35935_ = false;
      if (!player.m_7500_() && !player.m_5833_()) {
         player.m_150110_().f_35936_ = false;
      }
      player.m_6885_();
      // A player who was flying, is off the ground and passes neither check gets a 300-tick effect
      // with particles hidden and the icon shown.
      if (wasFlying && !player.m_20096_() && !player.m_7500_() && !player.m_5833_()) {
         player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 300, 0, false, false, true));
      }
   }

   private static void applyCooldown(ServerPlayer player) {
      player.getPersistentData().m_128356_(COOLDOWN_TAG, System.currentTimeMillis() + COOLDOWN_MILLIS);
   }

   private static long cooldownRemainingMillis(ServerPlayer player) {
      long until = player.getPersistentData().m_128454_(COOLDOWN_TAG);
      // An absent tag reads as 0, which makes the remainder negative, so both absent and expired
      // deadlines clear the tag and report 0.
      long remaining = until - System.currentTimeMillis();
      if (remaining <= 0L) {
         player.getPersistentData().m_128473_(COOLDOWN_TAG);
      }
      return Math.max(0L, remaining);
   }

   private static String formatDuration(long millis) {
      // Rounds up to whole seconds with a floor of one; e.g. 61500 ms becomes 62 s, printed as "1m
      // 2s".
      long seconds = Math.max(1L, (millis + 999L) / 1000L);
      return seconds / 60L + "m " + seconds % 60L + "s";
   }

   private static ClaimFlightManager.Claim ownClaim(ServerPlayer player) {
      if (ModList.get().isLoaded("mapmod") && Mapmod.getRegionManager() != null && Mapmod.getTeamManager() != null) {
         // Only the dimension named by MapModConfig mapDimension can hold claims; anywhere else
         // the player has none.
         if (!player.m_9236_().m_46472_().m_135782_().toString().equals(MapModConfig.get().mapDimension)) {
            return null;
         } else {
            Team team = Mapmod.getTeamManager().getPlayerTeam(player.m_20148_());
            Region region = Mapmod.getRegionManager().getRegionAt(player.m_146903_(), player.m_146907_());
            // Returns a claim only when the region at the player's block X and Z is owned by the
            // player's team.
            return team != null && region != null && region.getOwnerTeamId() != null && region.getOwnerTeamId().equals(team.getId())
               ? new ClaimFlightManager.Claim(region.getId(), team.getId())
               : null;
         }
      } else {
         return null;
      }
   }

   private static boolean hasOutsider(MinecraftServer server, ClaimFlightManager.Claim claim) {
      Team owner = Mapmod.getTeamManager() == null ? null : Mapmod.getTeamManager().getTeam(claim.teamId());
      if (owner == null) {
         // A claim whose owning team no longer resolves counts as occupied by an outsider, which
         // blocks starting flight and drives the countdown in tick.
         return true;
      } else {
         for (ServerPlayer other : server.m_6846_().m_11314_()) {
            // Spectators and members of the owning team are ignored; any other player in the map
            // dimension who stands in the same region id counts.
            if (!other.m_5833_() && !owner.isMember(other.m_20148_()) && other.m_9236_().m_46472_().m_135782_().toString().equals(MapModConfig.get().mapDimension)) {
               Region region = Mapmod.getRegionManager().getRegionAt(other.m_146903_(), other.m_146907_());
               if (region != null && region.getId().equals(claim.regionId())) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   private record Claim(String regionId, UUID teamId) {
   }

   /**
    * Per-player record of the region and team that flight started in, plus the running count of
    * intruder ticks.
    */
   private static final class FlightState {
      private final String regionId;
      private final UUID teamId;
      private int intruderTicks;

      private FlightState(String regionId, UUID teamId) {
         this.regionId = regionId;
         this.teamId = teamId;
      }
   }
}
