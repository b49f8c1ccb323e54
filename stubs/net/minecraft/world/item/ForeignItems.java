// Stand-in for the items of other mods the code names by id (those mods are not available here): plain items of the kind the code checks.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

/** Registered from Items' static initialiser, so any item lookup finds them. */
final class ForeignItems {
    private static final String[] HELMETS = {
        "antiquelegacy:agen_port_helmet", "antiquelegacy:attic_helmet", "antiquelegacy:beotian_helmet",
        "antiquelegacy:bronze_apulo_corinthian_helmet", "antiquelegacy:bronze_montefortino_helmet",
        "antiquelegacy:bronze_niederbieber_helmet", "antiquelegacy:bronze_phrygian_helmet", "antiquelegacy:bronze_ridge_helmet",
        "antiquelegacy:bronze_scythian_scale_helmet", "antiquelegacy:celtic_montefortino_helmet", "antiquelegacy:chalcidian_helmet",
        "antiquelegacy:corinthian_helmet", "antiquelegacy:golden_ridge_helmet", "antiquelegacy:heddernheim_helmet",
        "antiquelegacy:illirian_helmet", "antiquelegacy:iron_montefortino_helmet", "antiquelegacy:iron_niederbieber_helmet",
        "antiquelegacy:iron_ridge_helmet", "antiquelegacy:iron_scythian_scale_helmet", "antiquelegacy:kuban_helmet",
        "antiquelegacy:la_gorge_meillet", "antiquelegacy:open_attic_helmet", "antiquelegacy:roman_parade_helmet",
        "antiquelegacy:sava_helmet", "antiquelegacy:scythian_attic_helmet", "antiquelegacy:thracian_helmet",
        "antiquelegacy:tinned_phrygian_helmet", "antiquelegacy:waterloo_helmet", "magistuarmory:kettlehat",
        "romancraft:aquilifer_helmet", "romancraft:coolus_helmet", "romancraft:imperial_gallic_helmet",
        "romancraft:imperial_italic_centuriones_helmet", "romancraft:imperial_italic_helmet",
        "romancraft:imperial_italic_signifer_bear_helmet", "romancraft:montefortino_helmet", "romancraft:port_helmet",
        "romancraft:vexillarius_helmet", "slavicarmory:varangian_guard_helmet"};
    private static final String[] CHESTPLATES = {
        "antiquelegacy:bell_cuirass", "antiquelegacy:bronze_muscle_cuirass", "antiquelegacy:celtic_tunic",
        "antiquelegacy:hamata", "antiquelegacy:iron_squamata", "antiquelegacy:musculata", "antiquelegacy:officer_squamata",
        "antiquelegacy:segmentata", "antiquelegacy:tinned_muscle_cuirass", "magistuarmory:brigandine_chestplate",
        "magistuarmory:chainmail_chestplate", "magistuarmory:gambeson_chestplate", "magistuarmory:lamellar_chestplate",
        "romancraft:canus_tunica_chestplate", "romancraft:lorica_hamata_aquilifer_bear_chestplate",
        "romancraft:lorica_hamata_chestplate", "romancraft:lorica_hamata_signifer_bear_chestplate",
        "romancraft:lorica_hamata_vexillarius_wolf_chestplate", "romancraft:lorica_plumata_chestplate",
        "romancraft:lorica_segmentata_chestplate", "romancraft:lorica_squamata_chestplate",
        "slavicarmory:byzantine_lamellar_chestplate", "slavicarmory:rus_chainmail_chestplate"};
    private static final String[] LEGGINGS = {
        "antiquelegacy:black_celtic_pants", "antiquelegacy:bronze_roman_greaves", "antiquelegacy:brown_celtic_pants",
        "antiquelegacy:celtic_pants", "antiquelegacy:greek_greaves", "antiquelegacy:green_celtic_pants",
        "antiquelegacy:iron_roman_greaves", "antiquelegacy:red_celtic_pants", "magistuarmory:chainmail_leggings"};
    private static final String[] BOOTS = {
        "antiquelegacy:celtic_tunic_boots", "antiquelegacy:sandals", "magistuarmory:chainmail_boots",
        "magistuarmory:gambeson_boots", "romancraft:caligae_boots"};
    private static final String[] SHIELDS = {
        "antiquelegacy:bronze_imperial_scutum", "magistuarmory:bronze_ellipticalshield", "magistuarmory:bronze_roundshield",
        "magistuarmory:bronze_target", "magistuarmory:ellipticalshield", "magistuarmory:iron_roundshield",
        "magistuarmory:iron_target", "magistuarmory:roundshield", "magistuarmory:steel_roundshield", "romancraft:scutum",
        "romancraft:scutum_2", "romancraft:scutum_3", "romancraft:scutum_4"};
    private static final String[] WEAPONS = {
        "antiquelegacy:iron_antique_spear", "antiquelegacy:iron_antique_sword", "antiquelegacy:iron_celtic_sword",
        "antiquelegacy:iron_early_spatha", "antiquelegacy:iron_gladius", "antiquelegacy:iron_sica",
        "antiquelegacy:iron_single_edged_sword", "antiquelegacy:iron_spatha", "antiquelegacy:iron_triarii_spear",
        "magistuarmory:barbedclub", "magistuarmory:club", "magistuarmory:iron_bastardsword", "magistuarmory:iron_heavymace",
        "magistuarmory:iron_lochaberaxe", "magistuarmory:iron_pike", "magistuarmory:steel_bastardsword",
        "magistuarmory:steel_heavymace", "magistuarmory:steel_pike", "romancraft:hasta", "romancraft:iron_pilum",
        "romancraft:mainz_gladius", "romancraft:pompeian_gladius", "slavicarmory:steel_bardiche",
        "slavicarmory:steel_rus_sword", "slavicarmory:steel_winged_rogatina"};
    private static final String[] BOWS = {"magistuarmory:longbow", "totemic:baykok_bow"};
    private static final String[] PLAIN = {
        "antiquelegacy:bronze_ingot", "antiquelegacy:bronze_lamellar_rows", "antiquelegacy:eagle_standard",
        "antiquelegacy:iron_chainmail", "antiquelegacy:iron_lamellar_rows", "antiquelegacy:iron_plate", "backpacked:backpack",
        "backpacked:unlock_token", "caupona:garum_spice_jar", "caupona:meat_soup", "constructionwand:iron_wand",
        "days_in_the_middle_ages:leather_coinpouch", "farmersdelight:honey_glazed_ham", "farmersdelight:roast_chicken",
        "magistuarmory:gilding_template", "magistuarmory:steel_ingot", "roman_vexillum:legio_ii_augusta",
        "romancraft:bronze_ingot", "romancraft:i_9", "romancraft:sig_1", "romancraft:vex_1", "siegemachines:giant_arrow",
        "siegemachines:stone", "smallships:oak_rowboat", "totemic:buffalo_hide", "totemic:eagle_feather",
        "totemic:medicine_bag", "totemic:totemic_staff", "via_romana:charting_map"};

    private ForeignItems() {}

    static void registerAll() {
        armour(HELMETS, ArmorItem.Type.HELMET);
        armour(CHESTPLATES, ArmorItem.Type.CHESTPLATE);
        armour(LEGGINGS, ArmorItem.Type.LEGGINGS);
        armour(BOOTS, ArmorItem.Type.BOOTS);
        for (String id : SHIELDS) register(id, new ShieldItem(new Item.Properties().m_41503_(336)));
        // Every weapon becomes the same iron SwordItem, with a damage value of 3 on top of iron's
        // bonus and -2.4 attack speed. This holds for spears, pikes, clubs, maces and axes too, so
        // iron and steel variants such as the two bastard swords get equal stats here.
        for (String id : WEAPONS) register(id, new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
        for (String id : BOWS) register(id, new BowItem(new Item.Properties().m_41503_(384)));
        // Each of these is an item with no properties at all: no food, no block to place and no
        // use action, whatever the named mod's item does.
        for (String id : PLAIN) register(id, new Item(new Item.Properties()));
    }

    private static void armour(String[] ids, ArmorItem.Type type) {
        // Every armour piece, whether named bronze, iron, golden, cloth or leather, becomes an
        // iron ArmorItem here. So all pieces for one slot share one defence and durability, even
        // where their names mark different materials.
        for (String id : ids) register(id, new ArmorItem(ArmorMaterials.IRON, type, new Item.Properties()));
    }

    private static void register(String id, Item item) {
        Items.register(ResourceLocation.m_135820_(id), item);
    }
}
