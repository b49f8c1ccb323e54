/*
 * Declares every item and one creative tab for the mod through two Forge deferred registers, so
 * each item is built only when the game fills its registry. Static fields hold the handles in
 * declaration order, and two helper methods cover the armor sets. A static block registers the
 * generated hide, spawn-egg and banner items and indexes them in three lookup maps. The NATIONS
 * table drives the per-nation items, and the tab lists every entry of ITEMS. Other code reads the
 * maps through banner and animalHide, which fall back to a constant until registration has filled
 * the handles.
 */
package me.cysano.nativesandromans.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import me.cysano.nativesandromans.item.AnimalHideItem;
import me.cysano.nativesandromans.item.AnimalHideType;
import me.cysano.nativesandromans.item.AyahuascaItem;
import me.cysano.nativesandromans.item.ModifierScrollItem;
import me.cysano.nativesandromans.item.MuscariaItem;
import me.cysano.nativesandromans.item.NationBannerItem;
import me.cysano.nativesandromans.item.NationCharterItem;
import me.cysano.nativesandromans.item.NativeAmericanArmorItem;
import me.cysano.nativesandromans.item.NpcSpawnEggItem;
import me.cysano.nativesandromans.item.OliveOilItem;
import me.cysano.nativesandromans.item.QuestBookItem;
import me.cysano.nativesandromans.item.RitualGuideItem;
import me.cysano.nativesandromans.item.RomanArmorItem;
import me.cysano.nativesandromans.item.RomanArmorMaterial;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.item.RomanWeaponTier;
import me.cysano.nativesandromans.item.TomahawkItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state, and all registration happens during class initialization, so the first
 * access to any member runs every ITEMS.register call below in textual order.
 */
public class ModItems {
    /**
     * Must stay above every other field, since Java runs static initializers top to bottom and
     * each later field calls ITEMS.register; declared lower, it would still be null when
     * nativeArmor or romanArmor read it.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "nativesandromans");
    /**
     * A separate register whose only entry is NPC_TAB, added in the static block.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "nativesandromans");

    /**
     * Keyed by the bare nation id from NATIONS (for example "achaea"), not by the registry name
     * "spawn_egg_achaea". LinkedHashMap keeps NATIONS order, which the tab icon relies on to pick
     * the first nation's egg.
     */
    public static final Map<String, RegistryObject<Item>> SPAWN_EGGS = new LinkedHashMap<>();
    /**
     * Uses the same keys as SPAWN_EGGS; the values are registered as "banner_" plus the id and
     * looked up by banner().
     */
    public static final Map<String, RegistryObject<Item>> NATION_BANNERS = new LinkedHashMap<>();
    /**
     * Keyed by AnimalHideType.id(), which is also the registry name, in the order values()
     * returns; read by animalHide().
     */
    public static final Map<String, RegistryObject<Item>> ANIMAL_HIDES = new LinkedHashMap<>();

    public static final RegistryObject<Item> QUEST_BOOK = ITEMS.register("quest_book", () -> new QuestBookItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> NATION_CHARTER = ITEMS.register("nation_charter", () -> new NationCharterItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Apart from the registry name, the four coins differ only by the first RomanCoinItem
     * argument: 1, 10, 100 and 1000, each ten times the last.
     */
    public static final RegistryObject<Item> ROMAN_COIN_1CC = ITEMS.register("roman_coin_1cc", () -> new RomanCoinItem(1, new Item.Properties()));
    public static final RegistryObject<Item> ROMAN_COIN_10CC = ITEMS.register("roman_coin_10cc", () -> new RomanCoinItem(10, new Item.Properties()));
    public static final RegistryObject<Item> ROMAN_COIN_100CC = ITEMS.register("roman_coin_100cc", () -> new RomanCoinItem(100, new Item.Properties()));
    public static final RegistryObject<Item> ROMAN_COIN_1000CC = ITEMS.register("roman_coin_1000cc", () -> new RomanCoinItem(1000, new Item.Properties()));

    public static final RegistryObject<Item> NATIVE_BOW = ITEMS.register("native_bow", () -> new BowItem(new Item.Properties().m_41503_(500)));
    /**
     * SwordItem takes a tier, an int damage modifier added to the tier's attack bonus, and a speed
     * modifier added to the base speed of 4.0. IRON adds 2, so the club deals 4 + 2 = 6 above the
     * player's base damage and swings 4.0 - 3.0 = 1.0 times per second.
     */
    public static final RegistryObject<Item> GUNSTOCK_CLUB = ITEMS.register("gunstock_club", () -> new SwordItem(Tiers.IRON, 4, -3.0F, new Item.Properties().m_41503_(420)));
    public static final RegistryObject<Item> WARCLUB_MACANA = ITEMS.register("warclub_macana", () -> new SwordItem(Tiers.IRON, 6, -3.3F, new Item.Properties().m_41503_(500)));
    /**
     * Uses the same formula on STONE, whose bonus is 1: 1 + 1 = 2 damage over base and 4.0 - 1.5 =
     * 2.5 swings per second, faster than the other SwordItem and AxeItem weapons in this group.
     */
    public static final RegistryObject<Item> BONE_KNIFE = ITEMS.register("bone_knife", () -> new SwordItem(Tiers.STONE, 1, -1.5F, new Item.Properties().m_41503_(180)));
    public static final RegistryObject<Item> TOMAHAWK = ITEMS.register("tomahawk", () -> new TomahawkItem(Tiers.IRON, 4.0F, -2.6F, new Item.Properties().m_41503_(390)));
    /**
     * AxeItem takes a float damage modifier; with STONE this gives 4.5 + 1 = 5.5 above base and
     * 4.0 - 3.1 = 0.9 swings per second.
     */
    public static final RegistryObject<Item> NATIVE_STONE_AXE = ITEMS.register("native_stone_axe", () -> new AxeItem(Tiers.STONE, 4.5F, -3.1F, new Item.Properties().m_41503_(200)));

    /**
     * These are plain ShieldItem instances that differ only by the int passed to the same property
     * call: 450 here and 672 for each shield below.
     */
    public static final RegistryObject<Item> NATIVE_SHIELD = ITEMS.register("native_shield", () -> new ShieldItem(new Item.Properties().m_41503_(450)));
    public static final RegistryObject<Item> CLIPEUS_RED = ITEMS.register("clipeus_red", () -> new ShieldItem(new Item.Properties().m_41503_(672)));
    public static final RegistryObject<Item> CLIPEUS_BLACK = ITEMS.register("clipeus_black", () -> new ShieldItem(new Item.Properties().m_41503_(672)));
    public static final RegistryObject<Item> ASSYRIAN_SHIELD = ITEMS.register("assyrian_shield", () -> new ShieldItem(new Item.Properties().m_41503_(672)));
    public static final RegistryObject<Item> CLIPEUS_CLASSIS_ROMANA = ITEMS.register("clipeus_classis_romana", () -> new ShieldItem(new Item.Properties().m_41503_(672)));
    public static final RegistryObject<Item> CLIPEUS_GREEN = ITEMS.register("clipeus_green", () -> new ShieldItem(new Item.Properties().m_41503_(672)));
    public static final RegistryObject<Item> CLIPEUS_RED_CENTURIO = ITEMS.register("clipeus_red_centurio", () -> new ShieldItem(new Item.Properties().m_41503_(672)));

    /**
     * A single piece that uses the vanilla leather armor material rather than a material from this
     * mod.
     */
    public static final RegistryObject<Item> WARBONNET = ITEMS.register("warbonnet", () -> new me.cysano.nativesandromans.item.WarbonnetItem(net.minecraft.world.item.ArmorMaterials.LEATHER, new Item.Properties()));
    /**
     * The Mesoamerican sets are built inline, each with its own item class that takes only the
     * slot. The sets after them go through nativeArmor and romanArmor, where an enum picks the set
     * and one shared class builds every piece.
     */
    public static final RegistryObject<Item> MAYAN_HELMET = ITEMS.register("mayan_helmet", () -> new me.cysano.nativesandromans.item.MayanArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> MAYAN_CHESTPLATE = ITEMS.register("mayan_chestplate", () -> new me.cysano.nativesandromans.item.MayanArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> MAYAN_LEGGINGS = ITEMS.register("mayan_leggings", () -> new me.cysano.nativesandromans.item.MayanArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> MAYAN_BOOTS = ITEMS.register("mayan_boots", () -> new me.cysano.nativesandromans.item.MayanArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final RegistryObject<Item> TEOTIHUACAN_HELMET = ITEMS.register("teotihuacan_helmet", () -> new me.cysano.nativesandromans.item.TeotihuacanArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> TEOTIHUACAN_CHESTPLATE = ITEMS.register("teotihuacan_chestplate", () -> new me.cysano.nativesandromans.item.TeotihuacanArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TEOTIHUACAN_LEGGINGS = ITEMS.register("teotihuacan_leggings", () -> new me.cysano.nativesandromans.item.TeotihuacanArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEOTIHUACAN_BOOTS = ITEMS.register("teotihuacan_boots", () -> new me.cysano.nativesandromans.item.TeotihuacanArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final RegistryObject<Item> JAGUAR_AZTEC_HELMET = ITEMS.register("jaguar_aztec_helmet", () -> new me.cysano.nativesandromans.item.JaguarAztecArmorItem(ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> JAGUAR_AZTEC_CHESTPLATE = ITEMS.register("jaguar_aztec_chestplate", () -> new me.cysano.nativesandromans.item.JaguarAztecArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> JAGUAR_AZTEC_LEGGINGS = ITEMS.register("jaguar_aztec_leggings", () -> new me.cysano.nativesandromans.item.JaguarAztecArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> JAGUAR_AZTEC_BOOTS = ITEMS.register("jaguar_aztec_boots", () -> new me.cysano.nativesandromans.item.JaguarAztecArmorItem(ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * Each call registers under the given name right away, while the armor object itself is built
     * later by the supplier; these lines depend on ITEMS being initialized above them.
     */
    public static final RegistryObject<Item> HOPEWELL_HELMET = nativeArmor("hopewell_helmet", NativeAmericanArmorItem.Set.HOPEWELL, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> HOPEWELL_CHESTPLATE = nativeArmor("hopewell_chestplate", NativeAmericanArmorItem.Set.HOPEWELL, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> HOPEWELL_LEGGINGS = nativeArmor("hopewell_leggings", NativeAmericanArmorItem.Set.HOPEWELL, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> HOPEWELL_BOOTS = nativeArmor("hopewell_boots", NativeAmericanArmorItem.Set.HOPEWELL, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> HOHOKAM_HELMET = nativeArmor("hohokam_helmet", NativeAmericanArmorItem.Set.HOHOKAM, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> HOHOKAM_CHESTPLATE = nativeArmor("hohokam_chestplate", NativeAmericanArmorItem.Set.HOHOKAM, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> HOHOKAM_LEGGINGS = nativeArmor("hohokam_leggings", NativeAmericanArmorItem.Set.HOHOKAM, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> HOHOKAM_BOOTS = nativeArmor("hohokam_boots", NativeAmericanArmorItem.Set.HOHOKAM, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> CIBONEY_HELMET = nativeArmor("ciboney_helmet", NativeAmericanArmorItem.Set.CIBONEY, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> CIBONEY_CHESTPLATE = nativeArmor("ciboney_chestplate", NativeAmericanArmorItem.Set.CIBONEY, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> CIBONEY_LEGGINGS = nativeArmor("ciboney_leggings", NativeAmericanArmorItem.Set.CIBONEY, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> CIBONEY_BOOTS = nativeArmor("ciboney_boots", NativeAmericanArmorItem.Set.CIBONEY, ArmorItem.Type.BOOTS);

    /**
     * Eight Roman materials times four slots give these 32 handles, all routed through romanArmor;
     * adding a material means four more lines with distinct registry names.
     */
    public static final RegistryObject<Item> LEGIONNAIRE_HELMET = romanArmor("legionnaire_helmet", RomanArmorMaterial.LEGIONNAIRE, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> LEGIONNAIRE_CHESTPLATE = romanArmor("legionnaire_chestplate", RomanArmorMaterial.LEGIONNAIRE, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> LEGIONNAIRE_LEGGINGS = romanArmor("legionnaire_leggings", RomanArmorMaterial.LEGIONNAIRE, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> LEGIONNAIRE_BOOTS = romanArmor("legionnaire_boots", RomanArmorMaterial.LEGIONNAIRE, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> OPTIO_HELMET = romanArmor("optio_helmet", RomanArmorMaterial.OPTIO, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> OPTIO_CHESTPLATE = romanArmor("optio_chestplate", RomanArmorMaterial.OPTIO, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> OPTIO_LEGGINGS = romanArmor("optio_leggings", RomanArmorMaterial.OPTIO, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> OPTIO_BOOTS = romanArmor("optio_boots", RomanArmorMaterial.OPTIO, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> CENTURION_HELMET = romanArmor("centurion_helmet", RomanArmorMaterial.CENTURION, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> CENTURION_CHESTPLATE = romanArmor("centurion_chestplate", RomanArmorMaterial.CENTURION, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> CENTURION_LEGGINGS = romanArmor("centurion_leggings", RomanArmorMaterial.CENTURION, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> CENTURION_BOOTS = romanArmor("centurion_boots", RomanArmorMaterial.CENTURION, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> LEGATUS_HELMET = romanArmor("legatus_helmet", RomanArmorMaterial.LEGATUS, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> LEGATUS_CHESTPLATE = romanArmor("legatus_chestplate", RomanArmorMaterial.LEGATUS, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> LEGATUS_LEGGINGS = romanArmor("legatus_leggings", RomanArmorMaterial.LEGATUS, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> LEGATUS_BOOTS = romanArmor("legatus_boots", RomanArmorMaterial.LEGATUS, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> CONSUL_HELMET = romanArmor("consul_helmet", RomanArmorMaterial.CONSUL, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> CONSUL_CHESTPLATE = romanArmor("consul_chestplate", RomanArmorMaterial.CONSUL, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> CONSUL_LEGGINGS = romanArmor("consul_leggings", RomanArmorMaterial.CONSUL, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> CONSUL_BOOTS = romanArmor("consul_boots", RomanArmorMaterial.CONSUL, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> AQUILIFER_HELMET = romanArmor("aquilifer_helmet", RomanArmorMaterial.AQUILIFER, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> AQUILIFER_CHESTPLATE = romanArmor("aquilifer_chestplate", RomanArmorMaterial.AQUILIFER, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> AQUILIFER_LEGGINGS = romanArmor("aquilifer_leggings", RomanArmorMaterial.AQUILIFER, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> AQUILIFER_BOOTS = romanArmor("aquilifer_boots", RomanArmorMaterial.AQUILIFER, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> MILITES_HELMET = romanArmor("milites_helmet", RomanArmorMaterial.MILITES, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> MILITES_CHESTPLATE = romanArmor("milites_chestplate", RomanArmorMaterial.MILITES, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> MILITES_LEGGINGS = romanArmor("milites_leggings", RomanArmorMaterial.MILITES, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> MILITES_BOOTS = romanArmor("milites_boots", RomanArmorMaterial.MILITES, ArmorItem.Type.BOOTS);
    public static final RegistryObject<Item> PRAETORIAN_CENTURIONES_HELMET = romanArmor("praetorian_centuriones_helmet", RomanArmorMaterial.PRAETORIAN_CENTURIONES, ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> PRAETORIAN_CENTURIONES_CHESTPLATE = romanArmor("praetorian_centuriones_chestplate", RomanArmorMaterial.PRAETORIAN_CENTURIONES, ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> PRAETORIAN_CENTURIONES_LEGGINGS = romanArmor("praetorian_centuriones_leggings", RomanArmorMaterial.PRAETORIAN_CENTURIONES, ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> PRAETORIAN_CENTURIONES_BOOTS = romanArmor("praetorian_centuriones_boots", RomanArmorMaterial.PRAETORIAN_CENTURIONES, ArmorItem.Type.BOOTS);

    /**
     * The four blade items share the same 3 damage and -2.4 speed modifiers, giving 4.0 - 2.4 =
     * 1.6 swings per second, so they differ only by their RomanWeaponTier.
     */
    public static final RegistryObject<Item> GLADIUS = ITEMS.register("gladius", () -> new SwordItem(RomanWeaponTier.GLADIUS, 3, -2.4F, new Item.Properties()));
    public static final RegistryObject<Item> MAINZ_GLADIUS = ITEMS.register("mainz_gladius", () -> new SwordItem(RomanWeaponTier.MAINZ_GLADIUS, 3, -2.4F, new Item.Properties()));
    public static final RegistryObject<Item> POMPEII_GLADIUS = ITEMS.register("pompeii_gladius", () -> new SwordItem(RomanWeaponTier.POMPEII_GLADIUS, 3, -2.4F, new Item.Properties()));
    public static final RegistryObject<Item> PILUM = ITEMS.register("pilum", () -> new SwordItem(RomanWeaponTier.PILUM, 3, -2.4F, new Item.Properties()));
    /**
     * An AxeItem with a 1.0 damage modifier and 4.0 - 3.0 = 1.0 swings per second, its damage
     * bonus coming from RomanWeaponTier.BATON.
     */
    public static final RegistryObject<Item> BATON = ITEMS.register("baton", () -> new AxeItem(RomanWeaponTier.BATON, 1.0F, -3.0F, new Item.Properties()));

    /**
     * Plain Item instances with no subclass behaviour; the standards and trophy below differ from
     * these only by the m_41487_(1) property call.
     */
    public static final RegistryObject<Item> PLATE = ITEMS.register("plate", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CHAIN = ITEMS.register("chain", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LEATHER_STRING = ITEMS.register("leather_string", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> AQUILA_HEAD = ITEMS.register("aquila_head", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> WOODEN_ROD = ITEMS.register("wooden_rod", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> AQUILA = ITEMS.register("aquila", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VEXILLUM = ITEMS.register("vexillum", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VEXILLUM_2 = ITEMS.register("vexillum_2", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VEXILLUM_3 = ITEMS.register("vexillum_3", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VEXILLUM_4 = ITEMS.register("vexillum_4", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> VEXILLUM_5 = ITEMS.register("vexillum_5", () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> TROPAEUM = ITEMS.register("tropaeum", () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MODIFIER_SCROLL = ITEMS.register("modifier_scroll", () -> new ModifierScrollItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    /**
     * The block is fetched with get() inside the supplier, which Forge runs only when items are
     * registered, after blocks. Calling ModBlocks.COMMAND_TABLE.get() during class initialization
     * would fail because the block handle is not yet filled.
     */
    public static final RegistryObject<Item> COMMAND_TABLE = ITEMS.register("command_table", () -> new BlockItem(ModBlocks.COMMAND_TABLE.get(), new Item.Properties()));

    public static final RegistryObject<Item> RITUAL_ALTAR = ITEMS.register("ritual_altar", () -> new BlockItem(ModBlocks.RITUAL_ALTAR.get(), new Item.Properties()));
    public static final RegistryObject<Item> RITUAL_GUIDE = ITEMS.register("ritual_guide", () -> new RitualGuideItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> RITUAL_INCENSE = ITEMS.register("ritual_incense", () -> new Item(new Item.Properties()));

    /**
     * The same deferred lookup applies to every BlockItem below, and each one needs a matching
     * entry in ModBlocks.
     */
    public static final RegistryObject<Item> OLIVE_LOG = ITEMS.register("olive_log", () -> new BlockItem(ModBlocks.OLIVE_LOG.get(), new Item.Properties()));
    public static final RegistryObject<Item> OLIVE_PLANKS = ITEMS.register("olive_planks", () -> new BlockItem(ModBlocks.OLIVE_PLANKS.get(), new Item.Properties()));
    public static final RegistryObject<Item> OLIVE_LEAVES = ITEMS.register("olive_leaves", () -> new BlockItem(ModBlocks.OLIVE_LEAVES.get(), new Item.Properties()));
    public static final RegistryObject<Item> OLIVE_SAPLING = ITEMS.register("olive_sapling", () -> new BlockItem(ModBlocks.OLIVE_SAPLING.get(), new Item.Properties()));
    public static final RegistryObject<Item> OAK_GATE = ITEMS.register("oak_gate", () -> new BlockItem(ModBlocks.OAK_GATE.get(), new Item.Properties()));
    public static final RegistryObject<Item> IRON_PORTCULLIS = ITEMS.register("iron_portcullis", () -> new BlockItem(ModBlocks.IRON_PORTCULLIS.get(), new Item.Properties()));

    public static final RegistryObject<Item> OLIVE = ITEMS.register("olive", () -> new Item(new Item.Properties().m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(1).m_38758_(0.1F).m_38767_())));
    public static final RegistryObject<Item> OLIVE_OIL = ITEMS.register("olive_oil", () -> new OliveOilItem(new Item.Properties().m_41487_(16).m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(4).m_38758_(0.6F).m_38765_().m_38767_())));

    public static final RegistryObject<Item> AYAHUASCA = ITEMS.register("ayahuasca", () -> new AyahuascaItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));
    /**
     * Each effect is passed as a supplier, so ModEffects.SPIRIT_VISION.get() runs only when the
     * food's effects are read. The float after each supplier is the chance it applies: four always
     * do, the fourth only 60% of the time. MobEffectInstance takes effect, duration in ticks,
     * amplifier, ambient, visible and show-icon, so the 1200-tick spirit vision lasts 60 seconds
     * at 20 ticks per second, and only the last effect hides its icon.
     */
    public static final RegistryObject<Item> MUSCARIA_MUSHROOM = ITEMS.register("muscaria_mushroom", () -> new MuscariaItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON).m_41489_(new net.minecraft.world.food.FoodProperties.Builder().m_38760_(1).m_38758_(0.1F).m_38765_().effect(() -> new MobEffectInstance(ModEffects.SPIRIT_VISION.get(), 1200, 0, false, false, true), 1.0F).effect(() -> new MobEffectInstance(MobEffects.f_19600_, 900, 0, false, false, true), 1.0F).effect(() -> new MobEffectInstance(MobEffects.f_19606_, 600, 0, false, false, true), 1.0F).effect(() -> new MobEffectInstance(MobEffects.f_19614_, 100, 0, false, false, true), 0.6F).effect(() -> new MobEffectInstance(MobEffects.f_19604_, 300, 0, false, false, false), 1.0F).m_38767_())));

    /**
     * A blank final assigned once in the static block, after the maps its icon reads are filled;
     * Java rejects any second assignment.
     */
    public static final RegistryObject<CreativeModeTab> NPC_TAB;

    /**
     * Each row is {registry id, display name}. The id becomes part of registry names ("spawn_egg_"
     * + id, "banner_" + id), so it must be unique and a valid lowercase registry path; the display
     * name reaches only NationBannerItem. Row order sets the order of both maps, and the first
     * row's egg becomes the tab icon.
     */
    public static final String[][] NATIONS = {{"achaea","Achaea"},{"aegyptus","Aegyptus"},{"africa_proconsularis","Africa Proconsularis"},{"arabia_petraea","Arabia Petraea"},{"armenia","Armenia"},{"asia","Asia"},{"assyria","Assyria"},{"bithynia_et_pontus","Bithynia et Pontus"},{"britannia","Britannia"},{"caledonia","Caledonia"},{"cappadocia","Cappadocia"},{"cilicia","Cilicia"},{"corsica_et_sardinia","Corsica et Sardinia"},{"creta_et_cyrenaica","Creta et Cyrenaica"},{"cyprus","Cyprus"},{"dacia","Dacia"},{"dalmatia","Dalmatia"},{"epirus","Epirus"},{"galatia","Galatia"},{"gallia_aquitania","Gallia Aquitania"},{"gallia_belgica","Gallia Belgica"},{"gallia_lugdunensis","Gallia Lugdunensis"},{"gallia_narbonensis","Gallia Narbonensis"},{"germania_inferior","Germania Inferior"},{"germania_superior","Germania Superior"},{"hispania_baetica","Hispania Baetica"},{"hispania_lusitania","Hispania Lusitania"},{"hispania_tarraconensis","Hispania Tarraconensis"},{"italia","Italia"},{"judaea","Judaea"},{"jutes","Jutes"},{"lycia_et_pamphylia","Lycia et Pamphylia"},{"macedonia","Macedonia"},{"maeatae","Maeatae"},{"mauretania_caesariensis","Mauretania Caesariensis"},{"mauretania_tingitana","Mauretania Tingitana"},{"mesopotamia","Mesopotamia"},{"moesia_inferior","Moesia Inferior"},{"moesia_superior","Moesia Superior"},{"noricum","Noricum"},{"numidia","Numidia"},{"pannonia_inferior","Pannonia Inferior"},{"pannonia_superior","Pannonia Superior"},{"raetia","Raetia"},{"sicilia","Sicilia"},{"syria","Syria"},{"thracia","Thracia"},{"maya","Maya"},{"teotihuacan","Teotihuacan"},{"hopewell","Hopewell"},{"hohokam","Hohokam"},{"uto_aztecan","Uto-Aztecan"},{"ciboney","Ciboney"}};

    static {
        // Each lambda captures the loop variable type, a fresh effectively final binding per
        // iteration, so each supplier builds a hide for its own type. Hide ids are registry names
        // without a prefix, so an id equal to any other name in ITEMS would be a duplicate
        // registration.
        for (AnimalHideType type : AnimalHideType.values()) ANIMAL_HIDES.put(type.id(), ITEMS.register(type.id(), () -> new AnimalHideItem(type, new Item.Properties().m_41487_(16))));
        for (String[] nation : NATIONS) {
            // These locals are captured by the suppliers below. For the row
            // {"gallia_belgica","Gallia Belgica"}, this yields spawn_egg_gallia_belgica and
            // banner_gallia_belgica, both stored under the key gallia_belgica.
            String id = nation[0], display = nation[1];
            // The spawn egg receives only the id, never the display name.
            SPAWN_EGGS.put(id, ITEMS.register("spawn_egg_" + id, () -> new NpcSpawnEggItem(id, new Item.Properties())));
            NATION_BANNERS.put(id, ITEMS.register("banner_" + id, () -> new NationBannerItem(id, display, new Item.Properties().m_41487_(16))));
        }
        // The icon supplier takes the first SPAWN_EGGS value, which is the first NATIONS row
        // because the map keeps insertion order; an empty NATIONS would make next() throw when the
        // icon is built. The display-items callback walks ITEMS.getEntries(), so the tab shows
        // every item registered above, not only the eggs its id suggests. Each entry's get() runs
        // only when the tab contents are built, after registration.
        NPC_TAB = CREATIVE_TABS.register("npc_spawn_eggs", () -> CreativeModeTab.builder().m_257941_(Component.m_237113_("Natives & Romans")).m_257737_(() -> { return new ItemStack(SPAWN_EGGS.values().iterator().next().get()); }).m_257501_((params, output) -> { for (var entry : ITEMS.getEntries()) output.m_246326_(entry.get()); }).m_257652_());
    }

    /**
     * Shared by the Native American set lines: it registers under id at once and builds
     * NativeAmericanArmorItem for the given set and slot only when the registry fires.
     */
    private static RegistryObject<Item> nativeArmor(String id, NativeAmericanArmorItem.Set set, ArmorItem.Type type) { return ITEMS.register(id, () -> new NativeAmericanArmorItem(set, type, new Item.Properties())); }
    /**
     * The Roman counterpart of nativeArmor, passing the material enum in place of a set.
     */
    private static RegistryObject<Item> romanArmor(String id, RomanArmorMaterial material, ArmorItem.Type type) { return ITEMS.register(id, () -> new RomanArmorItem(material, type, new Item.Properties())); }
    /**
     * Returns a new one-item stack of the nation's banner, or ItemStack.f_41583_ when the id is
     * not a NATIONS key (a null lookup) or the handle is not yet filled, as before item
     * registration. For example, banner("italia") gives a stack of banner_italia.
     */
    public static ItemStack banner(String nationId) { var item = NATION_BANNERS.get(nationId); return item != null && item.isPresent() ? new ItemStack(item.get()) : ItemStack.f_41583_; }
    /**
     * Uses the same lookup and fallback as banner, keyed by AnimalHideType.id(), which here is
     * also the item's registry name.
     */
    public static ItemStack animalHide(String hideId) { var item = ANIMAL_HIDES.get(hideId); return item != null && item.isPresent() ? new ItemStack(item.get()) : ItemStack.f_41583_; }
}
