/*
 * Registers the staff-only /npc command tree with Brigadier and runs each branch through a static
 * handler that checks its arguments, edits saved world data or calls a manager, and replies to the
 * command source. Most handlers return 1 on success and 0 on failure; a few list commands return a
 * count instead. Outpost setup is the one multi-step flow. pos1 and pos2 build a per-player
 * Selection held in OUTPOST_SELECTIONS, create consumes it, and banner and reward edits then need
 * the outpost in READY state. The nation, settlement, raid, campaign, battle and formation
 * branches are thin wrappers around their managers and saved data.
 */
package me.cysano.nativesandromans.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.GameplayConfig;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.OutpostSavedData;
import me.cysano.nativesandromans.data.save.PlayerNationSavedData;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.data.save.SettlementSavedData;
import me.cysano.nativesandromans.integration.MapModBridge;
import me.cysano.nativesandromans.manager.CampaignManager;
import me.cysano.nativesandromans.manager.GeneratedOutpostBuilder;
import me.cysano.nativesandromans.manager.NationJoinManager;
import me.cysano.nativesandromans.manager.NationLinkManager;
import me.cysano.nativesandromans.manager.NpcSpawner;
import me.cysano.nativesandromans.manager.OutpostLootRewards;
import me.cysano.nativesandromans.manager.OutpostManager;
import me.cysano.nativesandromans.manager.RaidManager;
import me.cysano.nativesandromans.manager.SettlementManager;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;

/**
 * Holds no instance state: every member is static, and the only mutable field is the in-memory
 * selection map shared by the outpost handlers.
 */
public class NpcCommands {

    /**
     * Each player's unfinished outpost corner selection, keyed by player UUID. It is kept only in
     * memory and belongs to no saved data. An entry is replaced on each pos1/pos2, removed by a
     * successful createOutpost, cancelOutpostSelection or clearOutpostSelection, and the whole map
     * is emptied by clearRuntimeState.
     */
    private static final Map<UUID, Selection> OUTPOST_SELECTIONS = new HashMap<>();

    /**
     * Either corner may be null until it is set. dimension records the dimension the corners were
     * picked in, so setOutpostPos and createOutpost can detect a selection that spans two
     * dimensions.
     */
    private record Selection(BlockPos pos1, BlockPos pos2, ResourceLocation dimension) {
        /**
         * Records are immutable, so changing one corner builds a new Selection that keeps the
         * other corner and the dimension. The caller must put the result back into
         * OUTPOST_SELECTIONS for the change to take effect.
         */
        Selection withPos1(BlockPos pos) {
            return new Selection(pos, pos2, dimension);
        }

        Selection withPos2(BlockPos pos) {
            return new Selection(pos1, pos, dimension);
        }
    }

    /**
     * Builds one root node "npc", and every branch below inherits the single requires check
     * attached to it. An optional trailing argument is modelled by giving both a node and its
     * child an executes, with the shorter form passing a default. For example, battle start uses
     * size 40, cavduel uses 32, settlement create uses radius 32, formation bubble uses 100,
     * outpost create and generate use faction "", outpost difficulty reset uses 1.0, and bare raid
     * passes a null native flag with count 0.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Numeric argument types bound the values before any handler runs, so handlers only see
        // 1..20 ranks, 65..150 bubble percent, 1.0..3.0 multipliers and similar ranges. Nation
        // suggestions call NationRegistry.getAllIds() at tab time, and addLootChest reads
        // OutpostSavedData template ids at tab time, so new templates show up at once. outpost
        // rebuild without "confirm" only warns. nationSpawn teleport without a player targets the
        // source via m_81375_, and that call throws CommandSyntaxException when the source is not
        // a player.
        dispatcher.register(Commands.m_82127_("npc")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("help")
                        .executes(ctx -> showNpcHelp(ctx.getSource(), ""))
                        .then(Commands.m_82129_("topic", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(List.of(
                                        "nations", "settlements", "outposts", "raids", "battles", "formations"), b))
                                .executes(ctx -> showNpcHelp(ctx.getSource(), StringArgumentType.getString(ctx, "topic")))))
                .then(Commands.m_82127_("setNation")
                        .then(Commands.m_82129_("regionId", StringArgumentType.word())
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .executes(ctx -> setNation(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "regionId"),
                                                StringArgumentType.getString(ctx, "nationId"))))))
                .then(Commands.m_82127_("removeNation")
                        .then(Commands.m_82129_("regionId", StringArgumentType.word())
                                .executes(ctx -> removeNation(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "regionId")))))
                .then(Commands.m_82127_("listNations")
                        .executes(ctx -> listNations(ctx.getSource())))
                .then(Commands.m_82127_("linkAllNations")
                        .executes(ctx -> linkAllNations(ctx.getSource(), true))
                        .then(Commands.m_82127_("preview")
                                .executes(ctx -> linkAllNations(ctx.getSource(), false))))
                .then(Commands.m_82127_("nationSpawn")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                        .executes(ctx -> setNationSpawnHere(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nationId")))
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(ctx -> setNationSpawn(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "nationId"),
                                                        BlockPosArgument.m_118242_(ctx, "pos"))))))
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                        .executes(ctx -> getNationSpawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nationId")))))
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                        .executes(ctx -> clearNationSpawn(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "nationId")))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listNationSpawns(ctx.getSource())))
                        .then(Commands.m_82127_("teleport")
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                        .executes(ctx -> teleportNationSpawn(ctx.getSource(),
                                                ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "nationId")))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> teleportNationSpawn(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "nationId")))))))
                .then(Commands.m_82127_("spawnIn")
                        .then(Commands.m_82129_("regionId", StringArgumentType.word())
                                .executes(ctx -> spawnIn(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "regionId")))))
                .then(Commands.m_82127_("clearRegion")
                        .then(Commands.m_82129_("regionId", StringArgumentType.word())
                                .executes(ctx -> clearRegion(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "regionId")))))
                .then(Commands.m_82127_("setReputation")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                                                .executes(ctx -> setReputation(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "nationId"),
                                                        IntegerArgumentType.getInteger(ctx, "amount")))))))
                .then(Commands.m_82127_("modifierScroll")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("modifier", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                Arrays.stream(EquipmentModifier.values()).map(m -> m.id).toList(), b))
                                        .executes(ctx -> giveModifierScroll(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "modifier"))))))
                .then(Commands.m_82127_("nations")
                        .executes(ctx -> listAvailableNations(ctx.getSource())))
                .then(Commands.m_82127_("nationChoice")
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> resetNationChoice(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player")))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(NationRegistry.getAllIds(), b))
                                                .executes(ctx -> setNationChoice(ctx.getSource(),
                                                        EntityArgument.m_91474_(ctx, "player"),
                                                        StringArgumentType.getString(ctx, "nationId"))))))
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> getNationChoice(ctx.getSource(),
                                                EntityArgument.m_91474_(ctx, "player"))))))
                .then(Commands.m_82127_("formation")
                        .then(Commands.m_82127_("lineRanks")
                                .then(Commands.m_82129_("ranks", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> setLineRanks(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "ranks")))))
                        .then(Commands.m_82127_("bubble")
                                .executes(ctx -> shieldBubble(ctx.getSource(), 100))
                                .then(Commands.m_82129_("sizePercent", IntegerArgumentType.integer(65, 150))
                                        .executes(ctx -> shieldBubble(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "sizePercent"))))))
                .then(Commands.m_82127_("raid")
                        .executes(ctx -> triggerRaid(ctx.getSource(), null, 0))
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setRaidsEnabled(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setRaidsEnabled(ctx.getSource(), false)))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> raidStatus(ctx.getSource())))
                        .then(Commands.m_82127_("native")
                                .executes(ctx -> triggerRaid(ctx.getSource(), true, 0))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 40))
                                        .executes(ctx -> triggerRaid(ctx.getSource(), true,
                                                IntegerArgumentType.getInteger(ctx, "count")))))
                        .then(Commands.m_82127_("european")
                                .executes(ctx -> triggerRaid(ctx.getSource(), false, 0))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 40))
                                        .executes(ctx -> triggerRaid(ctx.getSource(), false,
                                                IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("campaign")
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setCampaignsEnabled(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setCampaignsEnabled(ctx.getSource(), false)))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> campaignStatus(ctx.getSource())))
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> startCampaign(ctx.getSource(), 0))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 60))
                                        .executes(ctx -> startCampaign(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "count"))))))
                .then(Commands.m_82127_("battle")
                        .then(Commands.m_82127_("start")
                                .executes(ctx -> startBattle(ctx.getSource(), 40, null))
                                .then(Commands.m_82129_("size", IntegerArgumentType.integer(8, 120))
                                        .executes(ctx -> startBattle(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "size"), null))
                                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        NationRegistry.getAllIds(), b))
                                                .executes(ctx -> startBattle(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "size"),
                                                        StringArgumentType.getString(ctx, "nation"))))))
                        .then(Commands.m_82127_("duel")
                                .executes(ctx -> startAiDuel(ctx.getSource(), 40, null, null))
                                .then(Commands.m_82129_("size", IntegerArgumentType.integer(8, 100))
                                        .executes(ctx -> startAiDuel(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "size"), null, null))
                                        .then(Commands.m_82129_("nationA", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        NationRegistry.getAllIds(), b))
                                                .executes(ctx -> startAiDuel(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "size"),
                                                        StringArgumentType.getString(ctx, "nationA"), null))
                                                .then(Commands.m_82129_("nationB", StringArgumentType.word())
                                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                                NationRegistry.getAllIds(), b))
                                                        .executes(ctx -> startAiDuel(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "size"),
                                                                StringArgumentType.getString(ctx, "nationA"),
                                                                StringArgumentType.getString(ctx, "nationB")))))))
                        .then(Commands.m_82127_("freeduel")
                                .executes(ctx -> startAiFreeDuel(ctx.getSource(), 40, null, null))
                                .then(Commands.m_82129_("size", IntegerArgumentType.integer(8, 100))
                                        .executes(ctx -> startAiFreeDuel(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "size"), null, null))
                                        .then(Commands.m_82129_("nationA", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        NationRegistry.getAllIds(), b))
                                                .executes(ctx -> startAiFreeDuel(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "size"),
                                                        StringArgumentType.getString(ctx, "nationA"), null))
                                                .then(Commands.m_82129_("nationB", StringArgumentType.word())
                                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                                NationRegistry.getAllIds(), b))
                                                        .executes(ctx -> startAiFreeDuel(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "size"),
                                                                StringArgumentType.getString(ctx, "nationA"),
                                                                StringArgumentType.getString(ctx, "nationB")))))))
                        .then(Commands.m_82127_("cavduel")
                                .executes(ctx -> startAiCavalryDuel(ctx.getSource(), 32, null, null))
                                .then(Commands.m_82129_("size", IntegerArgumentType.integer(8, 80))
                                        .executes(ctx -> startAiCavalryDuel(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "size"), null, null))
                                        .then(Commands.m_82129_("nationA", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        NationRegistry.getAllIds(), b))
                                                .executes(ctx -> startAiCavalryDuel(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "size"),
                                                        StringArgumentType.getString(ctx, "nationA"), null))
                                                .then(Commands.m_82129_("nationB", StringArgumentType.word())
                                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                                NationRegistry.getAllIds(), b))
                                                        .executes(ctx -> startAiCavalryDuel(ctx.getSource(),
                                                                IntegerArgumentType.getInteger(ctx, "size"),
                                                                StringArgumentType.getString(ctx, "nationA"),
                                                                StringArgumentType.getString(ctx, "nationB")))))))
                        .then(Commands.m_82127_("stop")
                                .executes(ctx -> stopBattle(ctx.getSource())))
                        .then(Commands.m_82127_("debug")
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> setBattleDebug(ctx.getSource(), true)))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> setBattleDebug(ctx.getSource(), false))))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> battleStatus(ctx.getSource()))))
                .then(Commands.m_82127_("settlement")
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .then(Commands.m_82129_("nationId", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        NationRegistry.getAllIds(), b))
                                                .executes(ctx -> createSettlement(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "nationId"), 32))
                                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(12, 96))
                                                        .executes(ctx -> createSettlement(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                StringArgumentType.getString(ctx, "nationId"),
                                                                IntegerArgumentType.getInteger(ctx, "radius")))))))
                        .then(Commands.m_82127_("delete")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> deleteSettlement(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("on")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> setSettlementEnabled(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), true))))
                        .then(Commands.m_82127_("off")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> setSettlementEnabled(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), false))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listSettlements(ctx.getSource())))
                        .then(Commands.m_82127_("status")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> settlementStatus(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"))))))
                .then(Commands.m_82127_("outpost")
                        .then(Commands.m_82127_("help")
                               .executes(ctx -> showOutpostHelp(ctx.getSource())))
                        .then(Commands.m_82127_("pos1")
                                .executes(ctx -> setOutpostPos(ctx.getSource(), true, null))
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(ctx -> setOutpostPos(ctx.getSource(), true,
                                                BlockPosArgument.m_118242_(ctx, "pos")))))
                        .then(Commands.m_82127_("pos2")
                                .executes(ctx -> setOutpostPos(ctx.getSource(), false, null))
                                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(ctx -> setOutpostPos(ctx.getSource(), false,
                                                BlockPosArgument.m_118242_(ctx, "pos")))))
                        .then(Commands.m_82127_("selection")
                                .executes(ctx -> showOutpostSelection(ctx.getSource())))
                        .then(Commands.m_82127_("cancel")
                                .executes(ctx -> cancelOutpostSelection(ctx.getSource())))
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> createOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), ""))
                                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        outpostFactionIds(), b))
                                                .executes(ctx -> createOutpost(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "faction"))))))
                        .then(Commands.m_82127_("generate")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> generateOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), ""))
                                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        outpostFactionIds(), b))
                                                .executes(ctx -> generateOutpost(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "faction"))))))
                        .then(Commands.m_82127_("rename")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(ctx -> renameOutpost(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "name"))))))
                        .then(Commands.m_82127_("difficulty")
                                .executes(ctx -> showOutpostDifficulty(ctx.getSource()))
                                .then(Commands.m_82127_("reset")
                                        .executes(ctx -> setOutpostDifficulty(ctx.getSource(), 1.0)))
                                .then(Commands.m_82129_("multiplier", DoubleArgumentType.doubleArg(1.0, 3.0))
                                        .executes(ctx -> setOutpostDifficulty(ctx.getSource(),
                                                DoubleArgumentType.getDouble(ctx, "multiplier")))))
                        .then(Commands.m_82127_("delete")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> deleteOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listOutposts(ctx.getSource())))
                        .then(Commands.m_82127_("status")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> outpostStatus(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("setFaction")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        outpostFactionIds(), b))
                                                .executes(ctx -> setOutpostFaction(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "faction"))))))
                        .then(Commands.m_82127_("setBanner")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> setOutpostBanner(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("addLoot")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .then(Commands.m_82129_("tier", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        List.of("common", "supplies", "treasure"), b))
                                                .executes(ctx -> addOutpostLootContainer(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "tier"))))))
                        .then(Commands.m_82127_("removeLoot")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> removeOutpostLoot(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), null))
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(ctx -> removeOutpostLoot(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        BlockPosArgument.m_118242_(ctx, "pos"))))))
                        .then(Commands.m_82127_("lootProfiles")
                                .executes(ctx -> listAutomaticLootProfiles(ctx.getSource(), null))
                                .then(Commands.m_82129_("faction", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                outpostLootProfileIds(), b))
                                        .executes(ctx -> listAutomaticLootProfiles(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "faction")))))
                        .then(Commands.m_82127_("saveTemplate")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> saveOutpostTemplate(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("templates")
                                .executes(ctx -> listOutpostTemplates(ctx.getSource())))
                        .then(Commands.m_82127_("addLootChest")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> addOutpostLootChest(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id"), null))
                                        .then(Commands.m_82129_("template", StringArgumentType.word())
                                                .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                                                        OutpostSavedData.get(ctx.getSource().m_81377_()).getTemplateIds(), b))
                                                .executes(ctx -> addOutpostLootChest(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "template"))))))
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> startOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> resetOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))
                        .then(Commands.m_82127_("rebuild")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> warnRebuildOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))
                                        .then(Commands.m_82127_("confirm")
                                        .executes(ctx -> rebuildOutpost(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "id")))))))
        );
    }

    /**
     * Lowercases the topic with Locale.ROOT, so "Outposts" and "OUTPOSTS" both select the outposts
     * page, and a null or blank topic prints the short overview. An unknown topic returns 0 and
     * echoes the input as typed. The "outposts" topic delegates to showOutpostHelp, so /npc help
     * outposts and /npc outpost help print identical text.
     */
    private static int showNpcHelp(CommandSourceStack source, String topicInput) {
        String topic = topicInput == null ? "" : topicInput.toLowerCase(java.util.Locale.ROOT);
        if (topic.isBlank()) {
            source.m_288197_(() -> Component.m_237113_("Natives & Romans staff commands:"), false);
            source.m_288197_(() -> Component.m_237113_("  /npc help nations|settlements|outposts|raids|battles|formations"), false);
            source.m_288197_(() -> Component.m_237113_("  Player commands: /reputation, /titles, /contributions, /religion ..."), false);
            source.m_288197_(() -> Component.m_237113_("  Start with /npc help outposts for encampment setup."), false);
            return 1;
        }
        return switch (topic) {
            case "nations" -> {
                source.m_288197_(() -> Component.m_237113_("Nations: /npc nations; setNation/removeNation/listNations/linkAllNations; nationSpawn set|get|clear|list|teleport; spawnIn/clearRegion; nationChoice get|set|reset; setReputation."), false);
                yield 1;
            }
            case "settlements" -> {
                source.m_288197_(() -> Component.m_237113_("Settlements: /npc settlement create <id> <nation> [radius], list, status <id>, on <id>, off <id>, delete <id>."), false);
                yield 1;
            }
            case "outposts" -> showOutpostHelp(source);
            case "raids" -> {
                source.m_288197_(() -> Component.m_237113_("Raids: /npc raid [native|european] [count], raid on|off|status; campaign on|off|status|start [count]."), false);
                yield 1;
            }
            case "battles" -> {
                source.m_288197_(() -> Component.m_237113_("Battles: /npc battle start|duel|freeduel|cavduel [size] [nationA] [nationB], status, debug on|off, stop."), false);
                yield 1;
            }
            case "formations" -> {
                source.m_288197_(() -> Component.m_237113_("Formations: /npc formation lineRanks <1-20>; /npc formation bubble [65-150]."), false);
                yield 1;
            }
            default -> {
                source.m_81352_(Component.m_237113_("Unknown help topic: " + topicInput));
                yield 0;
            }
        };
    }

    /**
     * Prints the manual setup steps in the order the handlers enforce them. create needs both
     * corners, setBanner and addLoot need an existing outpost in READY state, and status runs the
     * same OutpostManager.validationIssues check that startOutpost requires before it will start.
     */
    private static int showOutpostHelp(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Manual encampment setup:"), false);
        source.m_288197_(() -> Component.m_237113_("  1. Build it, then /npc outpost pos1 and pos2."), false);
        source.m_288197_(() -> Component.m_237113_("  2. /npc outpost create <id> <faction|bandit|native_bandit>."), false);
        source.m_288197_(() -> Component.m_237113_("  3. Look at its banner: /npc outpost setBanner <id>."), false);
        source.m_288197_(() -> Component.m_237113_("  4. Look at each chest/barrel: /npc outpost addLoot <id> common|supplies|treasure."), false);
        source.m_288197_(() -> Component.m_237113_("  5. /npc outpost status <id>; players then right-click the banner."), false);
        source.m_288197_(() -> Component.m_237113_("Rename its saved and map display with /npc outpost rename <id> <nice name>."), false);
        source.m_288197_(() -> Component.m_237113_("Global NPC count: /npc outpost difficulty [1.0-3.0|reset]."), false);
        source.m_288197_(() -> Component.m_237113_("Use /npc outpost lootProfiles <faction> to inspect its automatic unit-equipment template."), false);
        return 1;
    }

    /**
     * Picks the corner in three tiers: the explicit coordinate argument, else the block the player
     * looks at within 80 blocks (OutpostManager.lookedAtBlock), else the player's own block
     * position. usedFeet records the last case so the reply can say so. The corner is always
     * stored for the player's current dimension.
     */
    private static int setOutpostPos(CommandSourceStack source, boolean first, BlockPos explicitPos) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        BlockPos pos = explicitPos != null ? explicitPos : OutpostManager.lookedAtBlock(player, 80);
        boolean usedFeet = pos == null;
        if (pos == null) pos = player.m_20183_();
        // pos may be reassigned above, so the reply lambda captures this copy, which Java requires
        // to be effectively final.
        BlockPos finalPos = pos;
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
        Selection selection = OUTPOST_SELECTIONS.get(player.m_20148_());
        // Example: a player sets pos1 in one dimension and then runs pos2 in another. The old
        // selection is dropped, a fresh Selection holding only pos2 and the new dimension replaces
        // it, and pos1 must be set again there.
        boolean dimensionReset = selection != null && !dimension.equals(selection.dimension);
        if (selection == null || dimensionReset) selection = new Selection(null, null, dimension);
        // The flag first chooses which corner is replaced, and the other corner is carried over
        // unchanged from the current selection.
        OUTPOST_SELECTIONS.put(player.m_20148_(), first ? selection.withPos1(pos) : selection.withPos2(pos));
        source.m_288197_(() -> Component.m_237113_("Outpost position " + (first ? "1" : "2")
                + " set to " + finalPos.m_123341_() + ", " + finalPos.m_123342_() + ", "
                + finalPos.m_123343_() + " in " + dimension
                + (usedFeet ? " (no block targeted, so your feet were used)." : ".")
                + (dimensionReset ? " The previous cross-dimension selection was cleared." : "")), false);
        return 1;
    }

    /**
     * Only reads the selection. It returns 1 even when nothing is active, because having no
     * selection is a normal answer here, not a failure.
     */
    private static int showOutpostSelection(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        Selection selection = OUTPOST_SELECTIONS.get(player.m_20148_());
        if (selection == null) {
            source.m_288197_(() -> Component.m_237113_("No outpost selection is active."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Outpost selection in " + selection.dimension
                + ": pos1=" + (selection.pos1 == null ? "unset" : selection.pos1.m_123344_())
                + ", pos2=" + (selection.pos2 == null ? "unset" : selection.pos2.m_123344_()) + "."), false);
        return 1;
    }

    /**
     * Returns 1 whether or not an entry existed; removed only chooses the wording of the reply.
     */
    private static int cancelOutpostSelection(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        boolean removed = OUTPOST_SELECTIONS.remove(player.m_20148_()) != null;
        source.m_288197_(() -> Component.m_237113_(removed ? "Cleared your outpost selection." : "No outpost selection was active."), false);
        return 1;
    }

    /**
     * Runs every check before saving anything, in this order: player source, id format, faction,
     * both corners present, same dimension, size limits, unused id, and a four-block gap to other
     * outposts in the same dimension. The first failure returns 0 with nothing stored. On success
     * the selection is removed, so the next outpost needs new corners.
     */
    private static int createOutpost(CommandSourceStack source, String id, String factionInput) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!validStaffId(id)) {
            source.m_81352_(Component.m_237113_("Invalid outpost id. Use lowercase letters, numbers, underscores or hyphens."));
            return 0;
        }
        // validateOutpostFaction sends its own error and returns null. An empty string is a valid
        // result meaning the plain bandit faction, so only null stops here.
        String factionId = validateOutpostFaction(source, factionInput);
        if (factionId == null) return 0;
        Selection selection = OUTPOST_SELECTIONS.get(player.m_20148_());
        if (selection == null || selection.pos1 == null || selection.pos2 == null) {
            source.m_81352_(Component.m_237113_("Set /npc outpost pos1 and pos2 first."));
            return 0;
        }
        // The outpost is saved with the player's current dimension, so the corners must come from
        // that same dimension or the stored area would point at a different world.
        ResourceLocation dimension = player.m_9236_().m_46472_().m_135782_();
        if (!dimension.equals(selection.dimension)) {
            source.m_81352_(Component.m_237113_("Your selection belongs to another dimension. Run /npc outpost cancel and select both corners again."));
            return 0;
        }
        // Sizes count blocks inclusively. With pos1 (10,64,10) and pos2 (14,66,14) the result is 5
        // by 3 by 5, the smallest accepted. Moving pos2 to x 13 gives width 4, which is rejected.
        int width = Math.abs(selection.pos1.m_123341_() - selection.pos2.m_123341_()) + 1;
        int height = Math.abs(selection.pos1.m_123342_() - selection.pos2.m_123342_()) + 1;
        int depth = Math.abs(selection.pos1.m_123343_() - selection.pos2.m_123343_()) + 1;
        if (width < 5 || depth < 5 || height < 3) {
            source.m_81352_(Component.m_237113_("An outpost selection must be at least 5x3x5 blocks."));
            return 0;
        }
        // Upper limits apply per axis, 128 wide, 96 high and 128 deep. A 129-block-wide selection
        // fails even if its other two axes are small.
        if (width > 128 || depth > 128 || height > 96) {
            source.m_81352_(Component.m_237113_("An outpost selection may be at most 128x96x128 blocks. Split oversized sites into separate systems."));
            return 0;
        }
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        // The duplicate id check runs before the proximity scan, so an existing id is reported as
        // such and not as an overlap.
        if (data.getOutpost(id) != null) {
            source.m_81352_(Component.m_237113_("Outpost already exists: " + id));
            return 0;
        }
        // The corners may be given in any order, so min and max values normalise them before they
        // are compared with the stored bounds of other outposts.
        int minX = Math.min(selection.pos1.m_123341_(), selection.pos2.m_123341_());
        int maxX = Math.max(selection.pos1.m_123341_(), selection.pos2.m_123341_());
        int minZ = Math.min(selection.pos1.m_123343_(), selection.pos2.m_123343_());
        int maxZ = Math.max(selection.pos1.m_123343_(), selection.pos2.m_123343_());
        // Only outposts in the same dimension are compared. The test uses X and Z only, so a site
        // directly above or below another within that footprint is also refused.
        for (OutpostSavedData.Outpost existing : data.getOutposts()) {
            if (!dimension.equals(existing.dimension)) continue;
            // Keep a four-block buffer between protected sites, not just
            // forbid literal rectangle overlap.
            boolean tooClose = minX <= existing.maxX + 4 && maxX >= existing.minX - 4
                    && minZ <= existing.maxZ + 4 && maxZ >= existing.minZ - 4;
            // Example on X with an existing maxX of 100: a new minX of 104 passes 104 <= 104 and
            // counts as too close when Z also comes within range, while 105 clears it, leaving
            // blocks 101 to 104 free. The first conflicting outpost found is named and the loop
            // stops.
            if (tooClose) {
                source.m_81352_(Component.m_237113_("This selection overlaps or is too close to outpost "
                        + existing.id + ". Keep at least four blocks between protected areas."));
                return 0;
            }
        }
        // The record is built from the raw corners, with a display name derived from the id by
        // prettyId. The faction is set after construction, and the outpost is saved before the
        // selection is discarded.
        OutpostSavedData.Outpost outpost = new OutpostSavedData.Outpost(
                id, prettyId(id), dimension, selection.pos1, selection.pos2);
        outpost.factionId = factionId;
        data.putOutpost(outpost);
        OUTPOST_SELECTIONS.remove(player.m_20148_());
        // The map marker is drawn only when a mod with id "mapmod" is loaded. MapModBridge returns
        // the text that goes into the reply; otherwise a fixed note is used. generate, rename and
        // setFaction repeat this same pattern.
        String mapMsg = "MapMod not loaded.";
        if (ModList.get().isLoaded("mapmod")) {
            mapMsg = MapModBridge.showOutpost(source.m_81377_(), id, OutpostManager.markerName(outpost),
                    outpost.minX, outpost.minZ, outpost.maxX, outpost.maxZ);
        }
        String finalMapMsg = mapMsg;
        source.m_288197_(() -> Component.m_237113_("Created " + outpostFactionLabel(outpost) + " outpost "
                + id + ". " + finalMapMsg + " Next: setBanner, addLoot for each chest/barrel, then run /npc outpost status "
                + id + "."), true);
        return 1;
    }

    /**
     * Placement, bounds, id handling and saving are all done by GeneratedOutpostBuilder.generate.
     * This handler only requires a player, normalises the faction, and passes the builder's error
     * text through unchanged when the result is not a success.
     */
    private static int generateOutpost(CommandSourceStack source, String id, String factionInput) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        String factionId = validateOutpostFaction(source, factionInput);
        if (factionId == null) return 0;
        GeneratedOutpostBuilder.Result result = GeneratedOutpostBuilder.generate(
                player, id, prettyId(id), factionId);
        if (!result.success()) {
            source.m_81352_(Component.m_237113_(result.error()));
            return 0;
        }
        OutpostSavedData.Outpost outpost = result.outpost();
        String mapMsg = "MapMod not loaded.";
        if (ModList.get().isLoaded("mapmod")) {
            mapMsg = MapModBridge.showOutpost(source.m_81377_(), id, OutpostManager.markerName(outpost),
                    outpost.minX, outpost.minZ, outpost.maxX, outpost.maxZ);
        }
        String finalMapMsg = mapMsg;
        source.m_288197_(() -> Component.m_237113_("Generated and registered " + outpost.displayName
                + " as a " + outpostFactionLabel(outpost) + " outpost at your position with three rerolling loot chests. "
                + finalMapMsg + " Right-click the central red banner to challenge it, or use /npc outpost start " + id + "."), true);
        return 1;
    }

    /**
     * Changes only the display name; the id remains the key used by every other command. The name
     * is normalised, then checked for blank, length and forbidden characters in that order. The
     * outpost is edited in place, data.m_77762_() is called as in the other edit paths, and the
     * map marker is redrawn so its label follows.
     */
    private static int renameOutpost(CommandSourceStack source, String id, String nameInput) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = data.getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        // Null becomes an empty string, outer whitespace is trimmed, and each run of whitespace
        // becomes one space. Example: "  Old   Fort \t Gate " becomes "Old Fort Gate", which is
        // then checked.
        String displayName = nameInput == null ? "" : nameInput.trim().replaceAll("\\s+", " ");
        if (displayName.isBlank()) {
            source.m_81352_(Component.m_237113_("The outpost display name cannot be blank."));
            return 0;
        }
        // The length limit is applied after normalisation. A 70-character input that collapses to
        // 60 characters is accepted.
        if (displayName.length() > 64) {
            source.m_81352_(Component.m_237113_("The outpost display name may be at most 64 characters."));
            return 0;
        }
        if (displayName.indexOf('\u00a7') >= 0
                || displayName.chars().anyMatch(Character::isISOControl)) {
            source.m_81352_(Component.m_237113_("The outpost display name contains unsupported formatting characters."));
            return 0;
        }

        // The old name is kept before the overwrite so the reply can show both the previous and
        // the new value.
        String previousName = outpost.displayName;
        outpost.displayName = displayName;
        data.m_77762_();
        String mapMessage = "MapMod not loaded; the saved name was still changed.";
        if (ModList.get().isLoaded("mapmod")) {
            mapMessage = MapModBridge.showOutpost(source.m_81377_(), id, OutpostManager.markerName(outpost),
                    outpost.minX, outpost.minZ, outpost.maxX, outpost.maxZ);
        }
        String finalMapMessage = mapMessage;
        source.m_288197_(() -> Component.m_237113_("Renamed outpost " + id + " from \"" + previousName
                + "\" to \"" + displayName + "\". " + finalMapMessage), true);
        return 1;
    }

    /**
     * Reads the stored global multiplier and formats it the same way setOutpostDifficulty reports
     * it.
     */
    private static int showOutpostDifficulty(CommandSourceStack source) {
        double multiplier = OutpostSavedData.get(source.m_81377_()).getDefenderMultiplier();
        source.m_288197_(() -> Component.m_237113_(outpostDifficultyDescription(multiplier)), false);
        return 1;
    }

    /**
     * After saving, it reads the multiplier back and does not echo the argument, so the reply
     * shows whatever setDefenderMultiplier actually kept. The reset branch passes 1.0, the lowest
     * value the argument type allows.
     */
    private static int setOutpostDifficulty(CommandSourceStack source, double multiplier) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        data.setDefenderMultiplier(multiplier);
        double savedMultiplier = data.getDefenderMultiplier();
        source.m_288197_(() -> Component.m_237113_("Updated global outpost difficulty. "
                + outpostDifficultyDescription(savedMultiplier)
                + " Already-spawned defenders are unchanged; later waves use the new count."), true);
        return 1;
    }

    /**
     * Computes the wave sizes with OutpostManager.scaledDefenderCount from bases 4, 6 and 8, plus
     * 3 for the commander wave, so the text follows any change to that scaling. Locale.ROOT keeps
     * the decimal point fixed, for example "1.50x", whatever the server locale is.
     */
    private static String outpostDifficultyDescription(double multiplier) {
        return String.format(java.util.Locale.ROOT,
                "Defender multiplier %.2fx; wave counts are %d, %d, %d, then %d in the commander wave.",
                multiplier,
                OutpostManager.scaledDefenderCount(4, multiplier),
                OutpostManager.scaledDefenderCount(6, multiplier),
                OutpostManager.scaledDefenderCount(8, multiplier),
                OutpostManager.scaledDefenderCount(3, multiplier));
    }

    /**
     * The saved entry is removed first, so an unknown id fails before any cleanup runs. Live
     * enemies are then handled by OutpostManager.cleanupDeleted, and the map marker is removed
     * only when the "mapmod" check passes.
     */
    private static int deleteOutpost(CommandSourceStack source, String id) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        if (!data.removeOutpost(id)) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        OutpostManager.cleanupDeleted(source.m_81377_(), id);
        if (ModList.get().isLoaded("mapmod")) MapModBridge.removeOutpost(source.m_81377_(), id);
        source.m_288197_(() -> Component.m_237113_("Deleted outpost " + id + " and cleaned up active enemies."), true);
        return 1;
    }

    /**
     * Prints one line per outpost with its state, faction label, number of marked reward
     * containers, and banner position or "unset". It returns 1 even when there are no outposts.
     */
    private static int listOutposts(CommandSourceStack source) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        if (data.getOutposts().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No outposts defined."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Outposts:"), false);
        for (OutpostSavedData.Outpost outpost : data.getOutposts()) {
            source.m_288197_(() -> Component.m_237113_("  " + outpost.id + " [" + outpost.state
                    + "] " + outpostFactionLabel(outpost) + ", " + outpost.lootChests.size()
                    + " loot container(s), banner=" + (outpost.bannerPos == null ? "unset" : outpost.bannerPos.m_123344_())), false);
        }
        return 1;
    }

    /**
     * Looks up the ServerLevel for the stored dimension id. When that level is not loaded the
     * lookup yields null, and a single synthetic issue replaces real validation. The command
     * returns 1 only when no issues are found, and 0 after listing every issue.
     */
    private static int outpostStatus(CommandSourceStack source, String id) {
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(source.m_81377_()).getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        ServerLevel level = source.m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, outpost.dimension));
        source.m_288197_(() -> Component.m_237113_(outpost.id + " [" + outpost.state + "] "
                + outpostFactionLabel(outpost) + " in " + outpost.dimension), false);
        source.m_288197_(() -> Component.m_237113_("  Bounds: " + outpost.minX + ","
                + outpost.minY + "," + outpost.minZ + " -> " + outpost.maxX + "," + outpost.maxY + "," + outpost.maxZ), false);
        source.m_288197_(() -> Component.m_237113_("  Banner: " + (outpost.bannerPos == null ? "unset" : outpost.bannerPos.m_123344_())), false);
        if (outpost.lootChests.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("  Rewards: none marked"), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("  Rewards:"), false);
            for (OutpostSavedData.LootChest chest : outpost.lootChests) {
                source.m_288197_(() -> Component.m_237113_("    " + chest.pos.m_123344_()
                        + " -> " + lootSourceLabel(chest)), false);
            }
        }
        // A blank faction id means the plain bandit faction, so the automatic-template summary is
        // printed only for nation and native-bandit factions.
        if (outpost.factionId != null && !outpost.factionId.isBlank()) {
            OutpostLootRewards.FactionLootProfile profile =
                    OutpostLootRewards.factionProfile(outpost.factionId);
            source.m_288197_(() -> Component.m_237113_("  Automatic faction template: "
                    + profile.standardEquipment().size() + " standard items, "
                    + profile.eliteEquipment().size() + " elite items, banner="
                    + (profile.bannerItemId().isBlank() ? "missing" : profile.bannerItemId())), false);
        }
        List<String> issues = level == null
                ? List.of("the outpost dimension is not loaded")
                : OutpostManager.validationIssues(level, outpost);
        if (issues.isEmpty()) {
            // Validation covers setup only. An outpost that is mid-encounter or defeated can still
            // pass, so it is reported as complete setup with its current state and not as READY TO
            // PLAY.
            String validation = outpost.state == OutpostSavedData.State.READY
                    ? "READY TO PLAY" : "SETUP COMPLETE; encounter state is " + outpost.state;
            source.m_288197_(() -> Component.m_237113_("  Validation: " + validation)
                    .m_130940_(ChatFormatting.GREEN), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Validation found " + issues.size() + " issue(s):"));
        for (String issue : issues) source.m_81352_(Component.m_237113_("  - " + issue));
        return 0;
    }

    /**
     * Containers marked by addLootChest carry a template id and no loot table. Containers marked
     * by addLoot carry one of the three builder tables, recognised by the end of the table path.
     * Any other table is printed as its full id.
     */
    private static String lootSourceLabel(OutpostSavedData.LootChest chest) {
        if (chest.lootTableId == null) return "saved template " + chest.templateId;
        String path = chest.lootTableId.m_135815_();
        if (path.endsWith("outpost_common")) return "common + automatic faction equipment";
        if (path.endsWith("outpost_supplies")) return "supplies + automatic standard unit equipment";
        if (path.endsWith("outpost_treasure")) return "treasure + automatic standard/elite equipment and banner chance";
        return "loot table " + chest.lootTableId;
    }

    /**
     * Has two modes. Without a faction it prints a summary of
     * OutpostLootRewards.automaticProfileIssues() across all profiles; with a faction it prints
     * that one profile's pools. Either way the result is 0 when something is incomplete, so the
     * command result shows missing data.
     */
    private static int listAutomaticLootProfiles(CommandSourceStack source, String factionId) {
        if (factionId == null) {
            List<String> issues = OutpostLootRewards.automaticProfileIssues();
            source.m_288197_(() -> Component.m_237113_("Automatic faction loot templates: "
                    + NationRegistry.getAllIds().size() + " nations; "
                    + (issues.isEmpty() ? "all complete." : issues.size() + " issue(s).")), false);
            if (!issues.isEmpty()) {
                for (String issue : issues) source.m_81352_(Component.m_237113_("  - " + issue));
            }
            source.m_288197_(() -> Component.m_237113_("Use /npc outpost lootProfiles <faction> to inspect its generated unit-equipment pools."), false);
            return issues.isEmpty() ? 1 : 0;
        }
        // The faction is lowercased before lookup. Only a registered nation id or an id that
        // OutpostManager.isNativeBanditFaction accepts passes; outpostLootProfileIds does not
        // offer "bandit" as a suggestion.
        String normalized = factionId.toLowerCase(java.util.Locale.ROOT);
        if (NationRegistry.get(normalized) == null && !OutpostManager.isNativeBanditFaction(normalized)) {
            source.m_81352_(Component.m_237113_("Unknown faction: " + factionId + ". Use /npc nations."));
            return 0;
        }
        OutpostLootRewards.FactionLootProfile profile = OutpostLootRewards.factionProfile(normalized);
        source.m_288197_(() -> Component.m_237113_(profile.displayName() + " automatic outpost template:"), false);
        source.m_288197_(() -> Component.m_237113_("  Standard units (" + profile.standardEquipment().size() + "): "
                + String.join(", ", profile.standardEquipment())), false);
        source.m_288197_(() -> Component.m_237113_("  Elite units (" + profile.eliteEquipment().size() + "): "
                + String.join(", ", profile.eliteEquipment())), false);
        source.m_288197_(() -> Component.m_237113_("  Banner reward: "
                + (profile.bannerItemId().isBlank() ? "none (independent bandits)" : profile.bannerItemId())), false);
        source.m_288197_(() -> Component.m_237113_("Common and supplies roll one standard item; treasure rolls one standard and one elite item. Nation factions also have a banner chance."), false);
        return profile.complete() ? 1 : 0;
    }

    /**
     * The faction is validated before anything changes, so a mistyped faction leaves a running
     * encounter untouched. Only after a valid result does the reset below run.
     */
    private static int setOutpostFaction(CommandSourceStack source, String id, String factionInput) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = data.getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        String factionId = validateOutpostFaction(source, factionInput);
        if (factionId == null) return 0;

        // Reset first so a running encounter does not continue under the former faction.
        OutpostManager.reset(source.m_81377_(), id, true);
        // The new faction is set on the live outpost after the reset, and then the map marker is
        // redrawn from OutpostManager.markerName so the map reflects the outpost's current data.
        outpost.factionId = factionId;
        data.m_77762_();

        if (ModList.get().isLoaded("mapmod")) {
            MapModBridge.showOutpost(source.m_81377_(), id, OutpostManager.markerName(outpost),
                    outpost.minX, outpost.minZ, outpost.maxX, outpost.maxZ);
        }
        source.m_288197_(() -> Component.m_237113_("Set " + id + " to "
                + outpostFactionLabel(outpost) + ". The encounter was reset; future waves, loot and reputation now use that faction."), true);
        return 1;
    }

    /**
     * Builds a new suggestion list on each call: "bandit", then the native-bandit constant, then
     * every registered nation id. validateOutpostFaction also accepts the aliases "native" and
     * "native_american", which are not suggested.
     */
    private static List<String> outpostFactionIds() {
        List<String> ids = new ArrayList<>();
        ids.add("bandit");
        ids.add(OutpostManager.NATIVE_BANDIT_FACTION);
        ids.addAll(NationRegistry.getAllIds());
        return ids;
    }

    /**
     * Same as outpostFactionIds without "bandit", because the plain bandit faction is not offered
     * for profile inspection.
     */
    private static List<String> outpostLootProfileIds() {
        List<String> ids = new ArrayList<>();
        ids.add(OutpostManager.NATIVE_BANDIT_FACTION);
        ids.addAll(NationRegistry.getAllIds());
        return ids;
    }

    /**
     * Maps user input to a stored faction id. Null, blank or "bandit" in any case gives "",
     * meaning plain bandits. "native", "native_american" or a native-bandit id gives
     * OutpostManager.NATIVE_BANDIT_FACTION. Otherwise the lowercased input must be a registered
     * nation id. Null is returned only on failure, after the error has been sent.
     */
    private static String validateOutpostFaction(CommandSourceStack source, String input) {
        if (input == null || input.isBlank() || input.equalsIgnoreCase("bandit")) return "";
        String id = input.toLowerCase(java.util.Locale.ROOT);
        if (id.equals("native") || id.equals("native_american") || OutpostManager.isNativeBanditFaction(id)) {
            return OutpostManager.NATIVE_BANDIT_FACTION;
        }
        if (NationRegistry.get(id) == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost faction: " + input
                    + ". Use /npc nations for valid nation ids, or use bandit/native_bandit."));
            return null;
        }
        return id;
    }

    /**
     * Reverses validateOutpostFaction for display. A factionId that no longer names a registered
     * nation falls back to the raw id, so listings still work after nation data changes.
     */
    private static String outpostFactionLabel(OutpostSavedData.Outpost outpost) {
        if (outpost.factionId == null || outpost.factionId.isBlank()) return "Bandit";
        if (OutpostManager.isNativeBanditFaction(outpost.factionId)) return "Native American Bandit";
        Nation nation = NationRegistry.get(outpost.factionId);
        return nation == null ? outpost.factionId : nation.getDisplayName();
    }

    /**
     * Requires a player and an editable outpost. The banner must be the looked-at block within 16
     * blocks, inside the outpost in the player's dimension, and its block must be an
     * AbstractBannerBlock, which covers both standing and wall banners. Each call replaces the
     * outpost's single banner position.
     */
    private static int setOutpostBanner(CommandSourceStack source, String id) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = editableOutpost(source, data, id);
        if (outpost == null) return 0;
        BlockPos pos = OutpostManager.lookedAtBlock(player, 16);
        if (pos == null) {
            source.m_81352_(Component.m_237113_("Look at the banner block first."));
            return 0;
        }
        if (!outpost.contains(player.m_9236_().m_46472_().m_135782_(), pos)) {
            source.m_81352_(Component.m_237113_("That banner is outside the outpost area."));
            return 0;
        }
        BlockState state = player.m_9236_().m_8055_(pos);
        if (!(state.m_60734_() instanceof AbstractBannerBlock)) {
            source.m_81352_(Component.m_237113_("That block is not a banner."));
            return 0;
        }
        // The position, the block state and the block entity tag are all taken from the same
        // looked-at block, so they describe one banner as it stood when the command ran.
        outpost.bannerPos = pos.m_7949_();
        outpost.bannerState = state;
        // Keep the banner's block entity data as well, so its pattern is stored with the state.
        BlockEntity bannerEntity = player.m_9236_().m_7702_(pos);
        outpost.bannerBlockEntityTag = bannerEntity == null ? null : bannerEntity.m_187480_();
        data.m_77762_();
        source.m_288197_(() -> Component.m_237113_("Set " + id + " start banner to "
                + pos.m_123344_() + ". Players right-click this banner to start the outpost."), true);
        return 1;
    }

    /**
     * Maps the tier to one of the three GeneratedOutpostBuilder loot tables, with "supply" as an
     * alias of "supplies". An unknown tier is rejected before the player's target block is even
     * checked.
     */
    private static int addOutpostLootContainer(CommandSourceStack source, String id, String tierInput) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = editableOutpost(source, data, id);
        if (outpost == null) return 0;
        String tier = tierInput.toLowerCase(java.util.Locale.ROOT);
        ResourceLocation lootTable = switch (tier) {
            case "common" -> GeneratedOutpostBuilder.COMMON_LOOT;
            case "supply", "supplies" -> GeneratedOutpostBuilder.SUPPLY_LOOT;
            case "treasure" -> GeneratedOutpostBuilder.TREASURE_LOOT;
            default -> null;
        };
        if (lootTable == null) {
            source.m_81352_(Component.m_237113_("Unknown loot tier: " + tierInput + ". Use common, supplies or treasure."));
            return 0;
        }
        BlockPos pos = OutpostManager.lookedAtBlock(player, 16);
        if (pos == null) {
            source.m_81352_(Component.m_237113_("Look at the chest, barrel or container to mark."));
            return 0;
        }
        if (!outpost.contains(player.m_9236_().m_46472_().m_135782_(), pos)) {
            source.m_81352_(Component.m_237113_("That container is outside the outpost area."));
            return 0;
        }
        Container container = OutpostManager.containerAt(player.m_284548_(), pos);
        if (container == null) {
            source.m_81352_(Component.m_237113_("That block is not a chest, barrel or container."));
            return 0;
        }
        // Any marker already at this position is removed first, so marking the same chest again
        // changes its tier and never leaves two entries. OutpostManager.clearContainer is then
        // called on the container, as the reply says it stays locked until victory.
        outpost.lootChests.removeIf(chest -> chest.pos.equals(pos));
        outpost.lootChests.add(new OutpostSavedData.LootChest(pos.m_7949_(), lootTable));
        OutpostManager.clearContainer(container);
        data.m_77762_();
        // Both spellings are stored as the same table, and the reply shows the canonical name
        // "supplies" whichever one was typed.
        String canonicalTier = tier.equals("supply") ? "supplies" : tier;
        source.m_288197_(() -> Component.m_237113_("Marked " + pos.m_123344_()
                + " as " + canonicalTier + " loot for " + id + ". It is locked and rolls faction loot after victory."), true);
        return 1;
    }

    /**
     * Coordinates may come from the argument, for example copied from outpost status, or from the
     * looked-at block. Either way they must lie inside the outpost. No container is required at
     * the spot, so a marker whose chest was broken can still be removed by its coordinates.
     */
    private static int removeOutpostLoot(CommandSourceStack source, String id, BlockPos explicitPos) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = editableOutpost(source, data, id);
        if (outpost == null) return 0;
        BlockPos pos = explicitPos != null ? explicitPos : OutpostManager.lookedAtBlock(player, 16);
        if (pos == null) {
            source.m_81352_(Component.m_237113_("Look at a marked reward container, or provide its coordinates from /npc outpost status."));
            return 0;
        }
        if (!outpost.contains(player.m_9236_().m_46472_().m_135782_(), pos)) {
            source.m_81352_(Component.m_237113_("That position is outside the outpost area."));
            return 0;
        }
        // removeIf matches saved marker positions exactly and reports whether anything was
        // removed; false means no marker existed at that block.
        boolean removed = outpost.lootChests.removeIf(chest -> chest.pos.equals(pos));
        if (!removed) {
            source.m_81352_(Component.m_237113_("No reward marker exists at " + pos.m_123344_() + "."));
            return 0;
        }
        data.m_77762_();
        source.m_288197_(() -> Component.m_237113_("Removed the reward marker at "
                + pos.m_123344_() + " from " + id + "."), true);
        return 1;
    }

    /**
     * Captures the contents of any looked-at container as a named template and needs no outpost.
     * The container is left as it is, unlike the marking commands that clear it. The name follows
     * the same format rule as outpost ids, and an empty container is refused because its template
     * would have no entries.
     */
    private static int saveOutpostTemplate(CommandSourceStack source, String name) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!validStaffId(name)) {
            source.m_81352_(Component.m_237113_("Invalid template name. Use lowercase letters, numbers, underscores or hyphens."));
            return 0;
        }
        BlockPos pos = OutpostManager.lookedAtBlock(player, 16);
        if (pos == null) {
            source.m_81352_(Component.m_237113_("Look at a chest/container first."));
            return 0;
        }
        Container container = OutpostManager.containerAt(player.m_284548_(), pos);
        if (container == null) {
            source.m_81352_(Component.m_237113_("That block is not a chest/container."));
            return 0;
        }
        OutpostSavedData.LootTemplate template = OutpostSavedData.LootTemplate.fromContainer(name, container);
        if (template.entries.isEmpty()) {
            source.m_81352_(Component.m_237113_("That container is empty."));
            return 0;
        }
        OutpostSavedData.get(source.m_81377_()).putTemplate(template);
        source.m_288197_(() -> Component.m_237113_("Saved loot template " + name
                + " with " + template.entries.size() + " filled slot(s)."), true);
        return 1;
    }

    /**
     * Prints every saved template id on one line, and returns 1 whether or not any exist.
     */
    private static int listOutpostTemplates(CommandSourceStack source) {
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        if (data.getTemplateIds().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No outpost loot templates saved."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Outpost loot templates: "
                + String.join(", ", data.getTemplateIds())), false);
        return 1;
    }

    /**
     * Marks a container to be filled from a saved template and not from a loot table. At least one
     * template must exist. When no template is named, one is picked at random from the saved ids;
     * a named template must exist. After that the checks match addOutpostLootContainer: looked-at
     * block within 16, inside the area, and a real container.
     */
    private static int addOutpostLootChest(CommandSourceStack source, String id, String templateId) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        OutpostSavedData data = OutpostSavedData.get(source.m_81377_());
        OutpostSavedData.Outpost outpost = editableOutpost(source, data, id);
        if (outpost == null) return 0;
        if (data.getTemplateIds().isEmpty()) {
            source.m_81352_(Component.m_237113_("Save at least one template first with /npc outpost saveTemplate <name>."));
            return 0;
        }
        // A new java.util.Random is made for each call, so repeated unnamed calls can pick
        // different templates for different chests.
        if (templateId == null) templateId = data.randomTemplateId(new java.util.Random());
        if (data.getTemplate(templateId) == null) {
            source.m_81352_(Component.m_237113_("Unknown loot template: " + templateId));
            return 0;
        }
        BlockPos pos = OutpostManager.lookedAtBlock(player, 16);
        if (pos == null) {
            source.m_81352_(Component.m_237113_("Look at the chest/container to mark."));
            return 0;
        }
        if (!outpost.contains(player.m_9236_().m_46472_().m_135782_(), pos)) {
            source.m_81352_(Component.m_237113_("That chest is outside the outpost area."));
            return 0;
        }
        Container container = OutpostManager.containerAt(player.m_284548_(), pos);
        if (container == null) {
            source.m_81352_(Component.m_237113_("That block is not a chest/container."));
            return 0;
        }
        // Replaces any existing marker at the same position, then empties the container, matching
        // the tier-based marking path.
        outpost.lootChests.removeIf(chest -> chest.pos.equals(pos));
        outpost.lootChests.add(new OutpostSavedData.LootChest(pos.m_7949_(), templateId));
        OutpostManager.clearContainer(container);
        data.m_77762_();
        String finalTemplateId = templateId;
        source.m_288197_(() -> Component.m_237113_("Marked reward container for " + id
                + " at " + pos.m_123344_() + " using template " + finalTemplateId
                + ". It stays empty until the outpost is cleared."), true);
        return 1;
    }

    /**
     * The shared guard for banner and reward-marker edits. It returns the outpost only when it
     * exists and is in READY state; otherwise it has already sent the error and returns null, so
     * callers just return 0.
     */
    private static OutpostSavedData.Outpost editableOutpost(
            CommandSourceStack source, OutpostSavedData data, String id) {
        OutpostSavedData.Outpost outpost = data.getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return null;
        }
        if (outpost.state != OutpostSavedData.State.READY) {
            source.m_81352_(Component.m_237113_("Reset " + id
                    + " before editing its banner or reward markers: /npc outpost reset " + id));
            return null;
        }
        return outpost;
    }

    /**
     * Checks, in order: a player source, a known outpost, the same dimension, standing near the
     * site, no validation issues, and then OutpostManager.start. Only the first validation issue
     * is shown, pointing to status for the rest. A false result from start covers an outpost that
     * is not READY or already running.
     */
    private static int startOutpost(CommandSourceStack source, String id) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(source.m_81377_()).getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        if (!player.m_9236_().m_46472_().m_135782_().equals(outpost.dimension)) {
            source.m_81352_(Component.m_237113_("Travel to the outpost's dimension ("
                    + outpost.dimension + ") before starting it."));
            return 0;
        }
        // The box ends at max + 1.0 so the last block column is included, and is then widened by
        // the 64.0 margin named in the reply. Example: minX 0 and maxX 9 give 0..10, so the player
        // must be within X -64..74, with Y and Z bounded the same way.
        net.minecraft.world.phys.AABB startArea = new net.minecraft.world.phys.AABB(
                outpost.minX, outpost.minY, outpost.minZ,
                outpost.maxX + 1.0, outpost.maxY + 1.0, outpost.maxZ + 1.0).m_82400_(64.0);
        if (!startArea.m_82390_(player.m_20182_())) {
            source.m_81352_(Component.m_237113_("Stand within 64 blocks of " + id + " before starting it."));
            return 0;
        }
        List<String> issues = OutpostManager.validationIssues(player.m_284548_(), outpost);
        if (!issues.isEmpty()) {
            source.m_81352_(Component.m_237113_("Outpost setup is incomplete: " + issues.get(0)
                    + ". Run /npc outpost status " + id + " for the full report."));
            return 0;
        }
        if (!OutpostManager.start(player.m_284548_(), player, outpost)) {
            source.m_81352_(Component.m_237113_("Outpost is not ready or is already active."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Started outpost " + id + "."), true);
        return 1;
    }

    /**
     * Only warns and always returns 0, even for a known id, because nothing has been changed. The
     * separate confirm node is the only route to rebuildOutpost.
     */
    private static int warnRebuildOutpost(CommandSourceStack source, String id) {
        if (OutpostSavedData.get(source.m_81377_()).getOutpost(id) == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        source.m_81352_(Component.m_237113_(
                "Rebuild overwrites the center of the protected area with the generated camp. "
                        + "For a hand-built encampment, do not continue. To confirm, run "
                        + "/npc outpost rebuild " + id + " confirm"));
        return 0;
    }

    /**
     * Relies on the boolean from OutpostManager.reset to detect an unknown id; any cleanup is done
     * inside that call.
     */
    private static int resetOutpost(CommandSourceStack source, String id) {
        if (!OutpostManager.reset(source.m_81377_(), id, true)) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Reset outpost " + id
                + ": enemies removed, loot cleared, challenge banner restored."), true);
        return 1;
    }

    /**
     * The outpost's dimension must be loaded before anything changes. The encounter is reset
     * first, the camp is then rebuilt in that level, and the saved data is touched afterwards,
     * which is the order the reply describes.
     */
    private static int rebuildOutpost(CommandSourceStack source, String id) {
        OutpostSavedData.Outpost outpost = OutpostSavedData.get(source.m_81377_()).getOutpost(id);
        if (outpost == null) {
            source.m_81352_(Component.m_237113_("Unknown outpost: " + id));
            return 0;
        }
        ServerLevel level = source.m_81377_().m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_, outpost.dimension));
        if (level == null) {
            source.m_81352_(Component.m_237113_("The outpost dimension is not available."));
            return 0;
        }
        OutpostManager.reset(source.m_81377_(), id, true);
        GeneratedOutpostBuilder.rebuild(level, outpost);
        OutpostSavedData.get(source.m_81377_()).m_77762_();
        source.m_288197_(() -> Component.m_237113_("Rebuilt " + outpost.displayName
                + " as the upgraded " + outpostFactionLabel(outpost)
                + " encampment and reset it to ready."), true);
        return 1;
    }

    /**
     * m_81375_ throws CommandSyntaxException when the source is not a player. The exception
     * becomes an error message and a null return, and callers turn that null into a 0 result.
     * triggerRaid, shieldBubble and setLineRanks repeat this pattern inline.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (CommandSyntaxException ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return null;
        }
    }

    /**
     * Removes one player's pending outpost selection, if any, without touching other players'
     * entries.
     */
    public static void clearOutpostSelection(UUID playerId) {
        OUTPOST_SELECTIONS.remove(playerId);
    }

    /**
     * Empties every player's pending selection. Nothing else in this class holds state that would
     * need clearing.
     */
    public static void clearRuntimeState() {
        OUTPOST_SELECTIONS.clear();
    }

    /**
     * Accepts only lowercase letters, digits, underscore and hyphen, at least one character long.
     * "north_fort-2" passes, while "North", "fort 2" and "" fail. The same rule is used for
     * outpost ids, template names and settlement ids.
     */
    private static boolean validStaffId(String id) {
        return id != null && id.matches("[a-z0-9_-]+");
    }

    /**
     * Turns underscores and hyphens into spaces and capitalises the first letter of each word.
     * Example: "old_fort-2" becomes "Old Fort 2". Empty pieces from repeated separators are
     * skipped.
     */
    private static String prettyId(String id) {
        String[] words = id.replace('_', ' ').replace('-', ' ').split(" ");
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) continue;
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // When every piece was blank, for example "__", no word is added and the raw id is
        // returned unchanged, so the display name is never empty.
        return out.isEmpty() ? id : out.toString();
    }

    /**
     * Requires a player source. A null override lets the biome decide between native raiders and
     * bandits, and a count of 0 asks RaidManager to size the raid itself. A false result from
     * startRaid produces the combined "disabled or already active" error.
     */
    private static int triggerRaid(CommandSourceStack source, Boolean nativeOverride, int count) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        // With no override, the raid is native when the biome at the player's block position
        // carries BiomeTags.f_207610_; the explicit native and european branches bypass this
        // check.
        boolean nativeBandits = nativeOverride != null
                ? nativeOverride
                : level.m_204166_(player.m_20183_()).m_203656_(BiomeTags.f_207610_);
        if (RaidManager.startRaid(level, player, nativeBandits, count)) {
            // Example: count 12 produces "Raid incoming: 12 native raiders.", while count 0
            // produces "a war party of bandits scaled to your forces."
            String size = count > 0 ? count + " " : "a war party of ";
            source.m_288197_(() -> Component.m_237113_("Raid incoming: " + size
                    + (nativeBandits ? "native raiders" : "bandits")
                    + (count > 0 ? "." : " scaled to your forces.")), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Raids are disabled, or you already have an active raid."));
        return 0;
    }

    /**
     * Stores the switch through RaidManager for the whole server. Per the reply, turning raids off
     * also ends raids already running.
     */
    private static int setRaidsEnabled(CommandSourceStack source, boolean enabled) {
        RaidManager.setEnabled(source.m_81377_(), enabled);
        source.m_288197_(() -> Component.m_237113_(enabled
                ? "Bandit raids enabled."
                : "Bandit raids disabled; active raids have been ended."), true);
        return 1;
    }

    /**
     * Only reads the server-wide flag from RaidManager and reports it.
     */
    private static int raidStatus(CommandSourceStack source) {
        boolean enabled = RaidManager.isEnabled(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("Bandit raids are "
                + (enabled ? "enabled." : "disabled.")), false);
        return 1;
    }

    /**
     * The battle handlers below only require a player and pass their arguments to
     * BattleScenarioManager. The manager's return value becomes the command result, and a null
     * nation lets the manager make its own choice.
     */
    private static int startBattle(CommandSourceStack source, int size, String nation) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .start(player, size, nation);
    }

    private static int stopBattle(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .stop(player, true);
    }

    /**
     * nationA and nationB are null unless typed, so a duel can start with neither, one, or both
     * sides named. The size limit of 8..100, or 8..80 for cavalry duels, is enforced by the
     * argument type.
     */
    private static int startAiDuel(CommandSourceStack source, int size, String nationA, String nationB) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .startDuel(player, size, nationA, nationB);
    }

    private static int startAiFreeDuel(CommandSourceStack source, int size, String nationA, String nationB) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .startFreeDuel(player, size, nationA, nationB);
    }

    private static int startAiCavalryDuel(CommandSourceStack source, int size, String nationA, String nationB) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .startCavalryDuel(player, size, nationA, nationB);
    }

    /**
     * The debug toggle and status are scoped to the calling player through BattleScenarioManager,
     * like the other battle commands.
     */
    private static int setBattleDebug(CommandSourceStack source, boolean enabled) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .setDebug(player, enabled);
    }

    private static int battleStatus(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        return player == null ? 0 : me.cysano.nativesandromans.manager.BattleScenarioManager
                .status(player);
    }

    /**
     * Collects AbstractRecruitEntity units within the player's bounding box widened by 48, keeping
     * only those that pass m_6084_() and isOwnedBy(player). The percentage becomes a scale factor,
     * so 65 gives 0.65 and 150 gives 1.5. FormationController lays out the BUBBLE shape centred on
     * the player's position, and the player's UUID is passed with it.
     */
    private static int shieldBubble(CommandSourceStack source, int sizePercent) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return 0;
        }
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82400_(48);
        java.util.List<com.talhanation.recruits.entities.AbstractRecruitEntity> units =
                level.m_6443_(com.talhanation.recruits.entities.AbstractRecruitEntity.class, box,
                        u -> u.m_6084_() && u.isOwnedBy(player));
        if (units.isEmpty()) {
            source.m_81352_(Component.m_237113_("No troops of yours nearby to form a shield bubble."));
            return 0;
        }
        me.cysano.nativesandromans.manager.FormationController.layout(
                me.cysano.nativesandromans.manager.FormationController.Shape.BUBBLE,
                player, units, player.m_20182_(), sizePercent / 100.0, true, player.m_20148_());
        source.m_288197_(() -> Component.m_237113_("Shield bubble! " + units.size()
                + " troops form up around you, shields outward."), true);
        return 1;
    }

    /**
     * The rank count is stored through FormationPreferences and also sent to the player's client
     * through NpcNetworking, so both sides use the same depth. The argument type limits it to
     * 1..20.
     */
    private static int setLineRanks(CommandSourceStack source, int ranks) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_("A player must run this command."));
            return 0;
        }
        me.cysano.nativesandromans.data.FormationPreferences.setLineRanks(player, ranks);
        me.cysano.nativesandromans.network.NpcNetworking.sendLineRanks(player, ranks);
        source.m_288197_(() -> Component.m_237113_(
                "Your line formations will now be " + ranks + " rank(s) deep."), false);
        return 1;
    }

    /**
     * Stores the server-wide campaign switch through CampaignManager and reports the new value.
     */
    private static int setCampaignsEnabled(CommandSourceStack source, boolean enabled) {
        CampaignManager.setEnabled(source.m_81377_(), enabled);
        source.m_288197_(() -> Component.m_237113_(
                "Rare barbarian base campaigns are now " + (enabled ? "enabled." : "disabled.")), true);
        return 1;
    }

    /**
     * Reports the stored switch together with the configured chance read from GameplayConfig at
     * the moment of the call.
     */
    private static int campaignStatus(CommandSourceStack source) {
        boolean enabled = CampaignManager.isEnabled(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(
                "Rare barbarian base campaigns are " + (enabled ? "enabled" : "disabled")
                        + ". Config chance: " + GameplayConfig.BARBARIAN_CAMPAIGN_CHANCE.get()
                        + " per eligible 30-second check."), false);
        return 1;
    }

    /**
     * Unlike triggerRaid, the raider type comes from the player's pledge, not from the biome. Only
     * a registered nation whose culture group is NATIVE_AMERICAN gives native raiders; no pledge
     * or an unknown id gives bandits. A count of 0 is passed through unchanged, and the warband
     * label is fixed.
     */
    private static int startCampaign(CommandSourceStack source, int count) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        String nationId = PlayerNationSavedData.get(source.m_81377_()).getNation(player.m_20148_());
        Nation nation = nationId == null ? null : NationRegistry.get(nationId);
        boolean nativeRaiders = nation != null && nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN;
        boolean started = RaidManager.startCampaignRaid(player.m_284548_(), player, nativeRaiders,
                count, "Staff-summoned Warband");
        if (!started) {
            source.m_81352_(Component.m_237113_("A raid is disabled or already active for this player."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Started a barbarian campaign against "
                + player.m_7755_().getString() + "."), true);
        return 1;
    }

    /**
     * The controller is centred on the player's block position in the player's current dimension,
     * stored as a string. The id must pass validStaffId and the nation must be registered, with
     * the exact case typed. The region id is looked up by MapModBridge.getRegionIdAt from two of
     * the player's coordinates only when "mapmod" is loaded; otherwise it is "", which the status
     * command shows as unmapped.
     */
    private static int createSettlement(CommandSourceStack source, String id, String nationId, int radius) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!validStaffId(id)) {
            source.m_81352_(Component.m_237113_(
                    "Invalid settlement id. Use lowercase letters, numbers, underscores or hyphens."));
            return 0;
        }
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_("Unknown nation: " + nationId));
            return 0;
        }
        SettlementSavedData data = SettlementSavedData.get(source.m_81377_());
        String regionId = ModList.get().isLoaded("mapmod")
                ? MapModBridge.getRegionIdAt(player.m_146903_(), player.m_146907_()) : "";
        SettlementSavedData.Controller controller = new SettlementSavedData.Controller(id,
                player.m_9236_().m_46472_().m_135782_().toString(), player.m_20183_(), radius, nationId, regionId);
        // A false result from data.add means the id is already taken, so nothing is stored.
        if (!data.add(controller)) {
            source.m_81352_(Component.m_237113_("Settlement controller already exists: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Created settlement controller " + id
                + " for " + nationId + " at " + player.m_20183_().m_123344_()
                + " (radius " + radius + ")"
                + (regionId.isBlank() ? "." : " in region " + regionId + ".")), true);
        return 1;
    }

    /**
     * Removes only the saved controller; as the reply says, NPCs it already produced are left in
     * the world.
     */
    private static int deleteSettlement(CommandSourceStack source, String id) {
        if (!SettlementSavedData.get(source.m_81377_()).remove(id)) {
            source.m_81352_(Component.m_237113_("Unknown settlement controller: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Deleted settlement controller " + id
                + ". Existing NPCs were left in place."), true);
        return 1;
    }

    /**
     * Flips the enabled flag on the live controller and then calls m_77762_() on the same saved
     * data. It fetches that data a second time through SettlementSavedData.get.
     */
    private static int setSettlementEnabled(CommandSourceStack source, String id, boolean enabled) {
        SettlementSavedData.Controller controller = SettlementSavedData.get(source.m_81377_()).get(id);
        if (controller == null) {
            source.m_81352_(Component.m_237113_("Unknown settlement controller: " + id));
            return 0;
        }
        controller.enabled = enabled;
        SettlementSavedData.get(source.m_81377_()).m_77762_();
        source.m_288197_(() -> Component.m_237113_("Settlement controller " + id
                + " is now " + (enabled ? "enabled." : "disabled.")), true);
        return 1;
    }

    /**
     * The result is the number of controllers, but 1 when there are none, so an empty list is not
     * reported as a failure. Each line includes the current state from SettlementManager.
     */
    private static int listSettlements(CommandSourceStack source) {
        var all = SettlementSavedData.get(source.m_81377_()).all();
        if (all.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No settlement controllers exist."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Settlement controllers:"), false);
        for (SettlementSavedData.Controller controller : all) {
            source.m_288197_(() -> Component.m_237113_("  " + controller.id + " — "
                    + controller.nationId + " at " + controller.center.m_123344_()
                    + " — " + SettlementManager.state(source.m_81377_(), controller)), false);
        }
        return all.size();
    }

    /**
     * Combines the live state from SettlementManager with the stored nation, region and radius. A
     * blank region id is shown as "unmapped".
     */
    private static int settlementStatus(CommandSourceStack source, String id) {
        SettlementSavedData.Controller controller = SettlementSavedData.get(source.m_81377_()).get(id);
        if (controller == null) {
            source.m_81352_(Component.m_237113_("Unknown settlement controller: " + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(controller.id + ": "
                + SettlementManager.state(source.m_81377_(), controller)
                + "; nation=" + controller.nationId
                + "; region=" + (controller.regionId.isBlank() ? "unmapped" : controller.regionId)
                + "; radius=" + controller.radius + "."), false);
        return 1;
    }

    /**
     * The "mapmod" check must pass first. The preview branch calls NationLinkManager.linkAll with
     * apply set to false and only reports what would be linked. The result is the number of links
     * found, and the unmatched regions and nations are listed separately so staff can fix them by
     * hand.
     */
    private static int linkAllNations(CommandSourceStack source, boolean apply) {
        if (!ModList.get().isLoaded("mapmod")) {
            source.m_81352_(Component.m_237113_("MapMod is not loaded."));
            return 0;
        }
        NationLinkManager.LinkResult result = NationLinkManager.linkAll(source.m_81377_(), apply);
        String action = apply ? "Linked" : "Preview found";
        source.m_288197_(() -> Component.m_237113_(action + " " + result.links().size()
                + " MapMod regions across " + result.representedNationCount()
                + " nations" + (apply ? " (" + result.changed() + " assignments changed)." : ".")), apply);
        if (!result.unmatchedRegions().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Unmatched MapMod regions: "
                    + String.join(", ", result.unmatchedRegions())), false);
        }
        if (!result.unmatchedNations().isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Nations without a matching MapMod region: "
                    + String.join(", ", result.unmatchedNations())), false);
        }
        if (!apply) {
            source.m_288197_(() -> Component.m_237113_(
                    "Run /npc linkAllNations to apply these assignments."), false);
        }
        return result.links().size();
    }

    /**
     * Uses the player's block position, level and m_146908_() as the yaw. Unlike most handlers it
     * lets CommandSyntaxException propagate, and Brigadier reports that error for a non-player
     * source.
     */
    private static int setNationSpawnHere(CommandSourceStack source, String nationId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        return setNationSpawn(source, nationId, player.m_20183_(),
                player.m_284548_(), player.m_146908_());
    }

    /**
     * For an explicit position, the level and the yaw come from the source itself, through
     * m_81372_() and the f_82471_ field of m_81376_(), not from a player. This form therefore has
     * no player requirement.
     */
    private static int setNationSpawn(CommandSourceStack source, String nationId,
                                      net.minecraft.core.BlockPos pos) {
        return setNationSpawn(source, nationId, pos, source.m_81372_(), source.m_81376_().f_82471_);
    }

    /**
     * All three entry points end here. The nation is checked first, then a NationSpawn is built
     * from the dimension id as a string, the integer block coordinates and the yaw, and is saved
     * under the nation id.
     */
    private static int setNationSpawn(CommandSourceStack source, String nationId,
                                      net.minecraft.core.BlockPos pos, ServerLevel level,
                                      float yaw) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_(
                    "Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        NationSavedData.NationSpawn spawn = new NationSavedData.NationSpawn(
                level.m_46472_().m_135782_().toString(),
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), yaw);
        NationSavedData.get(source.m_81377_()).setSpawn(nationId, spawn);
        source.m_288197_(() -> Component.m_237113_("Set " + nationId
                + " nation arrival point to " + spawn.x() + ", " + spawn.y()
                + ", " + spawn.z() + " in " + spawn.dimension() + "."), true);
        return 1;
    }

    /**
     * Returns 0 when no spawn is stored, matching the reply that the region fallback will be used
     * instead.
     */
    private static int getNationSpawn(CommandSourceStack source, String nationId) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_(
                    "Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        NationSavedData.NationSpawn spawn = NationSavedData.get(source.m_81377_())
                .getSpawn(nationId);
        if (spawn == null) {
            source.m_81352_(Component.m_237113_(nationId
                    + " has no authored arrival point; MapMod region fallback will be used."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(nationId + " arrival: "
                + spawn.x() + ", " + spawn.y() + ", " + spawn.z()
                + " in " + spawn.dimension() + " (yaw "
                + Math.round(spawn.yaw()) + ")."), false);
        return 1;
    }

    /**
     * Clearing a nation that has no stored spawn is reported as an error and returns 0, not
     * silently accepted.
     */
    private static int clearNationSpawn(CommandSourceStack source, String nationId) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_(
                    "Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        NationSavedData data = NationSavedData.get(source.m_81377_());
        if (data.getSpawn(nationId) == null) {
            source.m_81352_(Component.m_237113_(
                    nationId + " has no authored arrival point."));
            return 0;
        }
        data.clearSpawn(nationId);
        source.m_288197_(() -> Component.m_237113_("Cleared " + nationId
                + " arrival point; MapMod region fallback is active again."), true);
        return 1;
    }

    /**
     * Entries are printed sorted by nation id, so the output order is stable whatever order
     * getAllSpawns returns. The result is the number of spawns, or 1 when there are none.
     */
    private static int listNationSpawns(CommandSourceStack source) {
        java.util.Map<String, NationSavedData.NationSpawn> spawns =
                NationSavedData.get(source.m_81377_()).getAllSpawns();
        if (spawns.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No authored nation arrival points."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Authored nation arrival points:"), false);
        spawns.entrySet().stream().sorted(java.util.Map.Entry.comparingByKey())
                .forEach(entry -> {
                    NationSavedData.NationSpawn spawn = entry.getValue();
                    source.m_288197_(() -> Component.m_237113_("  " + entry.getKey() + " -> "
                            + spawn.x() + ", " + spawn.y() + ", " + spawn.z()
                            + " (" + spawn.dimension() + ")"), false);
                });
        return spawns.size();
    }

    /**
     * The actual move is done by NationJoinManager.teleportToConfiguredSpawn; a false result is
     * reported as no usable arrival point.
     */
    private static int teleportNationSpawn(CommandSourceStack source, ServerPlayer player,
                                           String nationId) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_(
                    "Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        if (!NationJoinManager.teleportToConfiguredSpawn(player, nationId)) {
            source.m_81352_(Component.m_237113_(
                    "No usable authored arrival point for " + nationId + "."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Teleported "
                + player.m_7755_().getString() + " to the " + nationId
                + " arrival point."), true);
        return 1;
    }

    /**
     * The nation must be registered, and the region id is checked with MapModBridge only when
     * "mapmod" is loaded; otherwise any region id is accepted. When the region already had a
     * nation, its NPCs are despawned before the new mapping is saved. The region banner is then
     * updated and NpcSpawner runs a spawn for the new nation.
     */
    private static int setNation(CommandSourceStack source, String regionId, String nationId) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_("Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        if (ModList.get().isLoaded("mapmod") && !MapModBridge.isRegionValid(regionId)) {
            source.m_81352_(Component.m_237113_("Region not found in MapMod: " + regionId));
            return 0;
        }
        NationSavedData data = NationSavedData.get(source.m_81377_());
        String existing = data.getNation(regionId);
        if (existing != null) {
            ServerLevel level = source.m_81377_().m_129783_();
            NpcSpawner.despawnRegion(level, regionId);
        }
        data.setNation(regionId, nationId);

        if (ModList.get().isLoaded("mapmod")) {
            MapModBridge.setRegionBanner(source.m_81377_(), regionId, nationId);
        }

        ServerLevel level = source.m_81377_().m_129783_();
        NpcSpawner.spawnInRegion(level, regionId, nationId);
        source.m_288197_(() -> Component.m_237113_("Set region " + regionId + " to nation " + nationId
                + ". Natural NPC spawning is now active in this region."), true);
        return 1;
    }

    /**
     * NPCs are despawned while the mapping still exists, and only then is the mapping removed and
     * the banner cleared with a null nation.
     */
    private static int removeNation(CommandSourceStack source, String regionId) {
        NationSavedData data = NationSavedData.get(source.m_81377_());
        if (data.getNation(regionId) == null) {
            source.m_81352_(Component.m_237113_("Region " + regionId + " has no nation assigned."));
            return 0;
        }
        ServerLevel level = source.m_81377_().m_129783_();
        NpcSpawner.despawnRegion(level, regionId);
        data.removeNation(regionId);

        if (ModList.get().isLoaded("mapmod")) {
            MapModBridge.setRegionBanner(source.m_81377_(), regionId, null);
        }

        source.m_288197_(() -> Component.m_237113_("Removed nation from region " + regionId + " and despawned all NPCs."), true);
        return 1;
    }

    /**
     * Prints each region-to-nation pair from the saved mappings, and returns 1 whether or not any
     * exist.
     */
    private static int listNations(CommandSourceStack source) {
        NationSavedData data = NationSavedData.get(source.m_81377_());
        Map<String, String> mappings = data.getAllMappings();
        if (mappings.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("No regions have nations assigned."), false);
            return 1;
        }
        source.m_288197_(() -> Component.m_237113_("Region -> Nation mappings:"), false);
        for (Map.Entry<String, String> entry : mappings.entrySet()) {
            source.m_288197_(() -> Component.m_237113_("  " + entry.getKey() + " -> " + entry.getValue()), false);
        }
        return 1;
    }

    /**
     * Needs an existing mapping, because the nation for the spawn comes from it; the spawn itself
     * is passed to NpcSpawner.spawnInRegion.
     */
    private static int spawnIn(CommandSourceStack source, String regionId) {
        NationSavedData data = NationSavedData.get(source.m_81377_());
        String nationId = data.getNation(regionId);
        if (nationId == null) {
            source.m_81352_(Component.m_237113_("Region " + regionId + " has no nation. Use /npc setNation first."));
            return 0;
        }
        ServerLevel level = source.m_81377_().m_129783_();
        NpcSpawner.spawnInRegion(level, regionId, nationId);
        source.m_288197_(() -> Component.m_237113_("Requested an immediate natural spawn cycle for region " + regionId + "."), true);
        return 1;
    }

    /**
     * Does not check for an assignment; NpcSpawner.despawnRegion is called for any region id
     * typed.
     */
    private static int clearRegion(CommandSourceStack source, String regionId) {
        ServerLevel level = source.m_81377_().m_129783_();
        NpcSpawner.despawnRegion(level, regionId);
        source.m_288197_(() -> Component.m_237113_("Cleared all NPCs from region " + regionId
                + ". They will naturally repopulate while its nation remains assigned."), true);
        return 1;
    }

    /**
     * Lists every registered nation id in NationRegistry's order, and always returns 1.
     */
    private static int listAvailableNations(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Available nations:"), false);
        for (String id : NationRegistry.getAllIds()) {
            source.m_288197_(() -> Component.m_237113_("  " + id), false);
        }
        return 1;
    }

    /**
     * The argument allows -100000..100000, but the reply and the player's notice both show the
     * value read back after saving.
     */
    private static int setReputation(CommandSourceStack source, ServerPlayer player, String nationId, int amount) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_("Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        ReputationSavedData reputation = ReputationSavedData.get(source.m_81377_());
        reputation.setReputation(player.m_20148_(), nationId, amount);
        // The stored value is clamped to -100..100, so that is what both are told.
        int stored = reputation.getReputation(player.m_20148_(), nationId);
        String nationName = NationRegistry.get(nationId).getDisplayName();
        source.m_288197_(() -> Component.m_237113_("Set " + player.m_7755_().getString()
                + "'s " + nationName + " reputation to " + stored + "."), true);
        player.m_5661_(Component.m_237113_("Your " + nationName
                + " reputation was set to " + stored + " by staff."), false);
        return 1;
    }

    /**
     * Fails when the player has no pledge. Otherwise the pledge is cleared, the codex is resent, a
     * charter is given only when none is already in the inventory, and both staff and player are
     * told which nation was released.
     */
    private static int resetNationChoice(CommandSourceStack source, ServerPlayer player) {
        PlayerNationSavedData choices = PlayerNationSavedData.get(source.m_81377_());
        String previous = choices.getNation(player.m_20148_());
        if (previous == null) {
            source.m_81352_(Component.m_237113_(
                    player.m_7755_().getString() + " has not pledged to a nation yet."));
            return 0;
        }

        // Clear the stored pledge and update the player's codex.
        choices.clearNation(player.m_20148_());
        NpcNetworking.sendNationCodex(player, false);

        // Give a replacement charter only if none is left in the inventory.
        boolean holdsCharter = false;
        // Scans every inventory slot and stops at the first NationCharterItem. A charter stored
        // anywhere outside this inventory is not counted.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (player.m_150109_().m_8020_(slot).m_41720_() instanceof me.cysano.nativesandromans.item.NationCharterItem) {
                holdsCharter = true;
                break;
            }
        }
        if (!holdsCharter) {
            ItemStack charter = new ItemStack(me.cysano.nativesandromans.registry.ModItems.NATION_CHARTER.get());
            // When m_36054_ returns false for the new charter, the stack is passed to m_36176_
            // instead. The same fallback is used for modifier scrolls.
            if (!player.m_150109_().m_36054_(charter)) player.m_36176_(charter, false);
        }

        // The friendly name from NationAffiliations is used only while the old nation is still
        // registered; otherwise the raw stored id is shown.
        Nation previousNation = NationRegistry.get(previous);
        String previousName = previousNation != null
                ? NationAffiliations.displayName(previous) : previous;
        source.m_288197_(() -> Component.m_237113_("Reset "
                + player.m_7755_().getString() + "'s nation pledge (was "
                + previousName + "). They may choose again with a charter."), true);
        player.m_5661_(Component.m_237113_("Staff have released you from"
                + " your pledge to " + previousName
                + ". Use a Charter of Nations to pledge anew."), false);
        return 1;
    }

    /**
     * Clears any existing pledge before calling NationJoinManager.join, so join always starts from
     * a player with no stored nation, whatever they held before.
     */
    private static int setNationChoice(CommandSourceStack source, ServerPlayer player, String nationId) {
        if (NationRegistry.get(nationId) == null) {
            source.m_81352_(Component.m_237113_("Unknown nation: " + nationId + ". Use /npc nations to list."));
            return 0;
        }
        PlayerNationSavedData choices = PlayerNationSavedData.get(source.m_81377_());
        choices.clearNation(player.m_20148_());
        me.cysano.nativesandromans.manager.NationJoinManager.join(player, nationId);
        source.m_288197_(() -> Component.m_237113_("Pledged " + player.m_7755_().getString()
                + " to " + NationAffiliations.displayName(nationId) + "."), true);
        return 1;
    }

    /**
     * Only reads the pledge. It shows the friendly name for a registered nation, the raw id for an
     * unregistered one, and always returns 1.
     */
    private static int getNationChoice(CommandSourceStack source, ServerPlayer player) {
        String nationId = PlayerNationSavedData.get(source.m_81377_()).getNation(player.m_20148_());
        Nation nation = nationId != null ? NationRegistry.get(nationId) : null;
        String text = nationId == null
                ? player.m_7755_().getString() + " has not pledged to a nation."
                : player.m_7755_().getString() + " is pledged to "
                + (nation != null ? NationAffiliations.displayName(nationId) : nationId) + ".";
        source.m_288197_(() -> Component.m_237113_(text), false);
        return 1;
    }

    /**
     * Resolves the modifier with EquipmentModifier.byId, which is the same id list offered as
     * suggestions, and builds the item with ModifierHelper.scroll. An unknown id returns 0 before
     * any item is made.
     */
    private static int giveModifierScroll(CommandSourceStack source, ServerPlayer player, String modifierId) {
        EquipmentModifier modifier = EquipmentModifier.byId(modifierId);
        if (modifier == null) {
            source.m_81352_(Component.m_237113_("Unknown equipment modifier: " + modifierId));
            return 0;
        }
        ItemStack scroll = me.cysano.nativesandromans.modifier.ModifierHelper.scroll(modifier);
        if (!player.m_150109_().m_36054_(scroll)) player.m_36176_(scroll, false);
        source.m_288197_(() -> Component.m_237113_("Gave " + player.m_7755_().getString()
                + " a Scroll of " + modifier.displayName + "."), true);
        return 1;
    }
}
