/*
 * Drives the hire, trade and forge screens end to end through the shared client helpers. Each test
 * joins a player, spawns an Italia captain or smith, and opens that NPC's screen by talking to it
 * or calls HireManager directly. It then clicks panel-relative points or presses labelled buttons,
 * and checks coin value, spawned units, chat and speech. Panel origins are the screen size minus
 * the panel size, halved, so a click lands on the same widget whatever the window size. leave()
 * runs after each test so the next test starts from an idle client.
 */
package me.cysano.nativesandromans.gui;

import static me.cysano.nativesandromans.gui.AtTheClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.TradeOffer;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.manager.HireManager;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.modifier.ModifierHelper;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HireAndTradeScreensTest {
    @AfterEach
    void handBack() {
        leave();
    }

    /**
     * Counts a hire by collecting recruits close to the player that are owned by this player, so
     * recruits owned by anyone else nearby are ignored.
     */
    private static List<AbstractRecruitEntity> units(ServerPlayer player) {
        return player.m_284548_().m_6443_(AbstractRecruitEntity.class, new AABB(player.m_20183_()).m_82400_(16),
                unit -> unit.isOwnedBy(player));
    }

    @Test
    void hiringACaptainsOfferTakesTheCoinsAndSpawnsTheUnitThenRefusesWithoutCoin() {
        ServerPlayer player = join("I8Hirer", 8000, 100);
        NpcEntity captain = npc(player, "italia", NpcRole.CAPTAIN);
        HireOffer offer = HireOffer.forNation(NationRegistry.get("italia")).get(0);
        // Gives exactly the offer's cost in 1cc coins, so one hire should leave the inventory
        // worth 0 and a second attempt has nothing to pay with.
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1CC.get(), offer.cost()));

        talkTo(player, captain);
        assertInstanceOf(HireScreen.class, screen());
        // Centres a 220 by 256 panel. On a 480 pixel wide screen, left is (480 - 220) / 2 = 130,
        // so the click below lands 108 pixels into the panel wherever the window sits.
        int left = (screen().f_96543_ - 220) / 2;
        int top = (screen().f_96544_ - 256) / 2;
        click(left + 108, top + 150);
        assertEquals(0, RomanCoinItem.getInventoryValue(player));
        assertEquals(1, units(player).size());
        assertTrue(chat(player).contains(offer.displayName() + " hired through Recruits."), chat(player));

        // The same point is clicked again with no coin left, and a unit count that stays at 1
        // shows the refusal spawned nothing.
        click(left + 108, top + 150);
        assertEquals(1, units(player).size(), "no coin, no second unit");
    }

    @Test
    void theCaptainRefusesAnOfferAboveThePlayersStanding() {
        ServerPlayer player = join("I8Upstart", 8000, 150);
        NpcEntity captain = npc(player, "italia", NpcRole.CAPTAIN);
        List<HireOffer> offers = HireOffer.forNation(NationRegistry.get("italia"));
        // Picks the first offer gated on reputation; orElseThrow fails the test outright if Italia
        // has no such offer.
        HireOffer veteran = offers.stream().filter(o -> o.requiredReputation() > 0).findFirst().orElseThrow();
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get()));
        // Calls the manager rather than the screen. The false result, the chat line and the
        // untouched 1000 cc together show the refusal took nothing.
        assertFalse(HireManager.hire(player, captain, offers.indexOf(veteran)));
        assertTrue(chat(player).contains("Requires " + veteran.requiredReputation() + " Italia reputation."), chat(player));
        assertEquals(1000, RomanCoinItem.getInventoryValue(player));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHireWhoseStandardIsNotRegisteredRefundsTheCoinAndALegionSendsBackWhatMustered() throws Exception {
        ServerPlayer player = join("I26Hirer", 8000, 150);
        NpcEntity captain = npc(player, "italia", NpcRole.CAPTAIN);
        // Reputation 100 is set so neither hire can fail on standing, leaving the missing standard
        // as the only cause of refusal.
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "italia", 100);
        List<String> ids = HireOffer.forNation(NationRegistry.get("italia")).stream().map(HireOffer::id).toList();
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get(), 8));
        // Uses reflection to reach the Forge item registry's private key map and removes the vex_1
        // entry, so any lookup of that standard during the two hires finds nothing.
        Field byKey = ForgeRegistry.class.getDeclaredField("byKey");
        byKey.setAccessible(true);
        Map<ResourceLocation, Item> items = (Map<ResourceLocation, Item>) byKey.get(ForgeRegistries.ITEMS);
        Item vexillum = items.remove(new ResourceLocation("romancraft:vex_1"));
        // The finally block puts the item back even when an assertion fails, because the same
        // registry serves the later tests in the run.
        try {
            assertFalse(HireManager.hire(player, captain, ids.indexOf("banner_bearer")));
            assertFalse(HireManager.hire(player, captain, ids.indexOf("legion")));
        } finally {
            items.put(new ResourceLocation("romancraft:vex_1"), vexillum);
        }
        // Eight 1000 cc coins were given, so a value of 8000 afterwards means both hires refunded
        // in full. The empty unit list shows that nothing the legion mustered was left behind.
        assertEquals(8000, RomanCoinItem.getInventoryValue(player));
        assertEquals(List.of(), units(player));
    }

    @Test
    void buyingAtTheSmithsPricesUntilTheDailyStockRunsOutAndSellingTheSellSlots() {
        ServerPlayer player = join("I8Shopper", 8000, 200);
        NpcEntity smith = npc(player, "italia", NpcRole.SMITH);
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "italia", 20);
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get()));

        talkTo(player, smith);
        TradeMenu menu = ((TradeScreen) screen()).m_6262_();
        int left = (screen().f_96543_ - 176) / 2;
        int top = (screen().f_96544_ - 270) / 2;
        // Index into the buy trades. The x formula below places slots 18 pixels apart starting at
        // x 8 and adds 8 to hit a slot's centre, so index 1 is clicked at left + 34.
        int helmet = 1;
        TradeOffer offer = menu.getBuyTrades().get(helmet);
        assertInstanceOf(ArmorItem.class, offer.getItem().m_41720_(), "the kit's helmet, two a day");
        assertEquals(Math.round(130 * 0.95), offer.getCoinValue(), "tier 1 buys 5% cheaper");
        // Three clicks against a daily stock of two. Only two helmets arrive, the coins drop by
        // two prices, and the third click produces the sold-out speech.
        for (int i = 0; i < 3; i++) {
            click(left + 8 + helmet * 18 + 8, top + 40 + 8);
        }
        assertEquals(2, count(player, offer.getItem().m_41720_()));
        assertEquals(1000 - 2 * offer.getCoinValue(), RomanCoinItem.getInventoryValue(player));
        assertEquals("That item is sold out. My stock changes with the next market day.", smith.getSpeechText());

        // Picks the first sell trade unlocked at tier 1, the tier that the discount check above
        // relies on.
        TradeOffer wanted = menu.getSellTrades().stream().filter(o -> o.isUnlocked(1)).findFirst().orElseThrow();
        int unit = wanted.getItem().m_41613_();
        // Fills inventory slot 0 with two whole trade units plus one extra item, so the sale can
        // price only two units and one item is left over.
        player.m_150109_().m_6836_(0, new ItemStack(wanted.getItem().m_41720_(), unit * 2 + 1));
        host.tick(1);
        // The first click picks the stack up from the inventory area, 58 pixels below its top at
        // 188, and the second drops it into the sell slot at y 141. The sell value then counts
        // just the two whole units.
        click(left + 8 + 8, top + 188 + 58 + 8);
        click(left + 8 + 8, top + 141 + 8);
        assertEquals(2 * wanted.getCoinValue(), menu.getSellValue());
        press("Sell");
        assertEquals(1000 - 2 * offer.getCoinValue() + 2 * wanted.getCoinValue(), RomanCoinItem.getInventoryValue(player));
        // Moves the player 20 blocks along x from the smith and ticks once, so the distance check
        // closes the menu and the leftover item is handed back.
        player.m_6021_(smith.m_20185_() + 20, 64, smith.m_20189_());
        host.tick(1);
        assertSame(player.f_36095_, player.f_36096_, "walking 20 blocks off the smith closes the menu");
        assertEquals(1, count(player, wanted.getItem().m_41720_()), "the odd one comes back when the menu closes");
    }

    @Test
    void theForgeTabTempersAndReforgesForCoinWithACooldownBetween() {
        ServerPlayer player = join("I8Forgegoer", 8000, 300);
        NpcEntity smith = npc(player, "italia", NpcRole.SMITH);
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "italia", 50);
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get()));
        ItemStack sword = new ItemStack(Items.f_42383_);
        // The sword starts with the first strength modifier and 100 damage, so tempering has a
        // level to raise and the reforge has wear to mend.
        ModifierHelper.add(sword, EquipmentModifier.STRONG_1);
        sword.m_41721_(100);
        player.m_150109_().m_6836_(0, sword);
        talkTo(player, smith);
        press("Visit the forge");
        assertInstanceOf(ReforgeScreen.class, screen());
        ReforgeMenu menu = ((ReforgeScreen) screen()).m_6262_();
        int left = (screen().f_96543_ - 176) / 2;
        int top = (screen().f_96544_ - 240) / 2;
        // Two clicks move the sword into the forge; the check after them confirms the forge holds
        // that item.
        click(left + 16, top + 224);
        click(left + 44, top + 65);
        assertEquals(Items.f_42383_, menu.getForgeStack().m_41720_());

        int coins = RomanCoinItem.getInventoryValue(player);
        // Each cost is read from the menu before the press that spends it. The coins -= cost
        // inside each assertion keeps a running balance for the next check.
        int temper = menu.getTemperCost(0);
        click(left + 165, top + 70);
        assertEquals(List.of(EquipmentModifier.STRONG_2), ModifierHelper.get(menu.getForgeStack()));
        assertEquals(coins -= temper, RomanCoinItem.getInventoryValue(player));

        // Straight after tempering the button reads Forging..., and pressing it spends nothing
        // while the cooldown runs. Ticking COOLDOWN_TICKS lets the next press through.
        press("Forging...");
        assertEquals(coins, RomanCoinItem.getInventoryValue(player), "the forge is still cooling");
        host.tick(ReforgeMenu.COOLDOWN_TICKS);
        int reforge = menu.getReforgeCost();
        press("Reforge");
        assertEquals(coins -= reforge, RomanCoinItem.getInventoryValue(player));
        assertEquals(0, menu.getForgeStack().m_41773_(), "reforging mends the blade");

        host.tick(ReforgeMenu.COOLDOWN_TICKS);
        // Takes the first focus option before pressing >. The last assertion expects the focused
        // reforge, at three times the plain reforge cost, to give a modifier of this family.
        EquipmentModifier.Family focus = menu.getFocusOptions().get(0);
        press(">");
        assertEquals(3 * menu.getReforgeCost(), menu.getFocusedReforgeCost());
        // The button label carries the focused price, so press must be given the exact cost text.
        press("Reforge - " + menu.getFocusedReforgeCost() + " cc");
        assertEquals(coins - menu.getFocusedReforgeCost(), RomanCoinItem.getInventoryValue(player));
        assertTrue(ModifierHelper.get(menu.getForgeStack()).stream().anyMatch(m -> m.family == focus));
    }
}
