/*
 * Checks what this mod's items do when a player on a booted game host uses or consumes them. The
 * charter and guide open their screens and stay in hand, and the drinks hand back bottles. The
 * spirit-journey items apply and stage their effects, the coin helpers take payment with change
 * and pay out, and a scroll made by a command takes its name and tooltip from its modifier. The
 * helpers use, consume and count drive a player and read back the hand and inventory. Most tests
 * add their own named player, while the first uses the host's own.
 */
package me.cysano.nativesandromans.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Runner;
import me.cysano.nativesandromans.gui.FaithBookScreen;
import me.cysano.nativesandromans.gui.NationCodexScreen;
import me.cysano.nativesandromans.registry.ModEffects;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

class ItemUseTest {
    /**
     * Booted once and shared by every test in the class, so world state carries over from test to
     * test; most tests add a fresh named player instead of reusing host.player().
     */
    private static final Runner host = Runner.boot();

    /** Right-clicks with the stack in the main hand; returns what the hand holds afterwards. */
    private static ItemStack use(ServerPlayer player, ItemStack stack) {
        // The stack is placed in the main hand first so that the use acts on that very stack; the
        // hand is read back afterwards because using may shrink or replace it.
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // Runs the use through the player's own handler, passing the player's level, the stack and
        // the main hand.
        player.f_8941_.m_6261_(player, player.m_284548_(), stack, InteractionHand.MAIN_HAND);
        return player.m_21120_(InteractionHand.MAIN_HAND);
    }

    /** Uses the stack and keeps holding the button until the player has eaten or drunk it. */
    private static ItemStack consume(ServerPlayer player, ItemStack stack) {
        use(player, stack);
        // Fails at once if the use did not start a hold-to-use action, so the later checks never
        // run against an item that was only used.
        assertTrue(player.m_6117_(), "the player starts eating or drinking");
        // 41 ticks of holding; the tests rely on this being long enough for each food and drink
        // here to finish, and the muscaria test allows for these ticks in its duration check.
        host.tick(41);
        return player.m_21120_(InteractionHand.MAIN_HAND);
    }

    private static int count(ServerPlayer player, Item item) {
        // Sums the sizes of all matching stacks in the inventory's item list, so an item split
        // over slots counts in full; e.g. 3 in one slot and 4 in another give 7.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    /**
     * Each item must still be a single stack after use, so using it does not spend it; the screen
     * is read from the client one tick after the use.
     */
    @Test
    void theCharterOpensTheNationCodexAndTheGuideTheBookOfFaithWithoutBeingSpent() {
        ServerPlayer player = host.player();
        assertEquals(1, use(player, new ItemStack(ModItems.NATION_CHARTER.get())).m_41613_());
        host.tick(1);
        assertInstanceOf(NationCodexScreen.class, host.client().f_91080_);
        assertEquals(1, use(player, new ItemStack(ModItems.RITUAL_GUIDE.get())).m_41613_());
        host.tick(1);
        assertInstanceOf(FaithBookScreen.class, host.client().f_91080_);
    }

    @Test
    void drinkingOliveOilLeavesTheBottleAndAnOliveIsEaten() {
        ServerPlayer player = host.addPlayer("OilDrinker", false);
        // A single bottle of oil, once drunk, leaves the hand holding the bottle item itself.
        assertEquals(Items.f_42590_, consume(player, new ItemStack(ModItems.OLIVE_OIL.get())).m_41720_());
        // From a stack of 2 only one is drunk: the hand keeps 1 oil, so the bottle cannot go there
        // and is counted in the inventory instead.
        ItemStack oils = consume(player, new ItemStack(ModItems.OLIVE_OIL.get(), 2));
        assertEquals(1, oils.m_41613_());
        assertEquals(1, count(player, Items.f_42590_), "the second bottle goes to the inventory");

        // Names are checked as the player sees them, through the stack's display component.
        assertEquals("Bottle of Olive Oil", oils.m_41786_().getString());
        assertEquals("Olive Sapling", new ItemStack(ModItems.OLIVE_SAPLING.get()).m_41786_().getString());

        // An abilities flag on the player is switched on before eating; with it set, one olive of
        // the three is eaten and 2 stay in hand.
        player.m_150110_().f_35934_ = true;
        assertEquals(2, consume(player, new ItemStack(ModItems.OLIVE.get(), 3)).m_41613_());
    }

    @Test
    void ayahuascaStartsTheSpiritJourneyWhoseStagesRunToTheComedown() {
        ServerPlayer player = host.addPlayer("Shaman", false);
        // Poison for 600 ticks is given first, so the drink can be seen to remove it.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
        assertEquals(Items.f_42590_, consume(player, new ItemStack(ModItems.AYAHUASCA.get())).m_41720_());
        MobEffectInstance vision = player.m_21124_(ModEffects.SPIRIT_VISION.get());
        // Right after drinking, the vision stands at amplifier 1 with more than 2300 ticks left.
        assertEquals(1, vision.m_19564_());
        assertEquals("Spirit Vision", Component.m_237115_(vision.m_19544_().m_19481_()).getString());
        assertTrue(vision.m_19557_() > 2300);
        assertNull(player.m_21124_(MobEffects.f_19614_), "the journey purges poison");
        assertNotNull(player.m_21124_(MobEffects.f_19604_), "nausea");
        // One second (20 ticks) later, the vision's per-second staging has applied the glow.
        host.tick(20);
        assertNotNull(player.m_21124_(MobEffects.f_19591_), "the vision's glow, staged every second");

        // The running vision is replaced by one with only 280 ticks left, and weakness is removed
        // beforehand, so weakness seen after 40 more ticks can only come from the vision's late
        // stage.
        player.m_21195_(ModEffects.SPIRIT_VISION.get());
        player.m_7292_(new MobEffectInstance(ModEffects.SPIRIT_VISION.get(), 280, 1));
        player.m_21195_(MobEffects.f_19613_);
        host.tick(40);
        assertNotNull(player.m_21124_(MobEffects.f_19613_), "the comedown's weakness");
    }

    @Test
    void aMuscariaMushroomGivesTheVisionAndTheBerserkersEffects() {
        ServerPlayer player = host.addPlayer("Berserker", false);
        assertEquals(0, consume(player, new ItemStack(ModItems.MUSCARIA_MUSHROOM.get())).m_41613_());
        // The delta of 2 + 41 covers the 41 ticks spent in consume plus two more: any duration
        // from 1157 to 1243 passes, e.g. 1159 for a 1200 set at eating.
        assertEquals(1200, player.m_21124_(ModEffects.SPIRIT_VISION.get()).m_19557_(), 2 + 41);
        assertNotNull(player.m_21124_(MobEffects.f_19600_), "strength");
        assertNotNull(player.m_21124_(MobEffects.f_19606_), "resistance");
    }

    @Test
    void takingAPricePaysChangeBackInCoinsAndGivingFillsTheInventory() {
        ServerPlayer player = host.addPlayer("Moneychanger", false);
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get()));
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3));
        // One 1000 coin and three 10 coins: 1000 + 3 × 10 = 1030.
        assertEquals(1030, RomanCoinItem.getInventoryValue(player));
        // 2000 is more than the 1030 held, so the take fails; the next checks, 1030 - 257 = 773,
        // show nothing was taken by the failed attempt.
        assertTrue(!RomanCoinItem.takeCoins(player, 2000));
        assertTrue(RomanCoinItem.takeCoins(player, 257));
        assertEquals(773, RomanCoinItem.getInventoryValue(player));
        // Paying 257 breaks the 1000 coin, and the 773 left is held as 7 × 100 + 7 × 10 + 3 × 1.
        assertEquals(0, count(player, ModItems.ROMAN_COIN_1000CC.get()));
        assertEquals(7, count(player, ModItems.ROMAN_COIN_100CC.get()));
        assertEquals(7, count(player, ModItems.ROMAN_COIN_10CC.get()));
        assertEquals(3, count(player, ModItems.ROMAN_COIN_1CC.get()));

        // 64,001 is paid out as 64 coins of 1000 plus one coin of 1, which joins the 3 ones
        // already held to make 4.
        RomanCoinItem.giveCoins(player, 64_000 + 1);
        assertEquals(64, count(player, ModItems.ROMAN_COIN_1000CC.get()));
        assertEquals(4, count(player, ModItems.ROMAN_COIN_1CC.get()));
    }

    @Test
    void aScrollGivenByCommandIsNamedAndDescribedByItsModifier() {
        ServerPlayer player = host.addPlayer("Scribe", true);
        // The command returns 1, and the scroll is then looked up in the inventory, not the hand.
        assertEquals(1, host.run(player, "npc modifierScroll Scribe toolSilk"));
        ItemStack scroll = player.m_150109_().f_35974_.stream()
                .filter(s -> s.m_150930_(ModItems.MODIFIER_SCROLL.get())).findFirst().orElseThrow();
        assertEquals("Scroll of Smooth", scroll.m_41786_().getString());
        // Tooltip lines are compared as plain strings; the whole list is the failure message, so a
        // missing line shows what was there.
        List<String> tooltip = scroll.m_41651_(player, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
        assertTrue(tooltip.contains("Harvests delicate blocks"), tooltip.toString());
        assertTrue(scroll.m_41790_(), "a scroll with a modifier glows");
        // A blank scroll with no modifier keeps the generic name.
        assertEquals("Modifier Scroll", new ItemStack(ModItems.MODIFIER_SCROLL.get()).m_41786_().getString());
    }
}
