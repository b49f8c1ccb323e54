/*
 * Server-side Forge event handlers that send lifecycle, tick, login, combat, block-edit and
 * explosion events to the mod's managers and saved data. The class has no fields, so all shared
 * state lives in those managers. Combat filtering is split: onLivingAttack and onLivingHurt cancel
 * damage using the shared predicates actualAttacker, protectsLocalNpcFromRecruit,
 * areProductionRaiders and warbandTruceProtects, and usually clear the attacking recruit's target
 * as well; onLivingChangeTarget applies the same rules to targeting. Block protection checks
 * outposts before banner claims, and classifyInteraction turns a right-clicked block into the
 * BannerPermission category tested against a claim. At startup, map banners and markers are
 * restored only when the mapmod mod is loaded; at shutdown, the managers' runtime state is
 * cleared.
 */
package me.cysano.nativesandromans.event;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.UUID;

import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.data.Team;
import me.cysano.mapmod.manager.TeamManager;
import me.cysano.mapmod.network.ServerNetworkHandler;
import me.cysano.nativesandromans.balance.UnifiedGearRecipes;
import me.cysano.nativesandromans.block.ConnectedGateBlock;
import me.cysano.nativesandromans.command.NpcCommands;
import me.cysano.nativesandromans.command.PlayerCommands;
import me.cysano.nativesandromans.command.ReligionCommands;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.save.CareerSavedData;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.effect.SpiritVisionEffect;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.integration.MapModBridge;
import me.cysano.nativesandromans.integration.MapModTeamSyncCompat;
import me.cysano.nativesandromans.item.NationCharterItem;
import me.cysano.nativesandromans.manager.AnimalHideDrops;
import me.cysano.nativesandromans.manager.BannerClaimManager;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.manager.BattleScenarioManager;
import me.cysano.nativesandromans.manager.CampaignManager;
import me.cysano.nativesandromans.manager.CareerManager;
import me.cysano.nativesandromans.manager.ClaimFlightManager;
import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.manager.HireManager;
import me.cysano.nativesandromans.manager.NationJoinManager;
import me.cysano.nativesandromans.manager.NpcSpawner;
import me.cysano.nativesandromans.manager.OutpostLootRewards;
import me.cysano.nativesandromans.manager.OutpostManager;
import me.cysano.nativesandromans.manager.PilumThrowerManager;
import me.cysano.nativesandromans.manager.QuestManager;
import me.cysano.nativesandromans.manager.RaidManager;
import me.cysano.nativesandromans.manager.RecruitOrderSounds;
import me.cysano.nativesandromans.manager.ReligionManager;
import me.cysano.nativesandromans.manager.RitualManager;
import me.cysano.nativesandromans.manager.SettlementManager;
import me.cysano.nativesandromans.manager.ShieldFatigueManager;
import me.cysano.nativesandromans.manager.TravellingMerchantManager;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.restriction.WeaponRestrictions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.CaveVinesBlock;
import net.minecraft.world.level.block.CaveVinesPlantBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EnchantmentTableBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FletchingTableBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered on the Forge event bus for mod id nativesandromans; every handler is static and is
 * invoked by the bus, never directly by other code here.
 */
@Mod.EventBusSubscriber(modid = "nativesandromans")
public class ServerEvents {

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only a LevelChunk in a ServerLevel is scanned; client levels and other chunk access
        // types return at once, so gates are ticked only on the server.
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
            LevelChunkSection section = sections[sectionIndex];
            // Sections in which the m_63002_ predicate finds no ConnectedGateBlock are skipped, so
            // the full 16x16x16 scan below runs only in sections that can hold a gate.
            if (!section.m_63002_(state -> state.m_60734_() instanceof ConnectedGateBlock)) continue;
            // baseX, baseY and baseZ are the block coordinates of the section's minimum corner,
            // derived from the section index and the chunk position; each local offset from 0 to
            // 15 is added to them to build the world position.
            int baseY = SectionPos.m_123223_(chunk.m_151568_(sectionIndex));
            int baseX = chunk.m_7697_().m_45604_(), baseZ = chunk.m_7697_().m_45605_();
            // Walks all 4096 cells of the section, because the predicate above only says a gate
            // exists somewhere in it, not where.
            for (int localY = 0; localY < 16; localY++)
                for (int localZ = 0; localZ < 16; localZ++)
                    for (int localX = 0; localX < 16; localX++) {
                        BlockState state = section.m_62982_(localX, localY, localZ);
                        if (state.m_60734_() instanceof ConnectedGateBlock gate) {
                            // Schedule one block tick for each gate in the loaded chunk
                            level.m_186460_(new BlockPos(baseX + localX, baseY + localY, baseZ + localZ), gate, 1);
                        }
                    }
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // All three command trees are registered on the same dispatcher each time the event fires.
        NpcCommands.register(event.getDispatcher());
        PlayerCommands.register(event.getDispatcher());
        ReligionCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each manager ticks once per server tick, always in
        // this fixed order.
        if (event.phase != TickEvent.Phase.END) return;
        NpcSpawner.tick(event.getServer());
        SettlementManager.tick(event.getServer());
        TravellingMerchantManager.tick(event.getServer());
        BattleScenarioManager.tick(event.getServer());
        FormationController.tick(event.getServer());
        RaidManager.tick(event.getServer());
        OutpostManager.tick(event.getServer());
        ReligionManager.tick(event.getServer());
        ClaimFlightManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        // Startup first repairs the mod's own state (scenario orphans, outpost recovery, loot
        // profile audit, gear recipes); these four steps run whether or not the map mod is
        // present.
        BattleScenarioManager.clearOrphans(server);
        OutpostManager.recoverOnServerStart(server);
        OutpostLootRewards.auditAutomaticProfiles();
        UnifiedGearRecipes.replaceLoaded(server);
        // Everything below needs the mapmod mod; without it the method returns here and no map
        // banners or markers are restored.
        if (!ModList.get().isLoaded("mapmod")) return;
        MapModTeamSyncCompat.verifyInjectionTarget();
        // Each saved region-to-nation mapping is pushed again as a region banner on the map.
        NationSavedData.get(server).getAllMappings().forEach((region, nation) -> MapModBridge.setRegionBanner(server, region, nation));
        // One marker is restored per saved outpost, from its id, its marker name and its min and
        // max X and Z bounds.
        OutpostSavedData.get(server).getOutposts().forEach(outpost -> MapModBridge.restoreOutpostMarker(
                server, outpost.id, OutpostManager.markerName(outpost), outpost.minX, outpost.minZ, outpost.maxX, outpost.maxZ));
        // The full syncs run last, so connected clients receive the banners and markers restored
        // just above.
        ServerNetworkHandler.syncAllToAll(server);
        ServerNetworkHandler.syncMarkersToAll();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // OutpostManager and RaidManager get the server for their shutdown; the remaining calls
        // clear static runtime state so it does not carry into a later server start in the same
        // process.
        OutpostManager.shutdown(event.getServer());
        RaidManager.shutdown(event.getServer()); BattleScenarioManager.shutdown();
        TravellingMerchantManager.shutdown(); FormationController.clearRuntimeState();
        BannerClaimManager.clearRuntimeState(); RecruitOrderSounds.clearRuntimeState();
        NpcSpawner.shutdown();
        NpcCommands.clearRuntimeState(); ReligionManager.clearRuntimeState();
        ClaimFlightManager.clearRuntimeState();
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The UUID is read before the ServerPlayer check, so the three per-id cleanups at the end
        // run even when the entity is not a ServerPlayer.
        UUID id = event.getEntity().m_20148_();
        if (event.getEntity() instanceof ServerPlayer player) {
            BattleScenarioManager.stop(player, false);
            ClaimFlightManager.onLogout(player);
        }
        NpcCommands.clearOutpostSelection(id);
        BannerClaimManager.clearPlayer(id);
        RecruitOrderSounds.clearPlayer(id);
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Bandits and battle scenario units drop nothing
        if (event.getEntity().m_19880_().contains(RaidManager.TAG_BANDIT) || event.getEntity().m_19880_().contains(BattleScenarioManager.TAG_UNIT)) {
            // Cancelling the event removes every drop for these entities, so AnimalHideDrops never
            // sees them.
            event.setCanceled(true);
            return;
        }
        // Every other death goes to AnimalHideDrops, which receives the event itself and can add
        // to its drop list.
        AnimalHideDrops.addDrops(event);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Bandit recruits, and scenario recruits further down, have their inventory emptied with
        // m_6211_ on death; this works alongside the drop cancellation in onLivingDrops.
        if (event.getEntity() instanceof AbstractRecruitEntity recruit
                && recruit.m_19880_().contains(RaidManager.TAG_BANDIT))
            recruit.getInventory().m_6211_();
        // Bandits leave the raider team whether or not they are recruits.
        if (event.getEntity().m_19880_().contains(RaidManager.TAG_BANDIT)) RaidManager.removeFromRaiderTeam(event.getEntity());
        if (event.getEntity() instanceof AbstractRecruitEntity recruit
                && recruit.m_19880_().contains(BattleScenarioManager.TAG_UNIT))
            recruit.getInventory().m_6211_();
        if (event.getEntity() instanceof NpcEntity npc) NpcSpawner.onNpcDeath(npc);
        // Unlike the hurt and attack handlers, credit starts from the source's m_7639_ entity
        // rather than actualAttacker.
        Entity attacker = event.getSource().m_7639_();
        ServerPlayer player = attacker instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        // Kills by hired NPCs and owned recruits are credited to their owner
        if (player == null && attacker instanceof NpcEntity npc && npc.isHired()
                && npc.getHiringPlayer() instanceof ServerPlayer serverPlayer) player = serverPlayer;
        if (player == null && attacker instanceof AbstractRecruitEntity recruit
                && recruit.getIsOwned() && recruit.getOwner() instanceof ServerPlayer serverPlayer)
            player = serverPlayer;
        // Tell the owner when a hired NPC dies
        if (event.getEntity() instanceof NpcEntity npc && npc.isHired()
                && npc.getHiringPlayer() instanceof ServerPlayer serverPlayer)
            serverPlayer.m_5661_(net.minecraft.network.chat.Component.m_237113_(npc.m_5446_().getString() + " has fallen in battle."),
                    false);
        // The death notice to a hiring player has already been sent above; deaths with no player,
        // hiring player or recruit owner behind them stop here. For example, a mob killed by a
        // player's owned recruit is credited to that owner.
        if (player == null) return;
        // The ritual offering and quest kill are recorded before the quest sync, so the sync
        // carries the new kill.
        RitualManager.offerDeath(player.m_284548_(), event.getEntity(), player);
        QuestManager.recordKill(player, event.getEntity());
        NpcNetworking.sendQuestSync(player, false);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Projectile damage is resolved to the shooter, so the forbidden-item check reads the held
        // item (m_21205_) of the entity behind the arrow, not the arrow itself.
        Entity attacker = actualAttacker(event.getSource());
        if (attacker instanceof LivingEntity living) {
            // A forbidden held item cancels the hit before any other rule is checked; each later
            // check returns on its first match.
            if (WeaponRestrictions.isForbidden(living.m_21205_())) { event.setCanceled(true); return; }
        }
        // Recruits may not hurt protected local NPCs
        if (protectsLocalNpcFromRecruit(attacker, event.getEntity())) {
            event.setCanceled(true);
            // The attacking recruit's target is set to null so it drops the entity it was just
            // stopped from hurting.
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
            return;
        }
        // Same or allied map teams are spared when their truce settings forbid the damage
        if (warbandTruceProtects(attacker, event.getEntity())) {
            event.setCanceled(true);
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
            return;
        }
        // Scenario units may only damage their enemies
        if (attacker instanceof AbstractRecruitEntity recruit && BattleScenarioManager.isScenarioEntity(recruit)
                && !BattleScenarioManager.areEnemies(recruit, event.getEntity())) {
            event.setCanceled(true); recruit.m_6710_(null); return;
        }
        // A separate friendliness check on the pair; unlike the check above, it does not require
        // the attacker to be a recruit before the event is cancelled.
        if (BattleScenarioManager.areFriendlyScenarioUnits(attacker, event.getEntity())) { event.setCanceled(true);
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null); return; }
        // Bandits never damage each other
        if (areProductionRaiders(attacker, event.getEntity())) {
            event.setCanceled(true);
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
            // Both sides lose their target here, unlike the other cases, because either bandit may
            // be targeting the other.
            if (event.getEntity() instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
            return;
        }
        // When the source carries damage-type tag f_268524_ and the attacker is a recruit or
        // NpcEntity, the target's f_19802_ field is set to 0; damage from other attackers leaves
        // it unchanged.
        if (event.getSource().m_269533_(DamageTypeTags.f_268524_)
                && (attacker instanceof AbstractRecruitEntity || attacker instanceof NpcEntity))
            event.getEntity().f_19802_ = 0;
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // This handler applies the forbidden-weapon, local-NPC and bandit rules of onLivingHurt,
        // plus the outpost check for players; the truce and scenario rules exist only in
        // onLivingHurt. Branches are exclusive, so the first match wins.
        Entity attacker = actualAttacker(event.getSource());
        if (attacker instanceof LivingEntity living && WeaponRestrictions.isForbidden(living.m_21205_())) event.setCanceled(true);
        else if (attacker instanceof ServerPlayer player && OutpostManager.blockCheeseDamage(player, event.getEntity()))
            event.setCanceled(true);
        else if (protectsLocalNpcFromRecruit(attacker, event.getEntity())) {
            event.setCanceled(true);
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
        } else if (areProductionRaiders(attacker, event.getEntity())) {
            event.setCanceled(true);
            if (attacker instanceof AbstractRecruitEntity recruit) recruit.m_6710_(null);
        }
    }

    /**
     * Resolves who is behind damage: a projectile's owner (m_19749_) when it has one, otherwise
     * the source's m_7639_ entity, otherwise the direct entity. For example, a recruit's arrow
     * resolves to the recruit, and an ownerless projectile with no causing entity resolves to the
     * projectile itself.
     */
    private static Entity actualAttacker(DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct instanceof Projectile projectile && projectile.m_19749_() != null) return projectile.m_19749_();
        Entity attacker = source.m_7639_();
        return attacker != null ? attacker : direct;
    }

    /**
     * True only when both entities are non-null and both carry the bandit tag; a null attacker,
     * such as for damage with no entity, gives false.
     */
    private static boolean areProductionRaiders(Entity first, Entity second) {
        return first != null && second != null && first.m_19880_().contains(RaidManager.TAG_BANDIT) && second.m_19880_().contains(RaidManager.TAG_BANDIT);
    }

    /**
     * Covers only a recruit attacking an NpcEntity; whether that NPC is protected is decided
     * entirely by HireManager.protectsNeutralLocalNpc.
     */
    private static boolean protectsLocalNpcFromRecruit(Entity attacker, Entity target) {
        return attacker instanceof AbstractRecruitEntity recruit
                && target instanceof NpcEntity npc && HireManager.protectsNeutralLocalNpc(recruit, npc);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Only recruits in server-side levels are processed; every other living entity returns at
        // once.
        if (!(event.getEntity() instanceof AbstractRecruitEntity recruit) || recruit.m_9236_().f_46443_) return;
        // Drop targets on protected local NPCs
        if (recruit.m_5448_() instanceof NpcEntity npc && HireManager.protectsNeutralLocalNpc(recruit, npc))
            recruit.m_6710_(null);
        // Pilum throwing and cavalry speed upkeep run on every tick for every server-side recruit,
        // after any protected target has been dropped.
        PilumThrowerManager.tick(recruit); HireManager.maintainCavalrySpeed(recruit);
    }

    /**
     * The blocked hit itself is never changed here; only fatigue is recorded, and only for
     * server-side recruits.
     */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        // Shield fatigue applies to recruits only
        if (event.getEntity() instanceof AbstractRecruitEntity recruit && !recruit.m_9236_().f_46443_)
            ShieldFatigueManager.onBlockedHit(recruit);
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ClaimFlightManager.onLogin(player);
        CareerManager.ensureQuestBook(player);
        // Whether the saved nation choice exists decides which of the two blocks below runs; both
        // lookups read the saved data of the player's server.
        boolean hasNation = PlayerNationSavedData.get(player.m_20194_()).hasChosen(player.m_20148_());
        // Players without a nation get a charter if they do not carry one
        if (!hasNation && !hasCharter(player)) {
            ItemStack charter = new ItemStack(ModItems.NATION_CHARTER.get());
            // When the inventory call m_36054_ returns false, the charter goes to m_36176_
            // instead, so the player still receives it.
            if (!player.m_150109_().m_36054_(charter)) player.m_36176_(charter, false);
        }
        // This runs on every login, so marking PLEDGED, ensuring guides and granting the pledge
        // kit must all tolerate repeat calls.
        if (hasNation) {
            String chosenNation = PlayerNationSavedData.get(player.m_20194_()).getNation(player.m_20148_());
            CareerManager.mark(player, CareerSavedData.PLEDGED); CareerManager.ensureGuides(player);
            NationJoinManager.grantPledgeKitOnce(player, chosenNation);
        }
        // Command groups are repaired before the client syncs, and quest, commander voice and line
        // rank state are sent on every login.
        HireManager.repairCommandGroups(player);
        NpcNetworking.sendQuestSync(player, false);
        NpcNetworking.sendCommanderVoice(player, CommanderVoice.get(player));
        NpcNetworking.sendLineRanks(player, FormationPreferences.getLineRanks(player));
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clone supplies the old and new player entities when one replaces the other; flight state
        // is copied across and the quest book is checked again for the new entity.
        if (!(event.getOriginal() instanceof ServerPlayer oldPlayer)
                || !(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        ClaimFlightManager.copyOnClone(oldPlayer, newPlayer);
        CareerManager.ensureQuestBook(newPlayer);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, and only for server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        // Armour is checked when f_19797_ is 0, 10, 20 and so on; the quest and vision block below
        // runs at 0, 20, 40, so every second armour check coincides with it.
        if (player.f_19797_ % 10 == 0) unequipRestrictedArmor(player);
        // Raid and campaign start attempts are made on every tick for every server player; any
        // rate limiting is left to those managers.
        RaidManager.tryRandomForestRaid(player);
        CampaignManager.tryStartBaseCampaign(player);
        if (player.f_19797_ % 20 == 0) {
            // A quest tick that reports a change forces a sync; sendQuestSyncIfChanged then runs
            // regardless of that result.
            if (QuestManager.tickPlayer(player)) NpcNetworking.sendQuestSync(player, false);
            NpcNetworking.sendQuestSyncIfChanged(player);
            SpiritVisionEffect.stageJourney(player);
        }
    }

    /**
     * Only the four armour slots are checked. Each forbidden piece is copied before its slot is
     * set to ItemStack.f_41583_, so the item itself survives, then goes to the inventory or is
     * dropped via m_36176_. One message is sent per removed piece, so a forbidden helmet and
     * chestplate send two.
     */
    private static void unequipRestrictedArmor(ServerPlayer player) {
        for (net.minecraft.world.entity.EquipmentSlot slot : new net.minecraft.world.entity.EquipmentSlot[]{
                net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.entity.EquipmentSlot.CHEST,
                net.minecraft.world.entity.EquipmentSlot.LEGS, net.minecraft.world.entity.EquipmentSlot.FEET}) {
            ItemStack equipped = player.m_6844_(slot);
            if (!WeaponRestrictions.isForbidden(equipped)) continue;
            ItemStack returned = equipped.m_41777_();
            player.m_8061_(slot, ItemStack.f_41583_);
            if (!player.m_150109_().m_36054_(returned)) player.m_36176_(returned, false);
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                    "That equipment is disabled for this server's historical balance.")
                    .m_130940_(net.minecraft.ChatFormatting.RED), true);
        }
    }

    @SubscribeEvent
    public static void onRestrictedItemUse(PlayerInteractEvent.RightClickItem event) {
        // Use of a forbidden item is cancelled with FAIL on both sides; only the server sends the
        // message, so the player sees it once.
        if (!WeaponRestrictions.isForbidden(event.getItemStack())) return;
        event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL);
        if (!event.getLevel().m_5776_()) event.getEntity().m_5661_(net.minecraft.network.chat.Component.m_237113_(
                "That equipment is disabled for this server's historical balance.")
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
    }

    @SubscribeEvent
    public static void onRestrictedItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!WeaponRestrictions.isForbidden(event.getCrafting())) return;
        // The crafted stack's count is set to zero, so the result is emptied rather than the craft
        // being cancelled.
        event.getCrafting().m_41764_(0);
        if (event.getEntity() instanceof ServerPlayer player) player.m_5661_(
                net.minecraft.network.chat.Component.m_237113_(
                        "That equipment has been removed from the release crafting rules.")
                .m_130940_(net.minecraft.ChatFormatting.RED), true);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Arrows entering a server level whose owner is a scenario recruit are tagged as scenario
        // projectiles, tied to that recruit.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof AbstractArrow arrow
                && arrow.m_19749_() instanceof AbstractRecruitEntity recruit
                && recruit.m_19880_().contains(BattleScenarioManager.TAG_UNIT)) {
            BattleScenarioManager.tagScenarioProjectile(arrow, recruit);
        }
        // This runs whenever a recruit joins a level, so the scutum restore and the armour swap
        // run again on later joins; the swap cannot repeat, because the replaced item no longer
        // matches these ids.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof AbstractRecruitEntity recruit) {
            HireManager.restoreInfantryScutum(recruit);
            // Swap Antique Legacy lamellar and chainmail chest armour for the Magistu Armory equivalents
            ItemStack chest = recruit.m_6844_(EquipmentSlot.CHEST);
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(chest.m_41720_());
            if (itemId != null && (itemId.toString().equals("antiquelegacy:bronze_lamellar_rows")
                    || itemId.toString().equals("antiquelegacy:iron_lamellar_rows")
                    || itemId.toString().equals("antiquelegacy:iron_chainmail"))) {
                // iron_chainmail maps to chainmail_chestplate, and both lamellar row items map to
                // lamellar_chestplate.
                String replacement = itemId.toString().equals("antiquelegacy:iron_chainmail")
                        ? "chainmail_chestplate" : "lamellar_chestplate";
                Item armor = ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", replacement));
                // The swap happens only when the replacement id resolves to an item other than
                // null or Items.f_41852_; otherwise the original chest piece is kept.
                if (armor != null && armor != Items.f_41852_) recruit.m_8061_(EquipmentSlot.CHEST, new ItemStack(armor));
            }
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The outpost decision comes first; DENY cancels the break and returns before banner
        // claims are checked.
        if (!event.getLevel().m_5776_() && event.getPlayer() instanceof ServerPlayer player) {
            OutpostManager.BlockDecision decision = OutpostManager.blockBreakDecision(player, event.getPos());
            if (decision == OutpostManager.BlockDecision.DENY) {
                event.setCanceled(true);
                player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "Outpost blocks are protected. Right-click the central banner to challenge the camp.")
                        .m_130940_(net.minecraft.ChatFormatting.RED), true);
                return;
            }
            // For any other outpost decision, a banner that protects this position against this
            // player cancels the break and sends its warning.
            NationBannerEntity banner = BannerClaimManager.findProtectingBanner(player.m_9236_(), event.getPos(), player);
            if (banner != null) { event.setCanceled(true); BannerClaimManager.warnProtected(player, banner); }
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof ServerPlayer player) {
            // Outposts are checked first, then banner claims; each failing check cancels the
            // placement and returns.
            if (!OutpostManager.canPlace(player, event.getPos())) {
                event.setCanceled(true); player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "You cannot build inside an outpost.").m_130940_(net.minecraft.ChatFormatting.RED), true); return; }
            NationBannerEntity banner = BannerClaimManager.findProtectingBanner(player.m_9236_(), event.getPos(), player);
            if (banner != null) { event.setCanceled(true); BannerClaimManager.warnProtected(player, banner); return; }
            // The placement itself succeeds; a vanilla banner placed on a resource block only
            // triggers a yellow hint, because claims come from the nation banner entity.
            if (event.getPlacedBlock().m_60734_() instanceof AbstractBannerBlock
                    && BannerClaimManager.isResourceBlock(player.m_9236_().m_8055_(event.getPos().m_7495_())))
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                        "Vanilla banners cannot claim territory. Buy your nation's banner from any trader, then place it on top of the resource block.")
                        .m_130940_(net.minecraft.ChatFormatting.YELLOW));
        }
    }

    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        // A forbidden held item blocks every block right-click, on both sides, before the
        // server-only outpost and banner checks.
        if (WeaponRestrictions.isForbidden(event.getItemStack())) {
            event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); return;
        }
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof ServerPlayer player) {
            // Right-clicking an outpost banner starts the challenge
            if (OutpostManager.tryStartAtBanner(player, event.getPos())) {
                // A challenge that starts consumes the click with SUCCESS, so no block use
                // follows.
                event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS); return; }
            if (!OutpostManager.canInteract(player, event.getPos())) {
                event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL); return; }
            // The kind of interaction is passed to findProtectingBanner, so whether a claim blocks
            // the click can depend on the block type and on what is held.
            BannerPermission perm = classifyInteraction(player, event.getLevel(), event.getPos(), event.getItemStack());
            NationBannerEntity banner = BannerClaimManager.findProtectingBanner(player.m_9236_(), event.getPos(), player, perm);
            if (banner != null) { event.setCanceled(true); event.setCancellationResult(InteractionResult.FAIL);
                BannerClaimManager.warnProtected(player, banner); }
        }
    }

    /**
     * Maps a right-click to one permission category, and the first match wins. A non-empty hand
     * while m_6144_ is true always gives FULL. After that come doors and gates, work tables, beds,
     * switches, food blocks, furnaces, hoppers and ender chests, then any other block entity that
     * is a Container, and FULL for everything else. For example, a hopper gives
     * PERSONAL_CONTAINERS because that test runs before the Container test, while a chest gives
     * CONTAINERS.
     */
    private static BannerPermission classifyInteraction(ServerPlayer player, LevelAccessor level, BlockPos pos, ItemStack held) {
        if (player.m_6144_() && !held.m_41619_()) return BannerPermission.FULL;
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();
        if (block instanceof DoorBlock || block instanceof TrapDoorBlock || block instanceof FenceGateBlock
                || block instanceof ConnectedGateBlock) return BannerPermission.DOORS;
        if (block instanceof CraftingTableBlock || block instanceof SmithingTableBlock
                || block instanceof AnvilBlock
                || block instanceof GrindstoneBlock || block instanceof StonecutterBlock
                || block instanceof CartographyTableBlock || block instanceof LoomBlock
                || block instanceof FletchingTableBlock || block instanceof EnchantmentTableBlock)
            return BannerPermission.TABLES;
        if (block instanceof BedBlock) return BannerPermission.BEDS;
        if (block instanceof LeverBlock || block instanceof ButtonBlock || block instanceof BasePressurePlateBlock)
            return BannerPermission.SWITCHES;
        if (block instanceof CropBlock || block instanceof SweetBerryBushBlock || block instanceof CakeBlock
                || block instanceof CaveVinesBlock || block instanceof CaveVinesPlantBlock)
            return BannerPermission.FOOD;
        if (block instanceof AbstractFurnaceBlock || block instanceof HopperBlock
                || block instanceof EnderChestBlock) return BannerPermission.PERSONAL_CONTAINERS;
        if (level.m_7702_(pos) instanceof Container) return BannerPermission.CONTAINERS;
        return BannerPermission.FULL;
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Nothing is done on the client; the server result is what changes the world.
        if (event.getLevel().m_5776_()) return;
        // Removing positions from the affected list spares those blocks while the explosion still
        // happens; the affected entities are not touched here.
        event.getAffectedBlocks().removeIf(pos -> OutpostManager.shouldProtectFromExplosion(event.getLevel(), pos)
                || BannerClaimManager.isProtectedFromExplosion(event.getLevel(), pos));
    }

    /**
     * Checks every slot from 0 to m_6643_ minus 1 for any NationCharterItem; empty slots fail the
     * test, so an empty inventory gives false.
     */
    private static boolean hasCharter(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_41720_() instanceof NationCharterItem) return true;
        return false;
    }

    /**
     * Returns the player behind an entity: the player itself, a hired NPC's hiring player, or an
     * owned recruit's owner, and null when none of these is a ServerPlayer.
     */
    private static ServerPlayer fellowshipPrincipal(Entity entity) {
        if (entity instanceof ServerPlayer player) return player;
        if (entity instanceof NpcEntity npc && npc.isHired()
                && npc.getHiringPlayer() instanceof ServerPlayer player) return player;
        if (entity instanceof AbstractRecruitEntity recruit && recruit.getIsOwned()
                && recruit.getOwner() instanceof ServerPlayer player) return player;
        return null;
    }

    private static boolean warbandTruceProtects(Entity attacker, Entity target) {
        ServerPlayer attackingPlayer = fellowshipPrincipal(attacker); ServerPlayer targetPlayer = fellowshipPrincipal(target);
        // No protection applies when either side has no player behind it, when both resolve to the
        // same player, or when the map mod or its team manager is missing; in those cases
        // onLivingHurt goes on to its later checks.
        if (attackingPlayer == null || targetPlayer == null
                || attackingPlayer.m_20148_().equals(targetPlayer.m_20148_())
                || !ModList.get().isLoaded("mapmod") || Mapmod.getTeamManager() == null) return false;
        TeamManager tm = Mapmod.getTeamManager();
        Team attackTeam = tm.getPlayerTeam(attackingPlayer.m_20148_()), targetTeam = tm.getPlayerTeam(targetPlayer.m_20148_());
        if (attackTeam == null || targetTeam == null) return false;
        // Hired-unit rules apply when either side is any recruit or NpcEntity; two players
        // fighting directly use the PvP flags instead.
        boolean involvesHiredUnit = attacker instanceof AbstractRecruitEntity || target instanceof AbstractRecruitEntity
                || attacker instanceof NpcEntity || target instanceof NpcEntity;
        boolean sameTeam = attackTeam.getId().equals(targetTeam.getId());
        // Alliance must be declared in both directions; an ally entry on one side only gives no
        // protection.
        boolean mutualAlliance = !sameTeam &&
                attackTeam.isAlly(targetTeam.getId()) && targetTeam.isAlly(attackTeam.getId());
        // On the same team, that team's single flag decides. On different teams, protection needs
        // a mutual alliance and the flag set on both teams. For example, allied teams where only
        // one prevents PvP still let their players hurt each other.
        if (sameTeam) return involvesHiredUnit ? attackTeam.getPreventHiredFriendlyFire() : attackTeam.getPreventPvp();
        return mutualAlliance && (involvesHiredUnit
                ? attackTeam.getPreventHiredFriendlyFire() && targetTeam.getPreventHiredFriendlyFire()
                : attackTeam.getPreventPvp() && targetTeam.getPreventPvp());
    }

    // Blocks targeting of protected local NPCs, of fellow bandits, and across a team truce.
    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Targeting is handled only on the server, and a change to no target is always allowed.
        if (event.getEntity().m_9236_().m_5776_()) return;
        LivingEntity target = event.getNewTarget();
        if (target == null) return;
        // The local-NPC and bandit cases let the event go on but set the new target to null; the
        // truce case cancels the change instead, so the current target is kept.
        if (event.getEntity() instanceof AbstractRecruitEntity recruit && target instanceof NpcEntity npc
                && HireManager.protectsNeutralLocalNpc(recruit, npc)) event.setNewTarget(null);
        else if (areProductionRaiders(event.getEntity(), target)) event.setNewTarget(null);
        else if (warbandTruceProtects(event.getEntity(), target)) event.setCanceled(true);
    }
}
