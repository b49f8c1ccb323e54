// Stand-in for Minecraft's Items (the game is not available here): the vanilla items the mod names, under their vanilla ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41909_ = block("sugar_cane");
    public static final Item f_41913_ = block("iron_block");
    public static final Item f_41995_ = block("bricks");
    public static final Item f_41999_ = block("obsidian");
    public static final Item f_42000_ = block("torch");
    public static final Item f_42146_ = block("anvil");
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42398_ = plain("stick");
    public static final Item f_42401_ = plain("string");
    public static final Item f_42402_ = plain("feather");
    public static final Item f_42405_ = plain("wheat");
    public static final Item f_42406_ = food("bread", 5, 0.6F);
    public static final Item f_42410_ = food("apple", 4, 0.3F);
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item f_42412_ = plain("arrow");
    public static final Item f_42413_ = plain("coal");
    public static final Item f_42414_ = plain("charcoal");
    public static final Item f_42415_ = plain("diamond");
    public static final Item f_42416_ = plain("iron_ingot");
    public static final Item f_42417_ = plain("gold_ingot");
    public static final Item f_42419_ = plain("netherite_scrap");
    public static final Item f_42424_ = register("wooden_hoe", new HoeItem(Tiers.WOOD, 0, -3.0F, new Item.Properties()));
    public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42428_ = register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
    /**
     * The game's golden apple is rare, always edible and gives regeneration and absorption; here
     * it is only food.
     */
    public static final Item f_42436_ = food("golden_apple", 4, 1.2F);
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42451_ = plain("redstone");
    public static final Item f_42454_ = plain("leather");
    public static final Item f_42460_ = plain("brick");
    public static final Item f_42461_ = plain("clay_ball");
    public static final Item f_42484_ = plain("flint");
    public static final Item f_42500_ = plain("bone");
    public static final Item f_42516_ = plain("paper");
    public static final Item f_42517_ = plain("book");
    public static final Item f_42522_ = plain("compass");
    /**
     * A plain Item here, unlike the game's FishingRodItem, so using it casts no line.
     */
    public static final Item f_42523_ = register("fishing_rod", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42524_ = plain("clock");
    public static final Item f_42526_ = food("cod", 2, 0.1F);
    public static final Item f_42527_ = food("salmon", 2, 0.1F);
    public static final Item f_42532_ = plain("ink_sac");
    public static final Item f_42534_ = plain("lapis_lazuli");
    public static final Item f_42575_ = food("melon_slice", 2, 0.3F);
    public static final Item f_42579_ = food("beef", 3, 0.3F);
    public static final Item f_42580_ = food("cooked_beef", 8, 0.8F);
    public static final Item f_42587_ = plain("gold_nugget");
    public static final Item f_42590_ = plain("glass_bottle");
    public static final Item f_42614_ = register("writable_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42616_ = plain("emerald");
    public static final Item f_42619_ = food("carrot", 3, 0.6F);
    public static final Item f_42620_ = food("potato", 1, 0.3F);
    public static final Item f_42655_ = plain("lead");
    public static final Item f_42656_ = plain("name_tag");
    public static final Item f_42676_ = plain("map");
    public static final Item f_42680_ = plain("player_head");
    public static final Item f_42692_ = plain("quartz");
    public static final Item f_42697_ = food("rabbit", 3, 0.3F);
    public static final Item f_42698_ = food("cooked_rabbit", 5, 0.6F);
    public static final Item f_42747_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42780_ = food("sweet_berries", 2, 0.1F);
    /**
     * The game's honey bottle leaves a glass bottle behind when crafted; this one has no
     * remainder.
     */
    public static final Item f_42787_ = register("honey_bottle", new Item(new Item.Properties().m_41487_(16)
            .m_41489_(new FoodProperties.Builder().m_38760_(6).m_38758_(0.1F).m_38767_())));
    public static final Item f_151052_ = plain("copper_ingot");
    public static final Item f_151059_ = register("spyglass", new Item(new Item.Properties().m_41487_(1)));

    static {
        // Named only by id in the mod's quests, rituals and loot.
        food("cooked_cod", 5, 0.6F);
        food("cooked_salmon", 6, 0.8F);
        food("cooked_porkchop", 8, 0.8F);
        food("cooked_mutton", 6, 0.8F);
        food("glow_berries", 2, 0.1F);
        register("rabbit_stew", new Item(new Item.Properties().m_41487_(1)
                .m_41489_(new FoodProperties.Builder().m_38760_(10).m_38758_(0.6F).m_38767_())));
        // Plain Items here, so the potion holds no effects and the boat places nothing, unlike the
        // game's PotionItem and BoatItem.
        register("potion", new Item(new Item.Properties().m_41487_(1)));
        register("oak_boat", new Item(new Item.Properties().m_41487_(1)));
        plain("amethyst_shard");
        plain("nautilus_shell");
        plain("red_dye");
        plain("blue_dye");
        plain("brown_dye");
        for (String id : new String[] {"stone", "dirt", "oak_log", "terracotta", "white_wool", "note_block", "candle",
                "poppy", "azure_bluet", "blue_orchid"}) {
            block(id);
        }
        ForeignItems.registerAll();
    }

    private Items() {}

    /**
     * Items made here have no behaviour of their own, where the game gives compass, lead, name
     * tag, map and arrow their own classes.
     */
    private static Item plain(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item food(String id, int nutrition, float saturation) {
        return register(id, new Item(new Item.Properties()
                .m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_())));
    }

    private static Item block(String id) {
        return register(id, new BlockItem(new ResourceLocation("minecraft", id), new Item.Properties()));
    }

    static Item register(String id, Item item) {
        return register(new ResourceLocation("minecraft", id), item);
    }

    static Item register(ResourceLocation id, Item item) {
        ForgeRegistries.ITEMS.register(id, item);
        return item;
    }
}
