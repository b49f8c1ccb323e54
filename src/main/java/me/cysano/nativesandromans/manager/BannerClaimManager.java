/*
 * Turns the block a banner stands on into a protection radius, ties a newly placed banner to its
 * placer's warband and the MapMod region under it, and decides who may act inside a banner's cube.
 * placeClaimBanner writes claim data to the banner; if the region has no owner, it also assigns
 * the region to the team, saves both MapMod managers and syncs every client.
 * handleClaimBannerBroken undoes the region claim only when no other protecting banner of the same
 * fellowship remains in that region. findProtectingBanner and isProtectedFromExplosion search a
 * MAX_RANGE box around a position and then test each banner's own cube, while isPlayerPermitted
 * holds the access rules. LAST_WARNING is static state shared by every call; it throttles
 * warnProtected and is emptied by clearPlayer and clearRuntimeState.
 */
package me.cysano.nativesandromans.manager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.config.MapModConfig;
import me.cysano.mapmod.data.Fellowship;
import me.cysano.mapmod.data.Region;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.manager.RegionManager;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.network.ServerNetworkHandler;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.entity.NationBannerEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

/**
 * Composes MapMod regional claims with player-specific/type permissions, using one banner-entity API.
 */
public final class BannerClaimManager {
    /**
     * Equal to the largest radius protectionRange can return. The searches grow a position's box
     * by this amount, so any banner whose cube could reach that position is found; a larger radius
     * would be missed by those searches.
     */
    public static final int MAX_RANGE = 64;
    /**
     * protectionRange checks these sets from smallest radius to largest and the first match wins,
     * so a block listed in two sets gets the smaller radius.
     */
    private static final Set<Block> RANGE_8 = Set.of(Blocks.f_152504_);
    private static final Set<Block> RANGE_16 = Set.of(Blocks.f_50075_);
    private static final Set<Block> RANGE_32 = Set.of(Blocks.f_50074_);
    private static final Set<Block> RANGE_64 = Set.of(Blocks.f_50268_, Blocks.f_50090_, Blocks.f_50272_, Blocks.f_50448_, Blocks.f_50447_);
    /**
     * Holds each player's last warning time, read from the level's time counter. Entries are
     * removed by clearPlayer, clearRuntimeState and the size-based prune in warnProtected.
     */
    private static final Map<UUID, Long> LAST_WARNING = new HashMap<>();

    private BannerClaimManager() {}

    public static int protectionRange(BlockState support) {
        final Block block = support.m_60734_();
        if (RANGE_8.contains(block)) {
            return 8;
        }
        if (RANGE_16.contains(block)) {
            return 16;
        }
        if (RANGE_32.contains(block)) {
            return 32;
        }
        if (RANGE_64.contains(block)) {
            return 64;
        }
        // Blocks in none of the sets give 0, which isResourceBlock treats as "not a resource
        // block".
        return 0;
    }

    public static boolean isResourceBlock(BlockState support) {
        return protectionRange(support) > 0;
    }

    public static ClaimResult placeClaimBanner(
            ServerPlayer player, NationBannerEntity banner, BlockPos bannerPos) {
        // Without MapMod the placement still counts as a success but is flagged decorative, so the
        // banner stays up with no claim data written.
        if (!ModList.get().isLoaded("mapmod")) {
            return ClaimResult.decorative("MapMod is not loaded.");
        }
        final RegionManager regionManager = Mapmod.getRegionManager();
        final TeamManager teamManager = Mapmod.getTeamManager();
        if (regionManager == null || teamManager == null) {
            return ClaimResult.fail("MapMod claim data is not ready.");
        }
        // The player's dimension id, as a string, must equal the configured map dimension exactly.
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(MapModConfig.get().mapDimension)) {
            return ClaimResult.fail("Protection banners can only be placed in " + MapModConfig.get().mapDimension + ".");
        }

        // Only the two horizontal coordinates are used, so the banner's height has no effect. A
        // null region means wilderness, and placement there is still allowed.
        final Region region = regionManager.getRegionAt(bannerPos.m_123341_(), bannerPos.m_123343_());
        // Admin-protected regions accept banners only from players with permission level 2, the
        // same level isStaffProtectionBypass uses.
        if (region != null && region.isAdminProtected() && !player.m_20310_(2)) {
            return ClaimResult.fail(
                    "This is an admin tile; only server operators may place protection banners here.");
        }
        final Team team = teamManager.getPlayerTeam(player.m_20148_());
        if (team == null) {
            return ClaimResult.fail("Create or join a Warband before raising a claim banner (open the map and use the Warbands tab).");
        }
        // A team may raise more banners in a region it already owns; only ownership by a different
        // team blocks placement.
        if (region != null && region.getOwnerTeamId() != null && !team.getId().equals(region.getOwnerTeamId())) {
            return ClaimResult.fail("This region is already claimed by another warband.");
        }

        // Wilderness banners store an empty region id, and handleClaimBannerBroken returns early
        // for that.
        final String regionId = region == null ? "" : region.getId();
        banner.setClaimData(regionId, team.getId(), player.m_20148_());
        // Turning player-specific protection off makes isPlayerPermitted decide access by
        // fellowship membership. The whitelist entry at slot 0 is still filled, for use if
        // player-specific mode is switched on later.
        banner.setPlayerSpecificProtection(false);
        banner.setSelfProtection(true);
        banner.setAlignmentProtection(1.0f);
        banner.setWhitelistEntry(0, player.m_36316_().getName(), BannerPermission.FULL.bitFlag);
        banner.setDefaultPerms(0);
        // These awards run on every successful placement, including wilderness banners and regions
        // the team already owns.
        CareerManager.mark(player, CareerSavedData.BANNER_RAISED);
        LegacyManager.award(player, "Settlement Founder");

        boolean claimedNow = false;
        // Only an unowned region is claimed here, so the saves and the client sync happen only in
        // this branch.
        if (region != null && region.getOwnerTeamId() == null) {
            region.setOwnerTeamId(team.getId());
            team.addOwnedRegion(region.getId());
            // The texture path is built from the banner's nation asset id, for example
            // "nativesandromans:textures/entity/banner/banner_<id>.png".
            regionManager.setRegionBanner(region.getId(), "nativesandromans:textures/entity/banner/banner_"
                    + NationAffiliations.bannerAssetId(banner.getNationId()) + ".png");
            regionManager.save();
            teamManager.save();
            ServerNetworkHandler.syncAllToAll(player.m_20194_());
            claimedNow = true;
        }
        final String where = region == null ? "the wilderness" : region.getDisplayName();
        if (claimedNow) {
            // Both success paths pass completed = true, so styledMessage shows them in green.
            return ClaimResult.success(where + " is now claimed by " + team.getName()
                    + "! Banner protection active (" + banner.getProtectionRange() + " block radius).", true);
        }
        return ClaimResult.success("Protection banner raised for " + team.getName() + " in " + where
                + " (" + banner.getProtectionRange() + " block radius).", true);
    }

    public static boolean canBreakClaimBanner(NationBannerEntity banner, ServerPlayer player) {
        // A banner that is not a claim banner, or has self-protection off, can be broken by
        // anyone.
        if (!banner.isClaimBanner() || !banner.isSelfProtection()) {
            return true;
        }
        return isPlayerPermitted(banner, player);
    }

    /**
     * Returns true only when the banner points at a region still owned by its fellowship, whether
     * or not the claim was released; every other case returns false and changes nothing.
     */
    public static boolean handleClaimBannerBroken(NationBannerEntity banner, UUID breakerPlayerId) {
        if (!ModList.get().isLoaded("mapmod")
                || banner.getClaimRegionId().isEmpty()
                || Mapmod.getRegionManager() == null
                || Mapmod.getTeamManager() == null) {
            return false;
        }
        final Region region = Mapmod.getRegionManager().getRegion(banner.getClaimRegionId());
        if (region == null || !Objects.equals(region.getOwnerTeamId(), banner.getFellowshipId())) {
            return false;
        }
        // The box covers the region's whole horizontal block area, with 1 added to each maximum so
        // the last block column falls inside. Its vertical bounds come from the level.
        final var aabb = new AABB(
                region.getMinBlockX(),
                banner.m_9236_().m_141937_(),
                region.getMinBlockZ(),
                region.getMaxBlockX() + 1.0,
                banner.m_9236_().m_151558_(),
                region.getMaxBlockZ() + 1.0);
        // The search looks for a different banner of the same fellowship that passes the same
        // checks used in findProtectingBanner's filter.
        final boolean another = !banner.m_9236_()
                .m_6443_(
                        NationBannerEntity.class,
                        aabb,
                        b -> b != banner
                                && b.m_6084_()
                                && b.isProtectingTerritory()
                                && Objects.equals(b.getFellowshipId(), banner.getFellowshipId()))
                .isEmpty();
        // With two banners in a region, breaking the first keeps the claim; breaking the second
        // clears the owner and banner texture, saves and syncs.
        if (!another) {
            final Team fellowship = Mapmod.getTeamManager().getTeam(banner.getFellowshipId());
            if (fellowship != null) {
                fellowship.removeOwnedRegion(region.getId());
            }
            region.setOwnerTeamId(null);
            region.setBannerTexture(null);
            Mapmod.getRegionManager().save();
            Mapmod.getTeamManager().save();
            // The sync is skipped when the level returns no server.
            if (banner.m_9236_().m_7654_() != null) {
                ServerNetworkHandler.syncAllToAll(banner.m_9236_().m_7654_());
            }
        }
        return true;
    }

    public static NationBannerEntity findProtectingBanner(Level level, BlockPos pos, ServerPlayer player) {
        return findProtectingBanner(level, pos, player, BannerPermission.FULL);
    }

    public static NationBannerEntity findProtectingBanner(
            Level level, BlockPos pos, ServerPlayer player, BannerPermission perm) {
        // The position's block box is grown by 64 on every side, then contains applies each
        // banner's own radius. For example, a radius-8 banner 10 blocks away is inside the search
        // box but fails contains.
        final AABB search = new AABB(pos).m_82400_(MAX_RANGE);
        final List<NationBannerEntity> banners = level.m_6443_(
                NationBannerEntity.class,
                search,
                b -> b.m_6084_() && b.isProtectingTerritory() && contains(b, pos));
        // Overlapping banners are checked in list order and the first one that refuses is
        // returned, so one refusal is enough to block the action. Null means no covering banner
        // refuses.
        for (NationBannerEntity b : banners) {
            if (!isPlayerPermitted(b, player, perm)) {
                return b;
            }
        }
        return null;
    }

    public static boolean isProtectedFromExplosion(Level level, BlockPos pos) {
        final AABB search = new AABB(pos).m_82400_(MAX_RANGE);
        // Every covering banner protects against explosions here, whatever its permissions.
        return !level.m_6443_(
                        NationBannerEntity.class,
                        search,
                        b -> b.m_6084_() && b.isProtectingTerritory() && contains(b, pos))
                .isEmpty();
    }

    public static void warnProtected(ServerPlayer player, NationBannerEntity banner) {
        final long now = player.m_9236_().m_46467_();
        final Long last = LAST_WARNING.get(player.m_20148_());
        // A warning repeats at most once every 20 counter steps per player. For example, after a
        // warning at 100, a call at 110 is ignored and one at 120 is shown.
        if (last != null && now - last < 20) {
            return;
        }
        LAST_WARNING.put(player.m_20148_(), now);
        // Past 256 entries, entries older than 200 steps are dropped. The current player's entry
        // was just written, so it always survives the prune.
        if (LAST_WARNING.size() > 256) {
            LAST_WARNING.values().removeIf(t -> now - t > 200);
        }
        final BannerInfo info = infoFor(banner);
        player.m_5661_(
                Component.m_237113_("Protected by the " + info.teamName() + " warband banner ("
                                + info.regionName() + ").")
                        .m_130940_(ChatFormatting.RED),
                true);
    }

    public static void clearPlayer(UUID id) {
        LAST_WARNING.remove(id);
    }

    public static void clearRuntimeState() {
        LAST_WARNING.clear();
    }

    private static boolean contains(NationBannerEntity banner, BlockPos pos) {
        // Uses an inclusive cube test on each axis, not a sphere. Radius 8 covers 17 blocks per
        // axis, and radius 0 covers only the banner's own block.
        final int r = banner.getProtectionRange();
        final BlockPos bannerPos = banner.m_20183_();
        return Math.abs(pos.m_123341_() - bannerPos.m_123341_()) <= r
                && Math.abs(pos.m_123342_() - bannerPos.m_123342_()) <= r
                && Math.abs(pos.m_123343_() - bannerPos.m_123343_()) <= r;
    }

    public static boolean isPlayerPermitted(NationBannerEntity banner, ServerPlayer player) {
        return isPlayerPermitted(banner, player, BannerPermission.FULL);
    }

    public static boolean isPlayerPermitted(
            NationBannerEntity banner, ServerPlayer player, BannerPermission perm) {
        // Three checks run in order and any one of them grants access at once: staff level, the
        // player's ability flag, and the banner's owner-removal check.
        if (isStaffProtectionBypass(player) || player.m_150110_().f_35937_ || banner.mayOwnerRemove(player)) {
            return true;
        }
        if (banner.isPlayerSpecificProtection()) {
            // Banner default permissions can grant any permission except FULL; FULL needs a
            // whitelist entry or membership.
            if (perm != BannerPermission.FULL && banner.hasDefaultPermission(perm)) {
                return true;
            }
            final String playerName = player.m_36316_().getName();
            final String playerTeam = playerTeamName(player);
            for (int i = 0; i < banner.getWhitelistLength(); i++) {
                final String name = banner.getWhitelistName(i);
                if (name == null || !banner.whitelistEntryAllows(i, perm)) {
                    continue;
                }
                // An entry longer than 2 characters that starts with "t/" in any case names a
                // fellowship. The rest is trimmed and compared without case, so "T/ Legion "
                // matches fellowship "legion". Other entries are compared without case to the
                // player's name.
                if (name.length() > 2 && name.regionMatches(true, 0, "t/", 0, 2)) {
                    if (playerTeam != null && playerTeam.equalsIgnoreCase(name.substring(2).trim())) {
                        return true;
                    }
                } else if (name.equalsIgnoreCase(playerName)) {
                    return true;
                }
            }
            // A player-specific banner with no matching entry refuses access, with no fallback to
            // fellowship membership.
            return false;
        }
        // For a banner that is not player-specific, only members of its fellowship pass. Without
        // MapMod nobody passes except the bypasses above.
        if (!ModList.get().isLoaded("mapmod")) {
            return false;
        }
        if (Mapmod.getFellowshipManager() == null || banner.getFellowshipId() == null) {
            return false;
        }
        final Fellowship fellowship = Mapmod.getFellowshipManager().getFellowship(banner.getFellowshipId());
        return fellowship != null && fellowship.isMember(player.m_20148_());
    }

    public static boolean isStaffProtectionBypass(ServerPlayer player) {
        return player.m_20310_(2);
    }

    private static String playerTeamName(ServerPlayer player) {
        if (!ModList.get().isLoaded("mapmod") || Mapmod.getFellowshipManager() == null) {
            return null;
        }
        final Fellowship fellowship = Mapmod.getFellowshipManager().getPlayerFellowship(player.m_20148_());
        return fellowship == null ? null : fellowship.getName();
    }

    public static BannerInfo infoFor(NationBannerEntity banner) {
        // Fallback values are the raw region id (or "Wilderness") and "Personal"; placed and
        // needed are always 1.
        String regionName = banner.getClaimRegionId().isEmpty() ? "Wilderness" : banner.getClaimRegionId();
        String teamName = "Personal";
        int placed = 1;
        int needed = 1;
        boolean claimed = banner.isClaimBanner();
        boolean active = banner.isProtectingTerritory();
        if (ModList.get().isLoaded("mapmod") && Mapmod.getFellowshipManager() != null
                && banner.getFellowshipId() != null) {
            final Fellowship fellowship = Mapmod.getFellowshipManager().getFellowship(banner.getFellowshipId());
            if (fellowship != null) {
                teamName = fellowship.getName();
            }
        }
        if (ModList.get().isLoaded("mapmod") && Mapmod.getRegionManager() != null) {
            // The stored region id is tried first. If it is empty or unknown, the region at the
            // banner's horizontal position is used for the display name.
            Region region = banner.getClaimRegionId().isEmpty()
                    ? null
                    : Mapmod.getRegionManager().getRegion(banner.getClaimRegionId());
            if (region == null) {
                region = Mapmod.getRegionManager().getRegionAt(banner.m_20183_().m_123341_(), banner.m_20183_().m_123343_());
            }
            if (region != null) {
                regionName = region.getDisplayName();
                claimed = banner.isClaimBanner();
            }
        }
        final int range = banner.getProtectionRange();
        return new BannerInfo(
                regionName,
                teamName,
                placed,
                needed,
                range,
                claimed,
                active,
                banner.isPlayerSpecificProtection(),
                banner.isSelfProtection(),
                banner.getAlignmentProtection());
    }

    /**
     * timerActive is filled from isProtectingTerritory, and alignment from the banner's alignment
     * protection.
     */
    public record BannerInfo(
            String regionName,
            String teamName,
            int placed,
            int needed,
            int range,
            boolean claimed,
            boolean timerActive,
            boolean playerSpecific,
            boolean selfProtection,
            float alignment) {}

    /**
     * A decorative result is a success with completed false, so styledMessage shows it in yellow;
     * failures are red and completed successes are green.
     */
    public record ClaimResult(boolean success, boolean decorative, boolean completed, String message) {
        static ClaimResult success(String message, boolean completed) {
            return new ClaimResult(true, false, completed, message);
        }

        static ClaimResult fail(String message) {
            return new ClaimResult(false, false, false, message);
        }

        static ClaimResult decorative(String message) {
            return new ClaimResult(true, true, false, message);
        }

        public Component styledMessage() {
            return Component.m_237113_(message)
                    .m_130940_(success ? (completed ? ChatFormatting.GREEN : ChatFormatting.YELLOW) : ChatFormatting.RED);
        }
    }
}
