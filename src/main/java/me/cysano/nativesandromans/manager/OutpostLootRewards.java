/*
 * Adds extra items to outpost chest containers after they are filled, choosing pools by the loot
 * table path suffix (_common, _supplies or _treasure) and by faction. augment rolls material pools
 * and, for chests with no known faction, generic gear pools, then passes control to augmentFaction
 * for nation or native bandit gear. roll keeps only registered items, draws distinct entries
 * through weighted, sizes each stack, optionally enchants utility tools and hands the stack to
 * insert. lootTableForFaction swaps the standard outpost tables for native ones. factionProfile,
 * automaticProfileIssues and auditAutomaticProfiles report nation templates that lack standard
 * gear, elite gear or a banner item.
 */
package me.cysano.nativesandromans.manager;

import com.mojang.logging.LogUtils;

import java.util.List;

import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/** Applies faction gear and extra loot to outpost chests at fill time. */
public final class OutpostLootRewards {
    /**
     * Used only by auditAutomaticProfiles.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
        /**
         * One weighted pool entry: weight is relative to the other entries in the same pool, and
         * min and max give the inclusive span that roll draws the stack count from.
         */
        private record Reward(String id, int weight, int min, int max) {}

    /** Read-only view of the faction preset used for outpost loot. */
    public record FactionLootProfile(String factionId, String displayName,
                                     List<String> standardEquipment,
                                     List<String> eliteEquipment,
                                     String bannerItemId) {
        /** True when the faction has standard gear, elite equipment and, except for native bandits, a banner. */
        public boolean complete() {
            // Native bandit profiles always carry an empty banner id from factionProfile, so they
            // pass on their two equipment lists alone.
            return !standardEquipment.isEmpty()
                && !eliteEquipment.isEmpty()
                && (factionId.equals(OutpostManager.NATIVE_BANDIT_FACTION)
                || !bannerItemId.isBlank());
        }
    }

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private OutpostLootRewards() {}

    /** Common materials and supplies; entries whose item isn't registered are skipped when rolling. */
    private static final java.util.List<Reward> COMMON = java.util.List.of(
            reward("magistuarmory:steel_ingot", 10, 2, 4),
            reward("antiquelegacy:bronze_ingot", 10, 2, 5),
            reward("antiquelegacy:iron_plate", 7, 1, 3),
            reward("romancraft:bronze_ingot", 9, 2, 5),
            reward("romancraft:i_9", 6, 2, 4),
            reward("siegemachines:giant_arrow", 7, 3, 6),
            reward("siegemachines:stone", 6, 4, 10),
            reward("farmersdelight:roast_chicken", 7, 1, 2),
            reward("farmersdelight:honey_glazed_ham", 6, 1, 2),
            reward("caupona:meat_soup", 6, 1, 2),
            reward("caupona:garum_spice_jar", 3, 1, 1),
            reward("nativesandromans:roman_coin_10cc", 12, 2, 5),
            reward("nativesandromans:ritual_incense", 5, 1, 4)
    );

    /**
     * Rolled once, with tool enchanting enabled, in _supplies chests whose faction is neither
     * native bandits nor a registered nation.
     */
    private static final java.util.List<Reward> FIELD_GEAR = java.util.List.of(
            reward("magistuarmory:iron_bastardsword", 7, 1, 1),
            reward("magistuarmory:iron_pike", 7, 1, 1),
            reward("magistuarmory:iron_heavymace", 6, 1, 1),
            reward("magistuarmory:iron_roundshield", 7, 1, 1),
            reward("magistuarmory:gambeson_chestplate", 7, 1, 1),
            reward("antiquelegacy:iron_gladius", 8, 1, 1),
            reward("antiquelegacy:iron_spatha", 7, 1, 1),
            reward("antiquelegacy:iron_antique_spear", 7, 1, 1),
            reward("antiquelegacy:bronze_imperial_scutum", 6, 1, 1),
            reward("romancraft:mainz_gladius", 8, 1, 1),
            reward("romancraft:iron_pilum", 7, 1, 2),
            reward("romancraft:scutum", 6, 1, 1),
            reward("slavicarmory:steel_rus_sword", 6, 1, 1),
            reward("slavicarmory:steel_bardiche", 5, 1, 1),
            reward("nativesandromans:gladius", 8, 1, 1),
            reward("constructionwand:iron_wand", 3, 1, 1),
            reward("backpacked:backpack", 4, 1, 1),
            reward("via_romana:charting_map", 2, 1, 1)
    );

    /**
     * Rolled twice, with enchanting enabled, in _treasure chests with no faction scope; the two
     * picks differ because roll removes each picked entry.
     */
    private static final java.util.List<Reward> TREASURE_GEAR = java.util.List.of(
            reward("magistuarmory:steel_bastardsword", 7, 1, 1),
            reward("magistuarmory:steel_heavymace", 6, 1, 1),
            reward("magistuarmory:steel_pike", 6, 1, 1),
            reward("magistuarmory:brigandine_chestplate", 7, 1, 1),
            reward("magistuarmory:steel_roundshield", 6, 1, 1),
            reward("antiquelegacy:segmentata", 8, 1, 1),
            reward("antiquelegacy:hamata", 8, 1, 1),
            reward("antiquelegacy:musculata", 5, 1, 1),
            reward("antiquelegacy:officer_squamata", 5, 1, 1),
            reward("antiquelegacy:iron_early_spatha", 7, 1, 1),
            reward("slavicarmory:byzantine_lamellar_chestplate", 6, 1, 1),
            reward("slavicarmory:rus_chainmail_chestplate", 6, 1, 1),
            reward("slavicarmory:varangian_guard_helmet", 5, 1, 1),
            reward("slavicarmory:steel_winged_rogatina", 5, 1, 1),
            reward("romancraft:lorica_segmentata_chestplate", 8, 1, 1),
            reward("romancraft:lorica_hamata_chestplate", 7, 1, 1),
            reward("romancraft:imperial_gallic_helmet", 6, 1, 1),
            reward("romancraft:pompeian_gladius", 5, 1, 1),
            reward("nativesandromans:legionnaire_chestplate", 7, 1, 1),
            reward("nativesandromans:modifier_scroll", 5, 1, 1)
    );

    /**
     * One enchantable pick added after TREASURE_GEAR in unscoped _treasure chests; modifier_scroll
     * also sits in TREASURE_GEAR, so one chest can receive it twice.
     */
    private static final java.util.List<Reward> JACKPOT = java.util.List.of(
            reward("backpacked:unlock_token", 7, 1, 2),
            reward("smallships:oak_rowboat", 4, 1, 1),
            reward("days_in_the_middle_ages:leather_coinpouch", 6, 1, 1),
            reward("roman_vexillum:legio_ii_augusta", 4, 1, 1),
            reward("antiquelegacy:eagle_standard", 4, 1, 1),
            reward("antiquelegacy:roman_parade_helmet", 3, 1, 1),
            reward("magistuarmory:gilding_template", 5, 1, 1),
            reward("nativesandromans:modifier_scroll", 5, 1, 1)
    );

    /**
     * Every native bandit chest gets one pick from here, and factionProfile reports the registered
     * ids of this list as the bandit standard equipment.
     */
    private static final java.util.List<Reward> NATIVE_STANDARD = java.util.List.of(
        reward("nativesandromans:bone_knife", 8, 1, 1),
        reward("nativesandromans:tomahawk", 8, 1, 1),
        reward("nativesandromans:native_bow", 7, 1, 1),
        reward("nativesandromans:native_shield", 7, 1, 1),
        reward("nativesandromans:hopewell_chestplate", 5, 1, 1),
        reward("nativesandromans:hohokam_chestplate", 5, 1, 1),
        reward("nativesandromans:ciboney_chestplate", 5, 1, 1),
        reward("totemic:buffalo_hide", 5, 1, 3),
        reward("totemic:eagle_feather", 3, 1, 2),
        reward("totemic:medicine_bag", 3, 1, 1));

    /**
     * Replaces COMMON as the material pool whenever OutpostManager.isNativeBanditFaction accepts
     * the faction id.
     */
    private static final java.util.List<Reward> NATIVE_MATERIALS = java.util.List.of(
        reward("minecraft:arrow", 10, 4, 10),
        reward("minecraft:leather", 9, 2, 5),
        reward("minecraft:feather", 8, 2, 6),
        reward("minecraft:flint", 8, 2, 6),
        reward("minecraft:bone", 7, 2, 6),
        reward("minecraft:copper_ingot", 6, 1, 4),
        reward("nativesandromans:leather_string", 6, 2, 5),
        reward("nativesandromans:ritual_incense", 5, 1, 3),
        reward("totemic:buffalo_hide", 4, 1, 2),
        reward("totemic:eagle_feather", 3, 1, 2));

    /**
     * Second bandit pick, made only in _treasure chests and never enchanted; also reported as the
     * bandit elite equipment.
     */
    private static final java.util.List<Reward> NATIVE_ELITE = java.util.List.of(
        reward("nativesandromans:gunstock_club", 7, 1, 1),
        reward("nativesandromans:warclub_macana", 8, 1, 1),
        reward("nativesandromans:mayan_helmet", 5, 1, 1),
        reward("nativesandromans:mayan_chestplate", 6, 1, 1),
        reward("nativesandromans:teotihuacan_helmet", 5, 1, 1),
        reward("nativesandromans:teotihuacan_chestplate", 6, 1, 1),
        reward("nativesandromans:jaguar_aztec_helmet", 5, 1, 1),
        reward("nativesandromans:jaguar_aztec_chestplate", 6, 1, 1),
        reward("totemic:baykok_bow", 2, 1, 1),
        reward("totemic:totemic_staff", 3, 1, 1));

    private static Reward reward(String id, int weight, int min, int max) {
        return new Reward(id, weight, min, max);
    }

    /** Adds outpost rewards without any faction gear. */
    public static void augment(Container container, ResourceLocation lootTable, RandomSource random) {
        // An empty faction id makes factionScoped false, so generic gear is rolled, and
        // augmentFaction returns at once.
        augment(container, lootTable, random, "");
    }

    /** Native bandit outposts use dedicated loot tables. */
    public static ResourceLocation lootTableForFaction(ResourceLocation lootTable, String factionId) {
        // A null table is returned as null, and non-bandit factions keep their table unchanged.
        if (lootTable == null || !OutpostManager.isNativeBanditFaction(factionId)) return lootTable;
        String path = lootTable.m_135815_();
        // Only these three suffixes are remapped; any other bandit table, such as one ending in
        // outpost_extra, is returned as given.
        if (path.endsWith("outpost_common")) return ResourceLocation.m_135820_("nativesandromans:chests/outpost_native_common");
        if (path.endsWith("outpost_supplies")) return ResourceLocation.m_135820_("nativesandromans:chests/outpost_native_supplies");
        if (path.endsWith("outpost_treasure")) return ResourceLocation.m_135820_("nativesandromans:chests/outpost_native_treasure");
        return lootTable;
    }

    /** Adds outpost rewards and the currently assigned faction's field or elite equipment. */
    public static void augment(Container container, ResourceLocation lootTable, RandomSource random, String factionId) {
        // With no table there is no path to match, so nothing is added, not even faction gear.
        if (lootTable == null) return;
        String path = lootTable.m_135815_();
        boolean nativeBandits = OutpostManager.isNativeBanditFaction(factionId);
        // Chests of a known faction get their gear from that faction; all others
        // get the generic field and treasure gear pools.
        boolean factionScoped = factionId != null && !factionId.isBlank() && (factionId.equals(OutpostManager.NATIVE_BANDIT_FACTION)
                || me.cysano.nativesandromans.data.NationRegistry.get(factionId) != null);
        // The material choice uses isNativeBanditFaction while factionScoped compares against
        // NATIVE_BANDIT_FACTION directly, so the two tests are kept separate.
        java.util.List<Reward> materialPool = nativeBandits ? NATIVE_MATERIALS : COMMON;
        // Paths ending in none of the three suffixes skip every generic roll but still reach
        // augmentFaction below.
        if (path.endsWith("_common")) {
            roll(container, materialPool, random, 3, false);
        } else if (path.endsWith("_supplies")) {
            roll(container, materialPool, random, 3, false);
            // Faction-scoped chests take their gear from augmentFaction instead, so generic field
            // gear would only duplicate it.
            if (!factionScoped) roll(container, FIELD_GEAR, random, 1, true);
        } else if (path.endsWith("_treasure")) {
            if (!factionScoped) {
                roll(container, TREASURE_GEAR, random, 2, true);
                roll(container, JACKPOT, random, 1, true);
            }
            roll(container, materialPool, random, 1, false);
        }
        // Runs after the generic rolls, so faction items fill whatever slots those rolls left.
        augmentFaction(container, factionId, lootTable, random);
        // Called once every insert for this chest is done.
        container.m_6596_();
    }

    /** Adds faction-specific gear; treasure chests also get elite gear and occasionally a banner. */
    public static void augmentFaction(Container container, String factionId, ResourceLocation lootTable, RandomSource random) {
        // Blank or null ids mean no faction gear; callers of the three-argument augment always end
        // here.
        if (factionId == null || factionId.isBlank()) return;
        // A null table yields an empty path, which falls through to the plain common-chest branch
        // below.
        String path = lootTable == null ? "" : lootTable.m_135815_();
        if (factionId.equals(OutpostManager.NATIVE_BANDIT_FACTION)) {
            // Bandit treasure chests get one standard and one elite pick; every other bandit chest
            // gets one standard pick, all without enchanting.
            if (path.endsWith("_treasure")) {
                roll(container, NATIVE_STANDARD, random, 1, false);
                roll(container, NATIVE_ELITE, random, 1, false);
            } else {
                roll(container, NATIVE_STANDARD, random, 1, false);
            }
            container.m_6596_();
            return;
        }
        Nation nation = NationRegistry.get(factionId);
        // Unregistered nations get nothing here and keep only the generic rolls from augment.
        if (nation == null) return;
        if (path.endsWith("_treasure")) {
            // Nation treasure chests get one standard and one elite item, both enchantable, and
            // sometimes the nation banner.
            rollFaction(container, nation, false, random, 1, true);
            rollFaction(container, nation, true, random, 1, true);
            // The banner is added only when m_188501_ returns a value below 0.25F, and only if an
            // item is registered under nativesandromans:banner_ followed by the nation id.
            if (random.m_188501_() < 0.25F) {
                Item banner = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_("nativesandromans:banner_" + nation.getId()));
                if (banner != null && banner != Items.f_41852_) insert(container, new ItemStack(banner), random);
            }
        } else if (path.endsWith("_supplies")) {
            // Supplies chests get one enchantable standard item; any other path gets one standard
            // item without enchanting.
            rollFaction(container, nation, false, random, 1, true);
        } else {
            rollFaction(container, nation, false, random, 1, false);
        }
        container.m_6596_();
    }

    /** Describes the current outpost loot template for one faction. */
    public static FactionLootProfile factionProfile(String factionId) {
        // The bandit name and pools are fixed in this class rather than read from NationRegistry.
        if (OutpostManager.NATIVE_BANDIT_FACTION.equals(factionId)) {
            return new FactionLootProfile(factionId, "Native American Bandits",
                rewardIds(NATIVE_STANDARD), rewardIds(NATIVE_ELITE), "");
        }
        Nation nation = factionId == null ? null : NationRegistry.get(factionId);
        // Null or unknown factions produce a profile with empty lists and no banner, so complete()
        // returns false for them.
        if (nation == null) return new FactionLootProfile(factionId == null ? "" : factionId,
            factionId == null ? "" : factionId, java.util.List.of(), java.util.List.of(), "");
        // Only ids that resolve to a registered item are reported, so a pool of unregistered ids
        // counts as empty.
        java.util.List<String> standard = availableIds(HireManager.outpostLootPool(nation, false));
        java.util.List<String> elite = availableIds(HireManager.outpostLootPool(nation, true));
        String bannerId = "nativesandromans:banner_" + nation.getId();
        ResourceLocation bannerLoc = ResourceLocation.m_135820_(bannerId);
        Item banner = bannerLoc == null ? null : ForgeRegistries.ITEMS.getValue(bannerLoc);
        // A banner id with no registered item is blanked, which automaticProfileIssues then
        // reports.
        if (banner == null || banner == Items.f_41852_) bannerId = "";
        return new FactionLootProfile(nation.getId(), nation.getDisplayName(), standard, elite, bannerId);
    }

    /** Reports any nation template with an empty standard or elite equipment pool or no banner item. */
    public static java.util.List<String> automaticProfileIssues() {
        java.util.List<String> issues = new java.util.ArrayList<>();
        // Each registered nation can add up to three issues, one per missing part; the returned
        // list cannot be modified.
        for (String id : NationRegistry.getAllIds()) {
            FactionLootProfile profile = factionProfile(id);
            if (profile.standardEquipment().isEmpty()) issues.add(id + ": no standard equipment");
            if (profile.eliteEquipment().isEmpty()) issues.add(id + ": no elite equipment");
            if (profile.bannerItemId().isBlank()) issues.add(id + ": no nation banner item");
        }
        return java.util.List.copyOf(issues);
    }

    /**
     * Logs one info line with the nation count when nothing is missing, otherwise one warning per
     * issue.
     */
    public static void auditAutomaticProfiles() {
        java.util.List<String> issues = automaticProfileIssues();
        if (issues.isEmpty()) {
            LOGGER.info("Verified automatic outpost loot templates for all {} nations.",
                NationRegistry.getAllIds().size());
        } else for (String issue : issues) LOGGER.warn("Automatic outpost loot template issue: {}", issue);
    }

    /**
     * Keeps input order and duplicates, dropping ids whose lookup returns null or Items.f_41852_.
     */
    private static java.util.List<String> availableIds(java.util.List<String> ids) {
        java.util.List<String> available = new java.util.ArrayList<>();
        for (String rawId : ids) {
            ResourceLocation loc = ResourceLocation.m_135820_(rawId);
            Item item = loc == null ? null : ForgeRegistries.ITEMS.getValue(loc);
            if (item != null && item != Items.f_41852_) available.add(rawId);
        }
        return java.util.List.copyOf(available);
    }

    /**
     * Gives the ids of a fixed reward pool filtered the same way as nation pools, so both report
     * alike.
     */
    private static java.util.List<String> rewardIds(java.util.List<Reward> rewards) {
        return availableIds(rewards.stream().map(Reward::id).toList());
    }

    /**
     * Turns the nation's id list from HireManager into equal-weight entries of one item each, so
     * every listed item is equally likely.
     */
    private static void rollFaction(Container container, Nation nation, boolean elite,
                                    RandomSource random, int rolls, boolean enchantable) {
        java.util.List<Reward> rewards = new java.util.ArrayList<>();
        for (String id : HireManager.outpostLootPool(nation, elite)) rewards.add(reward(id, 10, 1, 1));
        roll(container, rewards, random, rolls, enchantable);
    }

    private static void roll(Container container, java.util.List<Reward> rewards, RandomSource random,
                             int rolls, boolean enchantable) {
        // Filtering before drawing stops the weights of unregistered items from producing empty
        // draws.
        java.util.List<Reward> available = new java.util.ArrayList<>();
        for (Reward reward : rewards) {
            ResourceLocation id = ResourceLocation.m_135820_(reward.id);
            Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
            if (item != null && item != Items.f_41852_) available.add(reward);
        }
        // Each picked entry is removed, so one call never repeats an entry, and it stops early
        // when the pool runs out; asking three rolls of a two-item pool yields two items.
        for (int i = 0; i < rolls && !available.isEmpty(); i++) {
            Reward picked = weighted(available, random);
            available.remove(picked);
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(picked.id));
            if (item == null || item == Items.f_41852_) continue;
            // With min 2 and max 5 the bound passed is 4, and the count is 2 plus that draw; min 1
            // and max 1 give a bound of 1.
            int count = picked.min + random.m_188503_(picked.max - picked.min + 1);
            // The count is capped at the item's m_41459_ value, so a large draw cannot build an
            // oversized stack.
            ItemStack stack = new ItemStack(item, Math.min(count, item.m_41459_()));
            // Only stacks that isUtilityTool accepts are enchanted; weapons and armor stay plain
            // even in enchantable rolls.
            if (enchantable && isUtilityTool(stack)) enchantToolReward(stack, random);
            insert(container, stack, random);
        }
    }

    private static void enchantToolReward(ItemStack stack, RandomSource random) {
        // Candidates that fail m_6081_ for this stack are removed first, so only enchantments the
        // item accepts can be chosen.
        java.util.List<Enchantment> candidates = new java.util.ArrayList<>(java.util.List.of(
                Enchantments.f_44984_, Enchantments.f_44987_, Enchantments.f_44985_,
                Enchantments.f_44986_, Enchantments.f_44962_));
        candidates.removeIf(enchantment -> !enchantment.m_6081_(stack));
        // Starts from the stack's current enchantments, so a stack that already holds two never
        // gains more.
        java.util.Map<Enchantment, Integer> applied = new java.util.HashMap<>(EnchantmentHelper.m_44831_(stack));
        // A draw below 0.35F asks for two enchantments, otherwise one.
        int wanted = random.m_188501_() < 0.35F ? 2 : 1;
        while (applied.size() < wanted && !candidates.isEmpty()) {
            Enchantment candidate = candidates.remove(random.m_188503_(candidates.size()));
            // Candidates that clash with an already applied enchantment under m_44859_ are
            // discarded, which can end the loop below the wanted count.
            if (!EnchantmentHelper.m_44859_(applied.keySet(), candidate)) continue;
            int min = candidate.m_44702_();
            int max = candidate.m_6586_();
            // Picks a level near the top of the range: with min 1 and max 3 the bound is 2, and
            // the level is 3 minus the draw, never below min.
            int level = max <= min ? min : Math.max(min, max - random.m_188503_(Math.min(2, max - min + 1)));
            applied.put(candidate, level);
        }
        // If nothing was applied and m_41763_ holds for the stack, it falls back to f_44986_ at
        // level 1 plus a draw with bound 3.
        if (applied.isEmpty() && stack.m_41763_()) {
            applied.put(Enchantments.f_44986_, 1 + random.m_188503_(3));
        }
        if (!applied.isEmpty()) EnchantmentHelper.m_44865_(applied, stack);
    }

    private static boolean isUtilityTool(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String namespace = id == null ? "" : id.m_135827_();
        String path = id == null ? "" : id.m_135815_();
        // The order of checks matters: the namespace test wins first, then combat-style names veto
        // everything after them.
        if (namespace.equals("constructionwand")) return true;
        // Catches weapons such as steel_bardiche or tomahawk before the axe and digger checks
        // could accept them.
        if (isCombatToolName(path)) return false;
        if (stack.m_41720_() instanceof ShearsItem) return true;
        if (stack.m_41720_() instanceof AxeItem) {
            // Axes from other namespaces are rejected even when they subclass AxeItem, so a modded
            // axe-shaped weapon is never enchanted.
            return namespace.equals("minecraft") && (path.equals("wooden_axe")
                || path.equals("stone_axe") || path.equals("iron_axe")
                || path.equals("golden_axe") || path.equals("diamond_axe")
                || path.equals("netherite_axe"));
        }
        if (stack.m_41720_() instanceof DiggerItem) return true;
        // Items outside the listed classes still count as tools if the stack reports any of these
        // dig actions.
        return stack.canPerformAction(ToolActions.PICKAXE_DIG)
            || stack.canPerformAction(ToolActions.SHOVEL_DIG)
            || stack.canPerformAction(ToolActions.HOE_DIG)
            || stack.canPerformAction(ToolActions.SHEARS_DIG);
    }

    /**
     * Substring matches, so any path containing mace, such as iron_heavymace, counts as a combat
     * item.
     */
    private static boolean isCombatToolName(String path) {
        return path.contains("battleaxe") || path.contains("battle_axe")
            || path.contains("waraxe") || path.contains("war_axe")
            || path.contains("bardiche") || path.contains("tomahawk")
            || path.contains("halberd") || path.contains("poleaxe")
            || path.contains("mace") || path.contains("warhammer");
    }

    /**
     * Subtracts weights in list order until the draw goes negative: with weights 10 and 9 and a
     * draw of 12, 12 minus 10 leaves 2, 2 minus 9 is negative, so the second entry wins.
     */
    private static Reward weighted(java.util.List<Reward> rewards, RandomSource random) {
        int total = rewards.stream().mapToInt(r -> r.weight).sum();
        // The bound is at least 1, so a pool whose weights sum to zero still gets a valid draw.
        int pick = random.m_188503_(Math.max(1, total));
        for (Reward reward : rewards) {
            pick -= reward.weight;
            if (pick < 0) return reward;
        }
        // Reached only when the loop finds no winner, for example when every weight is zero; the
        // last entry is returned.
        return rewards.get(rewards.size() - 1);
    }

    private static void insert(Container container, ItemStack stack, RandomSource random) {
        // First tops up non-empty slots that m_150942_ matches against the new stack and that are
        // below their m_41741_ value.
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack target = container.m_8020_(i);
            if (!target.m_41619_() && ItemStack.m_150942_(target, stack)
                    && target.m_41613_() < target.m_41741_()) {
                int moved = Math.min(stack.m_41613_(), target.m_41741_() - target.m_41613_());
                target.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        if (stack.m_41619_()) return;
        java.util.List<Integer> empty = new java.util.ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41619_()) empty.add(i);
        // The remainder goes into one randomly chosen slot from empty; with no such slot it is
        // placed nowhere and is lost.
        if (!empty.isEmpty()) container.m_6836_(empty.get(random.m_188503_(empty.size())), stack);
    }
}
