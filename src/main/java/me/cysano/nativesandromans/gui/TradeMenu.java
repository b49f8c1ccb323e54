/*
 * Builds and runs a trading screen between a player and one NPC. Stock is generated when the menu
 * is created and is seeded from the player, the NPC and the current market cycle. On the server,
 * loadTrades reads reputation and market condition, fills the buy and sell lists, and adjusts
 * prices. The client gets the same lists by rebuilding them from the shared seed, then reads the
 * server-computed tier and flags from the packet buffer. Button ids either buy from buyTrades,
 * sell everything in the nine sell slots for coins, or open reforging. Each exchange updates
 * reputation, legacy and quest progress.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationEquipment;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.TradeOffer;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.manager.LegacyManager;
import me.cysano.nativesandromans.manager.MarketManager;
import me.cysano.nativesandromans.manager.QuestManager;
import me.cysano.nativesandromans.manager.ReputationManager;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;
import me.cysano.nativesandromans.registry.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

public class TradeMenu extends AbstractContainerMenu {
    /**
     * Button ids 100 and 101 sit above any buy index, because at most nine buy offers are ever
     * kept, so they cannot clash with offer indices.
     */
    public static final int SELL_BUTTON = 100;
    public static final int FORGE_BUTTON = 101;

    /**
     * Resolved again on every button press and validity check, rather than holding the entity
     * itself.
     */
    private final int npcEntityId;
    /**
     * Zero means "derive the seed from player and NPC" inside loadTrades. A nonzero value makes
     * both sides build the same stock.
     */
    private final long marketSeed;
    /**
     * Capped at MAX_VISIBLE_BUY_TRADES. Index order matters, because a buy button id is a position
     * in this list.
     */
    private final List<TradeOffer> buyTrades = new ArrayList<>();
    private final List<TradeOffer> sellTrades = new ArrayList<>();
    /**
     * Accepts only stacks matching an unlocked sell offer. The check depends on sellTrades and
     * reputationTier, so it only gives useful answers after loadTrades or createClient has filled
     * them.
     */
    private final ItemStackHandler sellSlots = new ItemStackHandler(9) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return isSellable(stack);
        }
    };
    /**
     * These four stay at their defaults (0 or false) on the client until createClient overwrites
     * them from the buffer.
     */
    private int reputationTier;
    private int marketCondition;
    private boolean smith;
    private boolean hostile;

    public TradeMenu(int containerId, Inventory playerInventory, int npcEntityId) {
        this(containerId, playerInventory, npcEntityId, 0L);
    }

    /**
     * Trades are loaded before any slot is registered. Slot indices are 0 to 8 for sell slots, 9
     * to 35 for the three inventory rows and 36 to 44 for the hotbar; m_7648_ relies on this
     * layout.
     */
    public TradeMenu(int containerId, Inventory playerInventory, int npcEntityId, long marketSeed) {
        super(ModMenuTypes.TRADE_MENU.get(), containerId);
        this.npcEntityId = npcEntityId;
        this.marketSeed = marketSeed;
        // Passes the inventory's owning Player so the NPC can be looked up in that player's level.
        loadTrades(playerInventory.f_35978_);

        for (int i = 0; i < 9; i++) {
            this.m_38897_(new SlotItemHandler(sellSlots, i, 8 + i * 18, 141));
        }
        int inventoryX = 8;
        int inventoryY = 188;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, inventoryX + col * 18, inventoryY + row * 18));
        }
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInventory, col, inventoryX + col * 18, inventoryY + 58));
    }

    /**
     * The buffer must be read in exactly the order the server wrote it: entity id, seed, tier,
     * condition, smith flag, hostile flag. The tier and condition arrive from the server because
     * loadTrades only reads them for a ServerPlayer.
     */
    public static TradeMenu createClient(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        int npcEntityId = buffer.readInt();
        long marketSeed = buffer.readLong();
        TradeMenu menu = new TradeMenu(containerId, inventory, npcEntityId, marketSeed);
        menu.reputationTier = buffer.readInt();
        menu.marketCondition = buffer.readInt();
        menu.smith = buffer.readBoolean();
        menu.hostile = buffer.readBoolean();
        // Run here rather than in loadTrades, because on the client the tier and condition are
        // only known after the buffer reads above. The server runs it once in loadTrades instead.
        menu.applyPriceAdjustments();
        return menu;
    }

    // The seed changes once per market cycle, so stock rotates per player and NPC.
    public static long createMarketSeed(Player player, NpcEntity npc) {
        // Integer division groups time into cycles of 48000 units, so the seed, and with it the
        // stock, stays fixed within one cycle.
        long marketCycle = player.m_9236_().m_46467_() / 48000L;
        // Mixing both UUID halves of player and NPC with different rotations lets different pairs
        // get different seeds. Multiplying the cycle by the odd constant wraps silently on
        // overflow and spreads consecutive cycles across many bits.
        return player.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(player.m_20148_().getLeastSignificantBits(), 7)
                ^ Long.rotateLeft(npc.m_20148_().getMostSignificantBits(), 17)
                ^ npc.m_20148_().getLeastSignificantBits()
                ^ marketCycle * 0x9e3779b97f4a7c15L;
    }

    /**
     * Returns early with empty lists if the id no longer names an NpcEntity or the nation is
     * unknown. Reputation and market condition are only read for a ServerPlayer.
     */
    private void loadTrades(Player player) {
        Entity entity = player.m_9236_().m_6815_(npcEntityId);
        if (!(entity instanceof NpcEntity npc)) return;
        this.smith = npc.getRole() == NpcRole.SMITH;
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return;
        if (player instanceof ServerPlayer serverPlayer) {
            ReputationSavedData data = ReputationSavedData.get(serverPlayer.m_20194_());
            this.reputationTier = data.getReputationTier(serverPlayer.m_20148_(), npc.getNationId());
            // Any negative reputation marks the player hostile. The button handler re-checks the
            // live value rather than trusting this flag.
            this.hostile = data.getReputation(serverPlayer.m_20148_(), npc.getNationId()) < 0;
            this.marketCondition = MarketManager.condition(serverPlayer, npc);
        }
        ItemStack nationBanner = ModItems.banner(nation.getId());
        // The banner, when the nation has one, always takes slot 0 of buyTrades ahead of any
        // rotated stock.
        if (!nationBanner.m_41619_()) buyTrades.add(new TradeOffer(nationBanner, 60, 1, TradeOffer.Type.PLAYER_BUYS));

        // Each pool below shuffles with this seed XORed by its own constant. This keeps the pools
        // from being ordered the same way while staying reproducible.
        long seed = marketSeed != 0L ? marketSeed : createMarketSeed(player, npc);
        if (this.smith) {
            addNationSmithStock(nation, seed);
        } else {
            addRareHerbalStock(nation, seed);
            // Counts the banner and any herb offer so rotateVisibleTrades keeps them in front. For
            // example, 2 fixed entries plus 15 role trades leaves those 2 plus 7 shuffled role
            // trades.
            int fixedBuyTrades = buyTrades.size();
            buyTrades.addAll(TradeOffer.getBuyTrades(npc.getRole(), nation.getCultureGroup()));
            rotateVisibleTrades(buyTrades, seed ^ 0xB0175EEDL, fixedBuyTrades);
        }
        sellTrades.addAll(TradeOffer.getSellTrades(npc.getRole(), nation.getCultureGroup()));
        // Sell offers are also trimmed to nine, with none held fixed.
        rotateVisibleTrades(sellTrades, seed ^ 0x5E11DEAL, 0);
        if (player instanceof ServerPlayer) applyPriceAdjustments();
    }

    private void applyPriceAdjustments() {
        MarketManager.adjustPrices(buyTrades, reputationTier, marketCondition);
        MarketManager.adjustPrices(sellTrades, reputationTier, marketCondition);
    }

    /**
     * Smith stock is filled in priority order: kit pieces go straight into buyTrades, then at most
     * two rotating weapons, then market items until nine entries exist. Later groups get whatever
     * room is left.
     */
    private void addNationSmithStock(Nation nation, long seed) {
        NationEquipment.Kit kit = NationEquipment.get(nation.getId());
        addRegistryOffer(kit.helmet(), 130, 1);
        addRegistryOffer(kit.chest(), 210, 2);
        addRegistryOffer(kit.legs(), 180, 2);
        addRegistryOffer(kit.boots(), 105, 1);
        addRegistryOffer(kit.shield(), 100, 1);

        List<TradeOffer> nationWeapons = new ArrayList<>();
        Set<Item> weapons = new LinkedHashSet<>();
        for (HireOffer hire : HireOffer.forNation(nation)) {
            Item icon = hire.icon();
            // Skips null icons, the Items.f_41852_ value, and icons already seen, so two hires
            // sharing a weapon produce one offer.
            if (icon == null || icon == Items.f_41852_ || !weapons.add(icon)) continue;
            // Half the hire cost, clamped to 45 to 300. A cost of 500 gives 250, a cost of 40
            // gives 20 and is raised to 45, and a cost of 800 gives 400 and is lowered to 300.
            int price = Math.max(45, Math.min(300, hire.cost() / 2));
            // Maps hire reputation to a tier. For example, 100 or more gives 3, 60 gives 2, 25
            // gives 1, and 10 gives 0.
            int tier = hire.requiredReputation() >= 100 ? 3 : hire.requiredReputation() >= 50 ? 2 : hire.requiredReputation() >= 20 ? 1 : 0;
            addPoolOffer(nationWeapons, icon, price, tier);
        }
        addRotatingOffers(nationWeapons, seed ^ 0x4E4154494F4E4CL, 2);

        List<TradeOffer> market = new ArrayList<>();
        if (nation.getCultureGroup() == CultureGroup.NATIVE_AMERICAN) {
            addNativeMarketStock(market);
        } else {
            addImperialMarketStock(market, nation);
        }
        if (nation.getId().equals("italia")) {
            addPoolRegistryOffer(market, "romancraft:vex_1", 280, 2);
            addPoolRegistryOffer(market, "romancraft:sig_1", 320, 3);
            addPoolOffer(market, ModItems.AQUILA.get(), 420, 3);
        }
        // The market pool may hold dozens of items. Only the first few after shuffling fit,
        // because buyTrades stops at nine in total.
        addRotatingOffers(market, seed ^ 0x4D41524B45544CL, MAX_VISIBLE_BUY_TRADES);
    }

    private static final int MAX_VISIBLE_BUY_TRADES = 9;

    private void addNativeMarketStock(List<TradeOffer> pool) {
        addPoolOffer(pool, ModItems.NATIVE_STONE_AXE.get(), 28, 0);
        addPoolOffer(pool, ModItems.BONE_KNIFE.get(), 22, 0);
        addPoolOffer(pool, ModItems.NATIVE_BOW.get(), 55, 0);
        addPoolOffer(pool, ModItems.TOMAHAWK.get(), 70, 1);
        addPoolOffer(pool, ModItems.GUNSTOCK_CLUB.get(), 80, 1);
        addPoolOffer(pool, ModItems.NATIVE_SHIELD.get(), 85, 1);
        addPoolOffer(pool, ModItems.WARCLUB_MACANA.get(), 120, 2);
        addPoolOffer(pool, ModItems.WARBONNET.get(), 140, 2);
        addNativeArmorSet(pool, ModItems.MAYAN_HELMET.get(), ModItems.MAYAN_CHESTPLATE.get(), ModItems.MAYAN_LEGGINGS.get(), ModItems.MAYAN_BOOTS.get(), 2);
        addNativeArmorSet(pool, ModItems.TEOTIHUACAN_HELMET.get(), ModItems.TEOTIHUACAN_CHESTPLATE.get(), ModItems.TEOTIHUACAN_LEGGINGS.get(), ModItems.TEOTIHUACAN_BOOTS.get(), 2);
        addNativeArmorSet(pool, ModItems.JAGUAR_AZTEC_HELMET.get(), ModItems.JAGUAR_AZTEC_CHESTPLATE.get(), ModItems.JAGUAR_AZTEC_LEGGINGS.get(), ModItems.JAGUAR_AZTEC_BOOTS.get(), 2);
        addNativeArmorSet(pool, ModItems.HOPEWELL_HELMET.get(), ModItems.HOPEWELL_CHESTPLATE.get(), ModItems.HOPEWELL_LEGGINGS.get(), ModItems.HOPEWELL_BOOTS.get(), 1);
        addNativeArmorSet(pool, ModItems.HOHOKAM_HELMET.get(), ModItems.HOHOKAM_CHESTPLATE.get(), ModItems.HOHOKAM_LEGGINGS.get(), ModItems.HOHOKAM_BOOTS.get(), 1);
        addNativeArmorSet(pool, ModItems.CIBONEY_HELMET.get(), ModItems.CIBONEY_CHESTPLATE.get(), ModItems.CIBONEY_LEGGINGS.get(), ModItems.CIBONEY_BOOTS.get(), 1);
    }

    private void addNativeArmorSet(List<TradeOffer> pool, Item helmet, Item chestplate, Item leggings, Item boots, int tier) {
        addPoolOffer(pool, helmet, 140, tier);
        addPoolOffer(pool, chestplate, 220, tier);
        addPoolOffer(pool, leggings, 190, tier);
        addPoolOffer(pool, boots, 115, tier);
    }

    /**
     * The home nation's kit is skipped here because addNationSmithStock already put it directly
     * into buyTrades.
     */
    private void addImperialMarketStock(List<TradeOffer> pool, Nation homeNation) {
        addRomanCoreStock(pool);
        for (Nation nation : NationRegistry.getAll()) {
            if (nation.getCultureGroup() != CultureGroup.ROMAN || nation.getId().equals(homeNation.getId())) continue;
            NationEquipment.Kit kit = NationEquipment.get(nation.getId());
            addPoolRegistryOffer(pool, kit.helmet(), 175, 2);
            addPoolRegistryOffer(pool, kit.chest(), 285, 3);
            addPoolRegistryOffer(pool, kit.legs(), 245, 3);
            addPoolRegistryOffer(pool, kit.boots(), 150, 2);
            addPoolRegistryOffer(pool, kit.shield(), 145, 2);
        }
    }

    private void addRomanCoreStock(List<TradeOffer> pool) {
        addPoolOffer(pool, ModItems.GLADIUS.get(), 115, 1);
        addPoolOffer(pool, ModItems.MAINZ_GLADIUS.get(), 180, 2);
        addPoolOffer(pool, ModItems.POMPEII_GLADIUS.get(), 270, 3);
        addPoolOffer(pool, ModItems.PILUM.get(), 95, 1);
        addPoolOffer(pool, ModItems.VEXILLUM.get(), 280, 2);
        addPoolOffer(pool, ModItems.VEXILLUM_2.get(), 280, 2);
        addPoolOffer(pool, ModItems.VEXILLUM_3.get(), 280, 2);
        addPoolOffer(pool, ModItems.VEXILLUM_4.get(), 280, 2);
        addPoolOffer(pool, ModItems.VEXILLUM_5.get(), 280, 2);
        addRomanArmorSet(pool, ModItems.LEGIONNAIRE_HELMET.get(), ModItems.LEGIONNAIRE_CHESTPLATE.get(), ModItems.LEGIONNAIRE_LEGGINGS.get(), ModItems.LEGIONNAIRE_BOOTS.get(), 2);
        addRomanArmorSet(pool, ModItems.MILITES_HELMET.get(), ModItems.MILITES_CHESTPLATE.get(), ModItems.MILITES_LEGGINGS.get(), ModItems.MILITES_BOOTS.get(), 2);
        addRomanArmorSet(pool, ModItems.OPTIO_HELMET.get(), ModItems.OPTIO_CHESTPLATE.get(), ModItems.OPTIO_LEGGINGS.get(), ModItems.OPTIO_BOOTS.get(), 2);
        addRomanArmorSet(pool, ModItems.CENTURION_HELMET.get(), ModItems.CENTURION_CHESTPLATE.get(), ModItems.CENTURION_LEGGINGS.get(), ModItems.CENTURION_BOOTS.get(), 3);
        addRomanArmorSet(pool, ModItems.AQUILIFER_HELMET.get(), ModItems.AQUILIFER_CHESTPLATE.get(), ModItems.AQUILIFER_LEGGINGS.get(), ModItems.AQUILIFER_BOOTS.get(), 3);
        addRomanArmorSet(pool, ModItems.LEGATUS_HELMET.get(), ModItems.LEGATUS_CHESTPLATE.get(), ModItems.LEGATUS_LEGGINGS.get(), ModItems.LEGATUS_BOOTS.get(), 4);
        addRomanArmorSet(pool, ModItems.CONSUL_HELMET.get(), ModItems.CONSUL_CHESTPLATE.get(), ModItems.CONSUL_LEGGINGS.get(), ModItems.CONSUL_BOOTS.get(), 4);
        addRomanArmorSet(pool, ModItems.PRAETORIAN_CENTURIONES_HELMET.get(), ModItems.PRAETORIAN_CENTURIONES_CHESTPLATE.get(), ModItems.PRAETORIAN_CENTURIONES_LEGGINGS.get(), ModItems.PRAETORIAN_CENTURIONES_BOOTS.get(), 4);
    }

    private void addRomanArmorSet(List<TradeOffer> pool, Item helmet, Item chestplate, Item leggings, Item boots, int tier) {
        // Price rises with tier. A tier 2 set costs 200, 320, 275 and 165, while a tier 4 set
        // costs 230, 380, 325 and 195.
        addPoolOffer(pool, helmet, 170 + tier * 15, tier);
        addPoolOffer(pool, chestplate, 260 + tier * 30, tier);
        addPoolOffer(pool, leggings, 225 + tier * 25, tier);
        addPoolOffer(pool, boots, 135 + tier * 15, tier);
    }

    /**
     * Drops the offer silently when the list is full, when the id does not parse, or, through
     * addItemOffer, when the lookup gives null or Items.f_41852_.
     */
    private void addRegistryOffer(String itemId, int price, int requiredReputation) {
        if (buyTrades.size() >= MAX_VISIBLE_BUY_TRADES) return;
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) return;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        addItemOffer(item, price, requiredReputation);
    }

    private void addItemOffer(Item item, int price, int requiredReputation) {
        if (buyTrades.size() >= MAX_VISIBLE_BUY_TRADES) return;
        // Also refuses an item already offered, so no item appears twice among visible buys.
        if (item == null || item == Items.f_41852_ || hasBuyOffer(item)) return;
        buyTrades.add(new TradeOffer(new ItemStack(item), price, requiredReputation, TradeOffer.Type.PLAYER_BUYS));
    }

    private void addPoolRegistryOffer(List<TradeOffer> pool, String itemId, int price, int requiredReputation) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) return;
        addPoolOffer(pool, ForgeRegistries.ITEMS.getValue(id), price, requiredReputation);
    }

    /**
     * An item is rejected if it is already in buyTrades or already in this pool. A candidate that
     * later lands in buyTrades is checked again in addRotatingOffers.
     */
    private void addPoolOffer(List<TradeOffer> pool, Item item, int price, int requiredReputation) {
        if (item == null || item == Items.f_41852_ || hasBuyOffer(item)) return;
        for (TradeOffer offer : pool) {
            if (offer.getItem().m_150930_(item)) return;
        }
        pool.add(new TradeOffer(new ItemStack(item), price, requiredReputation, TradeOffer.Type.PLAYER_BUYS));
    }

    /**
     * The seeded shuffle makes selection reproducible. The loop stops when buyTrades reaches nine
     * or when maxToTry offers have been added, whichever comes first. Duplicates skipped here do
     * not count toward maxToTry.
     */
    private void addRotatingOffers(List<TradeOffer> pool, long seed, int maxToTry) {
        Collections.shuffle(pool, new Random(seed));
        int added = 0;
        for (TradeOffer offer : pool) {
            if (buyTrades.size() >= MAX_VISIBLE_BUY_TRADES || added >= maxToTry) break;
            Item item = offer.getItem().m_41720_();
            if (hasBuyOffer(item)) continue;
            buyTrades.add(offer);
            added++;
        }
    }

    /**
     * Each rare item appears only for its listed nations, and only when the seeded roll falls
     * below 0.20. The roll is fixed for a given seed, so the item stays present or absent for the
     * whole cycle.
     */
    private void addRareHerbalStock(Nation nation, long seed) {
        Random random = new Random(seed ^ 0x5350495249545331L);
        if (nation.getId().equals("ciboney")) {
            if (random.nextFloat() < 0.20F) addItemOffer(ModItems.AYAHUASCA.get(), 120, 1);
        } else if (nation.getId().equals("jutes") || nation.getId().equals("caledonia")) {
            if (random.nextFloat() < 0.20F) addItemOffer(ModItems.MUSCARIA_MUSHROOM.get(), 40, 1);
        }
    }

    /**
     * A list of zero or one entries is returned as is. Otherwise the first preserveCount entries
     * keep their order, the rest are shuffled, and the list is refilled up to nine. If the fixed
     * entries already fill nine places, no rotating entries are added.
     */
    private void rotateVisibleTrades(List<TradeOffer> trades, long seed, int preserveCount) {
        if (trades.size() <= 1) return;
        List<TradeOffer> fixed = new ArrayList<>();
        List<TradeOffer> rotating = new ArrayList<>(trades);
        for (int i = 0; i < Math.min(preserveCount, trades.size()); i++) fixed.add(rotating.remove(0));
        Collections.shuffle(rotating, new Random(seed));
        trades.clear();
        trades.addAll(fixed);
        int limit = Math.max(0, MAX_VISIBLE_BUY_TRADES - trades.size());
        for (int i = 0; i < Math.min(limit, rotating.size()); i++) trades.add(rotating.get(i));
    }

    /**
     * Linear scan using m_150930_ against each buy offer's item. Buy lists are small, so the
     * repeated scans during stock building stay cheap.
     */
    private boolean hasBuyOffer(Item item) {
        for (TradeOffer offer : buyTrades) {
            if (offer.getItem().m_150930_(item)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // On the non-server side this only reports whether the id names a known button or a
        // current buy index. No trade logic runs there.
        if (!(player instanceof ServerPlayer sp)) return id == SELL_BUTTON || id == FORGE_BUTTON
                || (id >= 0 && id < buyTrades.size());
        NpcEntity npc = getNpc(player);
        if (npc == null) return false;
        ReputationSavedData data = ReputationSavedData.get(sp.m_20194_());
        // Hostility is read live from saved data, so reputation lost while the menu is open blocks
        // trading at once.
        if (data.getReputation(sp.m_20148_(), npc.getNationId()) < 0) {
            npc.speak("I will not trade with one who is hostile to my people.");
            return false;
        }
        if (id == SELL_BUTTON) return sellAll(sp, npc);
        if (id == FORGE_BUTTON) {
            if (npc.getRole() != NpcRole.SMITH) return false;
            npc.openReforgeScreen(sp);
            return true;
        }
        // Any id outside the special buttons must index an existing buy offer; anything else is
        // refused.
        if (id < 0 || id >= buyTrades.size()) return false;

        TradeOffer offer = buyTrades.get(id);
        // Offers above the player's tier stay visible but cannot be bought.
        if (!offer.isUnlocked(reputationTier)) {
            return false;
        }
        if (!MarketManager.hasStock(sp, npc, offer)) {
            npc.speak("That item is sold out. My stock changes with the next market day.");
            return false;
        }
        // Coins are taken before the purchase is recorded, so a failed payment leaves the stock
        // count untouched.
        if (!RomanCoinItem.takeCoins(sp, offer.getCoinValue())) {
            npc.speak("You do not have enough coin for that.");
            return false;
        }
        MarketManager.recordPurchase(sp, npc, offer);
        ItemStack bought = offer.getItem();
        // If m_36054_ reports it could not place the stack, the stack is handed to m_36176_
        // instead.
        if (!sp.m_150109_().m_36054_(bought)) sp.m_36176_(bought, false);
        ReputationManager.change(sp, npc.getNationId(), 1, "made a local purchase");
        LegacyManager.record(sp, LegacyManager.TRADE);
        npc.speak("A fair trade. May it serve you well.");
        recordTradeProgress(sp, npc);
        m_38946_();
        return true;
    }

    /**
     * Each slot sells whole multiples of the offer's unit count. For example, with a unit of 4 and
     * 10 items in the slot, 2 trades are made, 8 items are extracted and 2 stay behind. When
     * nothing sells, no coins, reputation or quest progress are granted.
     */
    private boolean sellAll(ServerPlayer player, NpcEntity npc) {
        int totalValue = 0;
        for (int slot = 0; slot < sellSlots.getSlots(); slot++) {
            ItemStack stack = sellSlots.getStackInSlot(slot);
            TradeOffer offer = findSellOffer(stack);
            if (offer == null) continue;
            int unitCount = offer.getItem().m_41613_();
            int trades = stack.m_41613_() / unitCount;
            if (trades <= 0) continue;
            totalValue += trades * offer.getCoinValue();
            sellSlots.extractItem(slot, trades * unitCount, false);
        }
        if (totalValue <= 0) return false;
        RomanCoinItem.giveCoins(player, totalValue);
        ReputationManager.change(player, npc.getNationId(), 1, "supplied the local market");
        LegacyManager.record(player, LegacyManager.TRADE);
        npc.speak("Good wares. Here is your coin.");
        recordTradeProgress(player, npc);
        m_38946_();
        return true;
    }

    private static void recordTradeProgress(ServerPlayer player, NpcEntity npc) {
        // Quest state is only sent to the client when recordAction reports a change.
        if (QuestManager.recordAction(player, Quest.QuestType.TRADE, npc.getNationId())) {
            NpcNetworking.sendQuestSync(player, false);
        }
    }

    /**
     * Coin items never match any offer. The first unlocked sell offer whose stack passes m_150942_
     * is chosen, so list order decides which offer wins.
     */
    private TradeOffer findSellOffer(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41720_() instanceof RomanCoinItem) return null;
        for (TradeOffer offer : sellTrades) {
            if (!offer.isUnlocked(reputationTier)) continue;
            ItemStack wanted = offer.getItem();
            if (ItemStack.m_150942_(stack, wanted)) return offer;
        }
        return null;
    }

    private boolean isSellable(ItemStack stack) { return findSellOffer(stack) != null; }

    private NpcEntity getNpc(Player player) {
        Entity entity = player.m_9236_().m_6815_(npcEntityId);
        return entity instanceof NpcEntity npc ? npc : null;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Sell slots occupy indices 0 to 8. Shift-moving from there targets range 9 to 45, and
        // from player slots it targets 0 to 9, but only if the stack is sellable. The unchanged
        // copy is returned on success, and an empty stack is returned on failure.
        Slot slot = this.m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        if (index < 9) {
            if (!this.m_38903_(original, 9, 45, true)) return ItemStack.f_41583_;
        } else {
            if (!isSellable(original) || !this.m_38903_(original, 0, 9, false)) return ItemStack.f_41583_;
        }
        if (original.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Returns early when f_46443_ is set. Otherwise each sell slot is emptied into the
        // player's inventory, falling back to m_36176_ for anything that does not fit, so items
        // are not lost when the menu closes.
        if (player.m_9236_().f_46443_) return;
        for (int i = 0; i < sellSlots.getSlots(); i++) {
            ItemStack stack = sellSlots.extractItem(i, Integer.MAX_VALUE, false);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        NpcEntity npc = getNpc(player);
        // The menu stays valid only while the NPC resolves, m_6084_ holds, and it is within 12
        // units of the player.
        return npc != null && npc.m_6084_() && npc.m_20270_(player) <= 12.0F;
    }

    public int getNpcEntityId() { return npcEntityId; }
    /**
     * These getters return the live lists, not copies, so callers see and can change the menu's
     * own offers.
     */
    public List<TradeOffer> getBuyTrades() { return buyTrades; }
    public List<TradeOffer> getSellTrades() { return sellTrades; }
    public int getReputationTier() { return reputationTier; }
    public boolean isSmith() { return smith; }
    public boolean isHostile() { return hostile; }

    /**
     * Shows what sellAll would pay without taking anything. Integer division happens before the
     * multiply: 10 items with a unit of 4 and value 5 gives 2 * 5 = 10.
     */
    public int getSellValue() {
        int value = 0;
        for (int i = 0; i < sellSlots.getSlots(); i++) {
            ItemStack stack = sellSlots.getStackInSlot(i);
            TradeOffer offer = findSellOffer(stack);
            if (offer != null) value += stack.m_41613_() / offer.getItem().m_41613_() * offer.getCoinValue();
        }
        return value;
    }
}
