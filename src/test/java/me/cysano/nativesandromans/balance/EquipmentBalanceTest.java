/*
 * Checks how the mod evens out equipment from other mods: a romancraft recipe that is replaced at
 * server start, vinery wine effects held to the first level, and attribute values of native,
 * other-mod and romancraft gear. Each test adds its own named player to the shared host. It drives
 * real game paths (a crafting menu, item use followed by ticks, or equipping a slot and ticking
 * once) before reading results. Items a test needs that aren't in the registries, the wine and a
 * greatsword, are registered by the test itself.
 */
package me.cysano.nativesandromans.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import host.Runner;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class EquipmentBalanceTest {
    private static final Runner host = Runner.boot();

    private static Item romancraft(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("romancraft", path));
    }

    @Test
    void furArmourIsCraftedByTheUnifiedRecipeOnceTheServerHasLoadedItsRecipes() {
        // romancraft's own recipe for the helmet, as its data pack would bring it
        Item helmet = romancraft("aquilifer_helmet");
        // A one-slot shaped recipe, a single iron ingot for the helmet, is added under
        // romancraft's own id to the loaded recipes before the start event is posted.
        RecipeManager recipes = host.server().m_129894_();
        List<Recipe<?>> loaded = new ArrayList<>(recipes.m_44051_());
        NonNullList<Ingredient> ingot = NonNullList.m_122780_(1, Ingredient.m_43929_(Items.f_42416_));
        loaded.add(new ShapedRecipe(new ResourceLocation("romancraft", "aquilifer_helmet"), "", CraftingBookCategory.EQUIPMENT,
                1, 1, ingot, new ItemStack(helmet)));
        recipes.m_44024_(loaded);

        // Posting ServerStartedEvent by hand runs the mod's start-time handling with the extra
        // recipe present. The next line expects that recipe id to be gone.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server()));

        assertTrue(recipes.m_44043_(new ResourceLocation("romancraft", "aquilifer_helmet")).isEmpty());
        ServerPlayer crafter = host.addPlayer("H6Crafter", false);
        // Slot 0 of a crafting menu is the result and slots 1-9 are the grid, so an ingot alone in
        // slot 1 must produce nothing.
        CraftingMenu table = new CraftingMenu(1, crafter.m_150109_());
        table.m_38853_(1).m_5852_(new ItemStack(Items.f_42416_));
        assertTrue(table.m_38853_(0).m_7993_().m_41619_(), "the old iron-ingot recipe is gone");
        // Slot 1 is cleared so the ingot doesn't remain in the grid for the next recipe.
        table.m_38853_(1).m_5852_(ItemStack.f_41583_);

        Item leather = Items.f_42454_, pelt = ModItems.ANIMAL_HIDES.get("lion_pelt").get(), base = romancraft("imperial_italic_helmet");
        // Filling slots 1-6 gives two rows: leather, pelt, leather on top, then leather, base
        // helmet, leather. The base helmet therefore lands in slot 5, the grid's centre.
        Item[] grid = {leather, pelt, leather, leather, base, leather};
        for (int i = 0; i < grid.length; i++) table.m_38853_(1 + i).m_5852_(new ItemStack(grid[i]));
        // A PICKUP click on result slot 0 takes the crafted item, read back through m_142621_.
        // Slot 5 being empty afterwards shows the base helmet was consumed as an ingredient.
        table.m_150399_(0, 0, ClickType.PICKUP, crafter);

        assertTrue(table.m_142621_().m_150930_(helmet));
        assertTrue(table.m_38853_(5).m_7993_().m_41619_(), "the base helmet is used up");
    }

    /** A wine as the vinery mod registers it: drunk over 32 ticks, it gives Strength III and Speed I. */
    private static final Item WINE = ForgeRegistries.ITEMS.containsKey(new ResourceLocation("vinery", "h6_wine"))
            ? ForgeRegistries.ITEMS.getValue(new ResourceLocation("vinery", "h6_wine")) : registerWine();

    /**
     * The item starts its use through m_150959_ and lasts 32 ticks. On finishing it applies two
     * effects for 600 ticks, at amplifier 2 (level III) and 0 (level I), and shrinks the stack by
     * one.
     */
    private static Item registerWine() {
        Item wine = new Item(new Item.Properties()) {
            @Override
            public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
                return ItemUtils.m_150959_(level, player, hand);
            }

            @Override
            public int m_8105_(ItemStack stack) {
                return 32;
            }

            @Override
            public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity drinker) {
                drinker.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 2));
                drinker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 0));
                stack.m_41774_(1);
                return stack;
            }
        };
        // This runs while the class initialises, after host has booted, because static fields
        // initialise in textual order. It only runs when vinery:h6_wine is missing.
        ForgeRegistries.ITEMS.register(new ResourceLocation("vinery", "h6_wine"), wine);
        return wine;
    }

    @Test
    void vineryWinesGiveTheirEffectsAtTheFirstStrengthOnly() {
        ServerPlayer drinker = host.addPlayer("H6Drinker", false);
        // The player already holds amplifier 1 of the effect the wine gives at 0. The last check
        // expects that amplifier 1 is still there after drinking.
        drinker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600, 1));
        ItemStack wine = new ItemStack(WINE);
        drinker.m_21008_(InteractionHand.MAIN_HAND, wine);
        drinker.f_8941_.m_6261_(drinker, drinker.m_9236_(), wine, InteractionHand.MAIN_HAND);
        // The 40 ticks cover the 32-tick use time, so both effects have been applied when read.
        host.tick(40);

        // Amplifier 0 means the wine's amplifier 2 was brought down to the first level.
        assertEquals(0, drinker.m_21124_(MobEffects.f_19600_).m_19564_(), "the wine's Strength III comes as Strength I");
        assertEquals(1, drinker.m_21124_(MobEffects.f_19596_).m_19564_(), "an effect it did not raise is kept");
    }

    @Test
    void nativeArmourTomahawksAndLowMaterialWeaponsAreNormalisedAndForbiddenGearStripped() {
        ServerPlayer warrior = host.addPlayer("H6Warrior", false);
        // The fresh player's base armour, so later checks measure only what the equipment adds.
        double bare = warrior.m_21133_(Attributes.f_22284_);
        warrior.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.HOPEWELL_CHESTPLATE.get()));
        warrior.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.TOMAHAWK.get()));
        host.tick(1);
        // The Hopewell chestplate must add exactly 6 armour, and with the tomahawk attack damage
        // must total 7.65, both within 1e-6.
        assertEquals(bare + 6, warrior.m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(7.65, warrior.m_21133_(Attributes.f_22281_), 1e-6);

        // Swapping to the vanilla item f_42428_ must bring attack damage down to exactly 5.0.
        warrior.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42428_));
        host.tick(1);
        assertEquals(5.0, warrior.m_21133_(Attributes.f_22281_), 1e-6, "stone weapons stop at 5");

        // Heavier weapons of other mods stop at 10.5 (this iron greatsword would deal 15).
        Item greatsword = new SwordItem(Tiers.IRON, 12, -3.0F, new Item.Properties());
        // The iron tier's bonus of 2 plus the 12 given here, plus the player's base 1, makes the
        // 15 the comment mentions. The check expects 10.5 instead.
        ForgeRegistries.ITEMS.register(new ResourceLocation("h6arms", "greatsword"), greatsword);
        warrior.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(greatsword));
        host.tick(1);
        assertEquals(10.5, warrior.m_21133_(Attributes.f_22281_), 1e-6);

        // Romancraft armour counts by its material: a tunic (tier 1) gives 5 on the chest, a segmentata (tier 3) 6 and toughness 1.
        warrior.m_8061_(EquipmentSlot.CHEST, new ItemStack(romancraft("canus_tunica_chestplate")));
        host.tick(1);
        assertEquals(bare + 5, warrior.m_21133_(Attributes.f_22284_), 1e-6);
        warrior.m_8061_(EquipmentSlot.CHEST, new ItemStack(romancraft("lorica_segmentata_chestplate")));
        host.tick(1);
        assertEquals(bare + 6, warrior.m_21133_(Attributes.f_22284_), 1e-6);
        assertEquals(1.0, warrior.m_21133_(Attributes.f_22285_), 1e-6);

        ItemStack kettlehat = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("magistuarmory", "kettlehat")));
        // The check is made on an unequipped stack: the kettlehat's head-slot attribute modifiers
        // must be empty.
        assertTrue(kettlehat.m_41638_(EquipmentSlot.HEAD).isEmpty(), "forbidden armour gives nothing");
    }
}
