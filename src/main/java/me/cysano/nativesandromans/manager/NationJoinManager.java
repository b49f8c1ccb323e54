/*
 * Pledges a player to a nation exactly once. join() rejects repeat pledges and records the
 * canonical nation id. It then adds reputation, takes a charter, updates career markers, grants a
 * one-time kit, sets the LuckPerms parent, optionally joins a MapMod fellowship, and moves the
 * player. Placement in travelToNation() tries a configured spawn for each affiliated nation first.
 * Failing that, it uses the centre of the nation's mapped regions, searched outward for dry ground
 * by findSafeSurface(). All durable state lives in the saved-data classes, keyed by player UUID.
 */
package me.cysano.nativesandromans.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.integration.LuckPermsBridge;
import me.cysano.nativesandromans.integration.MapModBridge;
import me.cysano.nativesandromans.item.NationCharterItem;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.ModList;

/**
 * Binds a player to a nation: joins its LuckPerms group, records the choice,
 * grants an initial reputation bump, and teleports them into the nation's land.
 */
public final class NationJoinManager {

    /** Starting reputation on join. */
    public static final int FOUNDING_REPUTATION = 20;

    /** MapMod fellowship colors for the two cultural blocs. */
    public static final int FELLOWSHIP_COLOR_ROMAN = 0xB03030;
    public static final int FELLOWSHIP_COLOR_NATIVE = 0x3E8948;

    private NationJoinManager() {
    }

    /**
     * Join {@code nationId}. No-op (with a short chat denial) if the player
     * has already chosen a nation. Otherwise: stamps {@link PlayerNationSavedData},
     * awards {@link #FOUNDING_REPUTATION}, consumes a charter, grants the pledge kit,
     * parents LuckPerms, moves the player to the nation's spawn or regions,
     * and broadcasts the choice server-wide.
     */
    public static void join(ServerPlayer player, String nationId) {
        MinecraftServer server = player.m_20194_();
        // A player with no server can't reach any saved data, so the join is dropped silently.
        if (server == null) return;
        // Aliases are folded to the canonical id here, and every later store and message uses that
        // id.
        nationId = NationAffiliations.canonicalId(nationId);
        Nation nation = NationRegistry.get(nationId);
        if (nation == null) return;

        PlayerNationSavedData choices = PlayerNationSavedData.get(server);
        // This is the only guard against a second pledge; a rejected player just gets the codex
        // resent.
        if (choices.hasChosen(player.m_20148_())) {
            player.m_5661_(
                    Component.m_237113_("You have already pledged to a nation. Staff can reset your pledge.")
                            .m_130940_(ChatFormatting.RED),
                    false);
            NpcNetworking.sendNationCodex(player, false);
            return;
        }

        // The choice is written before any reward is handed out, so a repeated call stops at the
        // guard above instead of granting reputation twice.
        choices.setNation(player.m_20148_(), nationId);
        ReputationSavedData reputation = ReputationSavedData.get(server);
        reputation.addReputation(player.m_20148_(), nationId, FOUNDING_REPUTATION);
        // If the player holds no charter, nothing is removed and the join still goes on.
        consumeCharter(player);

        CareerManager.mark(player, CareerSavedData.PLEDGED);
        CareerManager.ensureGuides(player);

        // The result is ignored; the saved flag inside prevents a duplicate kit even when join
        // runs again after a staff reset.
        grantPledgeKitOnce(player, nationId);

        LuckPermsBridge.assignNationParent(player, nationId);

        // With MapMod loaded, the player joins the fellowship matching their
        // nation's culture bloc.
        String fellowshipName = null;
        boolean teleported = false;
        // The fellowship is chosen only by culture bloc: Roman nations get one colour and every
        // other group the native colour. fellowshipName stays null without MapMod, or when the
        // bridge returns null.
        if (ModList.get().isLoaded("mapmod")) {
            int color = nation.getCultureGroup() == CultureGroup.ROMAN
                    ? FELLOWSHIP_COLOR_ROMAN : FELLOWSHIP_COLOR_NATIVE;
            String displayName = NationAffiliations.displayName(nationId);
            fellowshipName = MapModBridge.joinNationFellowship(player, displayName, color);
        }
        // Teleporting happens after the fellowship join, and the fellowship sync is sent only
        // after the move.
        teleported = travelToNation(player, nationId);
        if (fellowshipName != null) {
            MapModBridge.syncFellowshipToPlayer(player);
        }

        player.m_6330_(SoundEvents.f_12355_.m_203334_(), SoundSource.PLAYERS, 0.6F, 1.2F);
        player.m_5661_(
                Component.m_237113_("You have pledged yourself to " + NationAffiliations.displayName(nationId) + "!")
                        .m_130940_(ChatFormatting.GOLD),
                false);
        player.m_5661_(
                Component.m_237113_("Your pledge earned +" + FOUNDING_REPUTATION
                        + " " + NationAffiliations.displayName(nationId) + " reputation.")
                        .m_130940_(ChatFormatting.GREEN),
                false);
        if (fellowshipName != null) {
            player.m_5661_(
                    Component.m_237113_("You now stand with the warband of " + fellowshipName + ".")
                            .m_130940_(ChatFormatting.YELLOW),
                    false);
        }
        // This is shown when no configured spawn, region or region centre was found.
        if (!teleported) {
            player.m_5661_(
                    Component.m_237113_(NationAffiliations.displayName(nationId)
                            + " holds no charted homeland yet, so you remain where you are.")
                            .m_130940_(ChatFormatting.GRAY),
                    false);
        }
        // Broadcast to every player on the server, not just the one who pledged.
        server.m_6846_().m_240416_(
                Component.m_237113_(player.m_7755_().getString()
                        + " has pledged allegiance to "
                        + NationAffiliations.displayName(nationId) + "!")
                        .m_130940_(ChatFormatting.GOLD),
                false);

        NpcNetworking.sendQuestSync(player, false);
        NpcNetworking.sendNationCodex(player, false);
    }

    /**
     * Grants a player's starting kit — one iron block and the banner of their
     * pledge — exactly once, tracked in {@link PlayerNationSavedData}. Items
     * that don't fit are dropped at the player's feet rather than lost.
     */
    public static boolean grantPledgeKitOnce(ServerPlayer player, String nationId) {
        // Returns false without granting when there is no server, the nation is unknown, it has no
        // banner item, or the kit was already given.
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        nationId = NationAffiliations.canonicalId(nationId);
        if (nationId == null || NationRegistry.get(nationId) == null) return false;

        ItemStack banner = ModItems.banner(nationId);
        // The banner is checked before the flag is set, so a nation with no banner doesn't use up
        // the player's one-time grant.
        if (banner.m_41619_()) return false;
        PlayerNationSavedData choices = PlayerNationSavedData.get(server);
        // The kit is given only when markPledgeKitGranted returns true; a false return means it
        // was granted earlier.
        if (!choices.markPledgeKitGranted(player.m_20148_())) return false;

        giveOrDrop(player, new ItemStack(Items.f_41913_));
        giveOrDrop(player, banner);

        player.m_213846_(Component.m_237113_("Founding supplies received: one iron block and the banner of "
                + NationAffiliations.displayName(nationId) + ".")
                .m_130940_(ChatFormatting.YELLOW));
        return true;
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return;
        // When the inventory insert reports failure, the stack is dropped at the player's
        // position.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static void consumeCharter(ServerPlayer player) {
        // Hands are checked in enum order, main hand before off hand, and the first charter found
        // loses one item.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof NationCharterItem) {
                held.m_41774_(1);
                return;
            }
        }
        // With no charter in hand, inventory slots are scanned in index order, and only the first
        // match is shrunk.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41720_() instanceof NationCharterItem) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * Returns the ids of the regions mapped to {@code nationId} or a nation
     * affiliated with it in the saved region table.
     */
    public static List<String> regionsOf(MinecraftServer server, String nationId) {
        List<String> out = new ArrayList<>();
        // Walks the whole region-to-nation table and keeps every region whose nation matches
        // directly or through affiliation; the order follows the map's iteration.
        for (Map.Entry<String, String> entry : NationSavedData.get(server).getAllMappings().entrySet()) {
            if (NationAffiliations.sameNation(entry.getValue(), nationId)) out.add(entry.getKey());
        }
        return out;
    }

    public static boolean travelToNation(ServerPlayer player, String nationId) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        // The first affiliated nation with a usable configured spawn wins, and region-based
        // placement is tried only if none works.
        for (String memberNationId : NationAffiliations.membersOf(nationId)) {
            if (teleportToConfiguredSpawn(player, memberNationId)) return true;
        }

        if (!ModList.get().isLoaded("mapmod")) return false;
        List<String> regions = regionsOf(server, nationId);
        if (regions.isEmpty()) return false;

        int[] center = MapModBridge.findNationRegionCenter(regions);
        // Without a centre there is nothing to aim at, so the player stays put.
        if (center == null) return false;

        ServerLevel overworld = server.m_129783_();
        BlockPos safe = findSafeSurface(overworld, regions, center[0], center[1]);
        // Adding 0.5 to x and z puts the player in the middle of the block column, keeping their
        // current facing.
        player.m_8999_(overworld, safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                player.m_146908_(), player.m_146909_());
        return true;
    }

    public static boolean teleportToConfiguredSpawn(ServerPlayer player, String nationId) {
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        NationSavedData.NationSpawn spawn = NationSavedData.get(server).getSpawn(nationId);
        if (spawn == null) return false;
        ResourceLocation dimensionKey = ResourceLocation.m_135820_(spawn.dimension());
        // An unparsable dimension string yields null, and the spawn is treated as missing.
        if (dimensionKey == null) return false;
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimensionKey);
        ServerLevel level = server.m_129880_(dimension);
        if (level == null) return false;
        // The target chunk is loaded first, with block coordinates shifted by 4 bits to chunk
        // coordinates; for example x=100 becomes chunk 6 and x=-1 becomes chunk -1.
        level.m_6325_(spawn.x() >> 4, spawn.z() >> 4);
        // The stored yaw replaces the player's facing, while pitch is kept.
        player.m_8999_(level, spawn.x() + 0.5D, spawn.y(), spawn.z() + 0.5D, spawn.yaw(), player.m_146909_());
        return true;
    }

    private static BlockPos findSafeSurface(ServerLevel level, List<String> regions, int centerX, int centerZ) {
        BlockPos firstSurface = null;
        // Searches up to seven rings at 16-block spacing, so at most 96 blocks out: one centre
        // point, then eight points per ring, 49 candidates in all.
        for (int radius = 0; radius <= 6; radius++) {
            int step = radius * 16;
            int[][] offsets = radius == 0
                    ? new int[][] {{0, 0}}
                    : new int[][] {{step, 0}, {-step, 0}, {0, step}, {0, -step}, {step, step}, {step, -step}, {-step, step}, {-step, -step}};
            for (int[] offset : offsets) {
                int x = centerX + offset[0];
                int z = centerZ + offset[1];
                // The centre is always tried, but ring points outside the nation's regions are
                // skipped.
                if (radius > 0 && !MapModBridge.isInsideRegions(regions, x, z)) continue;
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                // The first surface seen is remembered as a fallback even if it turns out to be
                // wet.
                if (firstSurface == null) firstSurface = surface;
                // A spot is accepted when its surface lies above the level's minimum height and
                // the block beneath has an empty fluid state, which rules out water and lava.
                if (surface.m_123342_() > level.m_141937_() && level.m_6425_(surface.m_7495_()).m_76178_()) {
                    return surface;
                }
            }
        }
        // If no candidate passes, the first surface found is used. If none was sampled at all, the
        // centre column is used at the level's reported height plus one.
        return firstSurface != null ? firstSurface : new BlockPos(centerX, level.m_5736_() + 1, centerZ);
    }
}
