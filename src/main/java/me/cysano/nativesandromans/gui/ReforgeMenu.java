/*
 * Runs a smith's forge service as a container menu: the player places one piece of equipment in a
 * single forge slot and pays coins to reforge its marks, reforge them toward a chosen family, or
 * temper one mark. Prices come from the NPC's trade lists, built at construction from its role and
 * its nation's culture group, scaled by the item's material units. Each paid action refuses while
 * the shared cooldown is running, takes the coins, works on a copy, refunds if the modifier helper
 * rejects it, and then swaps the copy in and restarts the cooldown. Button ids choose the action
 * in m_6366_.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.List;

import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.TradeOffer;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.manager.ReputationManager;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.modifier.ModifierHelper;
import me.cysano.nativesandromans.registry.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Button ids: 100 reforges, 101 opens trading, 104 up to 119 pick a focus family by index, and 120
 * upward temper the mark at id minus 120.
 */
public class ReforgeMenu extends AbstractContainerMenu {
    public static final int REFORGE_BUTTON = 100;
    public static final int TRADE_BUTTON = 101;
    public static final int FOCUS_BUTTON_BASE = 104;
    public static final int TEMPER_BUTTON_BASE = 120;
    public static final int FOCUS_COST_MULTIPLIER = 3;
    // Reputation tier required for skilful tempering
    public static final int SKILFUL_REP_TIER = 2;
    public static final int COOLDOWN_TICKS = 40;

    private final int npcEntityId;
    private final List<TradeOffer> buyTrades = new ArrayList<>();
    private final List<TradeOffer> sellTrades = new ArrayList<>();
    /**
     * Holds one item at most and refuses any stack the modifier helper says can take no marks.
     */
    private final ItemStackHandler forgeSlot = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, ItemStack stack) { return ModifierHelper.canTakeAny(stack); }
        @Override public int getSlotLimit(int slot) { return 1; }
    };
    /**
     * Registered as a data slot, so the cooldown is tracked along with the menu's other values.
     */
    private final DataSlot cooldown = DataSlot.m_39401_();
    /**
     * Set from saved reputation on a server player, or read from the opening buffer on the client;
     * otherwise it stays 0.
     */
    private int reputationTier;

    public ReforgeMenu(int id, Inventory inv, int npcEntityId) {
        super(ModMenuTypes.REFORGE_MENU.get(), id);
        this.npcEntityId = npcEntityId;
        loadTrades(inv.f_35978_);
        // Slot 0 is the forge, slots 1 to 27 the main inventory (inventory indices 9 to 35) and
        // slots 28 to 36 the hotbar; m_7648_ relies on this order.
        m_38897_(new SlotItemHandler(forgeSlot, 0, 36, 57));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 158 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 216));
        m_38895_(cooldown);
    }

    /**
     * Reads the NPC entity id and then the reputation tier, so whatever writes the buffer must
     * write them as two ints in that order.
     */
    public static ReforgeMenu createClient(int id, Inventory inv, FriendlyByteBuf buf) {
        ReforgeMenu menu = new ReforgeMenu(id, inv, buf.readInt());
        menu.reputationTier = buf.readInt();
        return menu;
    }

    /**
     * Leaves both trade lists empty if the NPC is missing or its nation is not registered, which
     * makes every material price fall back to 1.
     */
    private void loadTrades(Player player) {
        NpcEntity npc = getNpc(player);
        if (npc == null) return;
        if (player instanceof ServerPlayer sp) {
            reputationTier = ReputationSavedData.get(sp.m_20194_())
                    .getReputationTier(sp.m_20148_(), npc.getNationId());
        }
        Nation nation = NationRegistry.get(npc.getNationId());
        if (nation == null) return;
        buyTrades.addAll(TradeOffer.getBuyTrades(npc.getRole(), nation.getCultureGroup()));
        sellTrades.addAll(TradeOffer.getSellTrades(npc.getRole(), nation.getCultureGroup()));
    }

    public boolean m_6366_(Player player, int id) {
        // A non-server player gets true for reforge, trade and any id from 104 upward without any
        // action being taken.
        if (!(player instanceof ServerPlayer sp)) return id == REFORGE_BUTTON || id == TRADE_BUTTON || id >= FOCUS_BUTTON_BASE;
        NpcEntity npc = getNpc(player);
        if (npc == null) return false;
        if (id == TRADE_BUTTON) { npc.openTradeScreen(sp); return true; }
        if (id == REFORGE_BUTTON) return reforge(sp, npc, null);
        // Temper ids are tested before focus ids because every id from 120 also passes the focus
        // check; e.g. id 122 tempers mark 2 and id 106 picks focus option 2.
        if (id >= TEMPER_BUTTON_BASE) return temper(sp, npc, id - TEMPER_BUTTON_BASE);
        if (id >= FOCUS_BUTTON_BASE) {
            List<EquipmentModifier.Family> options = getFocusOptions();
            int index = id - FOCUS_BUTTON_BASE;
            if (index >= options.size()) return false;
            return reforge(sp, npc, options.get(index));
        }
        return false;
    }

    /**
     * A null focus means a plain reforge at the standard fee; any focus charges the focused fee.
     */
    private boolean reforge(ServerPlayer player, NpcEntity npc, EquipmentModifier.Family focus) {
        if (npc.getRole() != NpcRole.SMITH) return false;
        if (cooldown.m_6501_() > 0) {
            player.m_5661_(Component.m_237113_("The forge is still cooling."), true); return false;
        }
        ItemStack input = forgeSlot.getStackInSlot(0);
        int cost = focus == null ? getReforgeCost() : getFocusedReforgeCost();
        if (input.m_41619_() || cost <= 0 || !ModifierHelper.canTakeAny(input)) return false;
        if (!RomanCoinItem.takeCoins(player, cost)) {
            npc.speak("You need " + cost + " coin to reforge that."); return false;
        }
        // The copy is what gets reforged, so a failed reforge leaves the slot untouched and the
        // coins are returned.
        ItemStack output = input.m_41777_();
        if (!ModifierHelper.reforge(output, player.m_217043_(), focus)) {
            RomanCoinItem.giveCoins(player, cost);
            return false;
        }
        forgeSlot.setStackInSlot(0, output);
        cooldown.m_6422_(COOLDOWN_TICKS);
        player.m_9236_().m_5594_(null, npc.m_20183_(), SoundEvents.f_11671_, SoundSource.BLOCKS, 0.8F,
                0.9F + player.m_217043_().m_188501_() * 0.15F);
        ReputationManager.change(player, npc.getNationId(), 1, "commissioned local smithwork");
        npc.speak("The forge has given it a new character.");
        m_38946_(); return true;
    }

    /**
     * Index picks a mark in the order the modifier helper lists them for the forge item.
     */
    private boolean temper(ServerPlayer player, NpcEntity npc, int index) {
        if (npc.getRole() != NpcRole.SMITH) return false;
        if (cooldown.m_6501_() > 0) {
            player.m_5661_(Component.m_237113_("The forge is still cooling."), true); return false;
        }
        ItemStack input = forgeSlot.getStackInSlot(0);
        List<EquipmentModifier> marks = ModifierHelper.get(input);
        if (index < 0 || index >= marks.size()) return false;
        EquipmentModifier mark = marks.get(index);
        EquipmentModifier target = ModifierHelper.temperTarget(mark);
        // A beneficial mark with no stronger form cannot be tempered, while a harmful mark with no
        // target is removed ("flaw worked out").
        if ((mark.beneficial && target == null)) return false;
        // Marks flagged skilful need reputation tier 2 or more with the NPC's nation; that check
        // comes before payment so nothing is charged.
        if (target != null && target.skilful && reputationTier < SKILFUL_REP_TIER) {
            npc.speak("Such work I keep for proven friends of our people."); return false;
        }
        int cost = getTemperCost(index);
        if (cost <= 0) return false;
        if (!RomanCoinItem.takeCoins(player, cost)) {
            npc.speak("You need " + cost + " coin for that work."); return false;
        }
        ItemStack output = input.m_41777_();
        if (!ModifierHelper.temper(output, mark)) {
            RomanCoinItem.giveCoins(player, cost); return false;
        }
        forgeSlot.setStackInSlot(0, output);
        cooldown.m_6422_(COOLDOWN_TICKS);
        player.m_9236_().m_5594_(null, npc.m_20183_(), SoundEvents.f_11671_, SoundSource.BLOCKS, 0.8F,
                0.9F + player.m_217043_().m_188501_() * 0.15F);
        ReputationManager.change(player, npc.getNationId(), 1, "commissioned local smithwork");
        npc.speak(target == null ? "I have worked the flaw from the metal." : "The mark shines brighter now.");
        m_38946_();
        return true;
    }

    @Override
    public void m_38946_() {
        // Each call counts the cooldown down by one before the parent runs, so 40 lasts 40 such
        // calls.
        if (cooldown.m_6501_() > 0) cooldown.m_6422_(cooldown.m_6501_() - 1);
        super.m_38946_();
    }

    /** Smith's reforge fee: base material units plus units for damage, priced at the trader's material rate. */
    public int getReforgeCost() {
        return serviceCost(true);
    }

    /** Focused reforge costs three times the standard fee. */
    public int getFocusedReforgeCost() {
        return getReforgeCost() * FOCUS_COST_MULTIPLIER;
    }

    /**
     * Armour counts 3 material units and other gear 2. Repair units add one per started quarter of
     * maximum durability lost: max 400 with 100 damage gives quarter 100, (100 + 99) / 100 = 1, so
     * 4 units. Items that match the fixed Items.f_42401_ stack through m_6832_ triple their units.
     * At a material price of 2.5 the fee is round(10.0) = 10, never below 1; empty or unmarkable
     * stacks and non-positive prices cost 0.
     */
    private int serviceCost(boolean includeRepairUnits) {
        ItemStack stack = getForgeStack();
        if (stack.m_41619_() || !ModifierHelper.canTakeAny(stack)) return 0;
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        int materialUnits = slot.m_20743_() == EquipmentSlot.Type.ARMOR ? 3 : 2;
        if (includeRepairUnits && stack.m_41763_() && stack.m_41773_() > 0) {
            int quarter = Math.max(1, stack.m_41776_() / 4);
            materialUnits += (stack.m_41773_() + quarter - 1) / quarter;
        }
        if (stack.m_41720_().m_6832_(stack, new ItemStack(Items.f_42401_))) materialUnits *= 3;
        float materialPrice = getTraderMaterialPrice(stack);
        if (materialPrice <= 0.0F) return 0;
        return Math.max(1, Math.round(materialUnits * materialPrice));
    }

    /** Tempering cost: service cost times a multiplier that grows for rarer target marks. */
    public int getTemperCost(int index) {
        List<EquipmentModifier> marks = ModifierHelper.get(getForgeStack());
        if (index < 0 || index >= marks.size()) return 0;
        EquipmentModifier mark = marks.get(index);
        EquipmentModifier target = ModifierHelper.temperTarget(mark);
        if (mark.beneficial && target == null) return 0;
        // Multiplier is 12 divided by the target's weight, rounded and clamped to 2..12: weight 4
        // gives 3, weight 1 gives 12, weight 10 rounds to 1 and becomes 2. Marks with no target
        // use 2, and repair units are left out of the base.
        int multiplier = 2;
        if (target != null) {
            multiplier = Math.max(2, Math.min(12, Math.round(12.0F / target.weight)));
        }
        return serviceCost(false) * multiplier;
    }

    /**
     * Takes the first sell offer, then the first buy offer, whose item m_6832_ matches the input,
     * and prices one unit as coins over stack count, e.g. 6 coins for 4 gives 1.5. Falls back to 1
     * when none match.
     */
    private float getTraderMaterialPrice(ItemStack input) {
        for (TradeOffer offer : sellTrades) {
            ItemStack output = offer.getItem();
            if (input.m_41720_().m_6832_(input, output)) {
                return (float) offer.getCoinValue() / Math.max(1, output.m_41613_());
            }
        }
        for (TradeOffer offer : buyTrades) {
            ItemStack output = offer.getItem();
            if (input.m_41720_().m_6832_(input, output)) {
                return (float) offer.getCoinValue() / Math.max(1, output.m_41613_());
            }
        }
        return 1.0F;
    }

    private NpcEntity getNpc(Player player) {
        Entity entity = player.m_9236_().m_6815_(npcEntityId);
        return entity instanceof NpcEntity npc ? npc : null;
    }

    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = m_38853_(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        // From the forge slot the item goes to slots 1 to 36, filling from the end first; from any
        // other slot it goes to the forge only if the item can take marks and the forge is empty.
        if (index == 0) { if (!m_38903_(original, 1, 37, true)) return ItemStack.f_41583_; }
        else if (!ModifierHelper.canTakeAny(original) || !forgeSlot.getStackInSlot(0).m_41619_() || !m_38903_(original, 0, 1, false))
            return ItemStack.f_41583_;
        if (original.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return copy;
    }

    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        // When f_46443_ is false, the forge item is pulled out and given to the player, or dropped
        // if the inventory is full, so it is not lost when the menu closes.
        if (!player.m_9236_().f_46443_) {
            ItemStack stack = forgeSlot.extractItem(0, Integer.MAX_VALUE, false);
            if (!stack.m_41619_() && !player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    @Override public boolean m_6875_(Player player) {
        // The menu stays open only while the NPC resolves, m_6084_ holds and it is within 12
        // blocks of the player.
        NpcEntity npc = getNpc(player); return npc != null && npc.m_6084_() && npc.m_20270_(player) <= 12;
    }

    public ItemStack getForgeStack() { return forgeSlot.getStackInSlot(0); }
    public int getCooldown() { return cooldown.m_6501_(); }
    public int getReputationTier() { return reputationTier; }
    public List<EquipmentModifier.Family> getFocusOptions() { return ModifierHelper.focusOptions(getForgeStack()); }
}
