/*
 * Builds per-culture catalogues of quest definitions and turns each one into the objective
 * sentence shown to the player. A Quest holds a type, a prefixed target string, a count, an item
 * reward, a reputation gain and the lowest reputation tier allowed to receive it. getRomanQuests
 * and getNativeQuests build fresh lists on every call, getQuestsForCulture picks one by culture,
 * and getRandomAvailableQuest filters that list by tier before drawing one at random.
 * getObjectiveText reads the target prefix to phrase the goal, falling back to item and entity
 * registry names for registry-id targets.
 */
package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Instances are immutable; the with methods derive changed copies instead of editing fields, so a
 * quest taken from a catalogue can be tailored without affecting others.
 */
public class Quest {
    /**
     * The type selects both the phrasing in getObjectiveText and whether isFactionQuest counts the
     * quest as faction business.
     */
    public enum QuestType {
        FETCH, KILL, TRADE, HIRE, RITUAL, RAID, OUTPOST,
        DELIVERY, RETRIEVAL, BOUNTY, PATROL, MESSAGE,
        RESCUE, STORY
    }

    private final String id;
    private final QuestType type;
    private final String description;
    /**
     * The target is a prefixed string read by several methods: "nation:", "position:",
     * "encounter:" and "role:" carry data after the prefix, "faction:enemy" is matched whole, and
     * FETCH, KILL and DELIVERY targets may be registry ids such as "minecraft:wheat".
     */
    private final String targetName;
    /**
     * Used both as the required amount and in the objective text, so it must be set before the
     * text is built.
     */
    private final int targetCount;
    /**
     * The same reward object is passed on by withTargetCount and withTarget, so derived quests
     * share it with the quest they came from.
     */
    private final ItemStack reward;
    private final int reputationReward;
    /**
     * Compared with the caller's tier in getRandomAvailableQuest: a quest is offered only when
     * this value is at most that tier.
     */
    private final int minReputationTier;

    public Quest(String id, QuestType type, String description, String targetName,
                 int targetCount, ItemStack reward, int reputationReward, int minReputationTier) {
        this.id = id;
        this.type = type;
        this.description = description;
        this.targetName = targetName;
        this.targetCount = targetCount;
        this.reward = reward;
        this.reputationReward = reputationReward;
        this.minReputationTier = minReputationTier;
    }

    public String getId() { return id; }
    public QuestType getType() { return type; }
    public String getDescription() { return description; }
    public String getTargetName() { return targetName; }
    public int getTargetCount() { return targetCount; }
    public ItemStack getReward() { return reward.m_41777_(); }
    public int getReputationReward() { return reputationReward; }
    public int getMinReputationTier() { return minReputationTier; }

    /**
     * Changes only the count; for example a catalogue quest of 12 wheat can become one of 20 while
     * id, type, reward and tier stay the same.
     */
    public Quest withTargetCount(int count) {
        return new Quest(id, type, description, targetName, count, reward, reputationReward, minReputationTier);
    }

    /**
     * Target and description change together because some objective texts, STORY in particular,
     * come straight from the description.
     */
    public Quest withTarget(String target, String newDescription) {
        return new Quest(id, type, newDescription, target, targetCount, reward, reputationReward, minReputationTier);
    }

    /**
     * A quest qualifies by its type or by its target, so a KILL quest with target "faction:enemy"
     * or a "nation:" target counts as well as the listed types; FETCH, TRADE, HIRE, RITUAL,
     * DELIVERY, RETRIEVAL and MESSAGE quests with other targets do not.
     */
    public boolean isFactionQuest() {
        return type == QuestType.RAID || type == QuestType.OUTPOST
            || type == QuestType.BOUNTY || type == QuestType.PATROL
            || type == QuestType.RESCUE || type == QuestType.STORY
            || targetName.equals("faction:enemy")
            || targetName.startsWith("nation:");
    }

    /**
     * Works in three stages: a switch handles the types with fixed phrasing, a "nation:" target is
     * handled next, and anything left is phrased from a registry lookup of the target.
     */
    public String getObjectiveText() {
        // FETCH and KILL have no case here and fall to the default, which yields null so the later
        // stages take over.
        String activity = switch (type) {
            case TRADE -> "Complete " + targetCount + " trades with local merchants";
            case HIRE -> "Recruit " + targetCount + " warriors or workers";
            case RITUAL -> "Complete " + targetCount + " rites";
            case RAID -> "Defeat " + targetCount + " raiding parties";
            case OUTPOST -> "Clear " + targetCount + " hostile outposts";
            case DELIVERY -> "Deliver " + targetCount + " " + readableTarget(targetName) + " to the quest giver";
            case RETRIEVAL -> "Recover " + targetCount + " stolen " + (targetCount == 1 ? "relic" : "relics") + " from raiders" + locationSuffix(targetName);
            case BOUNTY -> "Defeat the named raider leader" + locationSuffix(targetName);
            // A target of "position:10:64:-20" gives "Patrol the marked location at 10,64,-20";
            // any other target gives the generic road text.
            case PATROL -> targetName.startsWith("position:")
                ? "Patrol the marked location at " + targetName.substring("position:".length()).replace(':', ',')
                : "Patrol the nearby roads";
            case MESSAGE -> "Carry the message to " + readableRole(targetName);
            case RESCUE -> "Defeat the captors and free their prisoners" + locationSuffix(targetName);
            case STORY -> description;
            default -> null;
        };
        // Every type except FETCH and KILL returns here, so the nation and registry stages below
        // only ever see those two types.
        if (activity != null) return activity;
        // The nation id after the prefix is looked up; when no nation is registered under it, the
        // raw id is used as the name rather than failing.
        if (targetName.startsWith("nation:")) {
            var nation = NationRegistry.get(targetName.substring("nation:".length()));
            String name = nation == null ? targetName.substring("nation:".length()) : nation.getDisplayName();
            return "Defeat " + targetCount + " members of " + name;
        }
        // The parse result is null-checked below, so a target that is not a valid resource
        // location keeps its raw text instead of throwing.
        ResourceLocation id = ResourceLocation.m_135820_(targetName);
        // The raw target stays as the name when it does not parse or names no registered entry.
        // That happens for a KILL target of "faction:enemy", for instance.
        String name = targetName;
        if (id != null) {
            // The item is looked up only for FETCH and the entity only for KILL; a registry id
            // under the other type keeps its raw text.
            if (type == QuestType.FETCH && ForgeRegistries.ITEMS.getValue(id) != null) {
                name = new ItemStack(ForgeRegistries.ITEMS.getValue(id)).m_41786_().getString();
            } else if (type == QuestType.KILL && ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
                name = ForgeRegistries.ENTITY_TYPES.getValue(id).m_20676_().getString();
            }
        }
        // FETCH reads "Collect", every other type reaching here reads "Defeat"; for the Roman
        // wheat quest this becomes "Collect 12 " followed by the wheat item's name text.
        return (type == QuestType.FETCH ? "Collect " : "Defeat ") + targetCount + " " + name;
    }

    /**
     * Gives the registered item's name when the target is a known item id, otherwise the target
     * with underscores turned into spaces.
     */
    private static String readableTarget(String target) {
        ResourceLocation id = ResourceLocation.m_135820_(target);
        if (id != null && ForgeRegistries.ITEMS.getValue(id) != null) {
            return new ItemStack(ForgeRegistries.ITEMS.getValue(id)).m_41786_().getString();
        }
        // A target that is not a registered item, for example "cooked_fish_basket", becomes
        // "cooked fish basket" here.
        return target.replace('_', ' ');
    }

    /**
     * Targets without the "role:" prefix are only cleaned of underscores; with it, the role name
     * is taken and given an indefinite article.
     */
    private static String readableRole(String target) {
        if (!target.startsWith("role:")) return target.replace('_', ' ');
        String role = target.substring("role:".length());
        int separator = role.indexOf(':');
        // Anything after a second colon is dropped, so "role:GUARD_CAPTAIN:3" keeps only
        // "GUARD_CAPTAIN".
        if (separator >= 0) role = role.substring(0, separator);
        // Lower-casing uses Locale.ROOT so the result does not depend on the player's locale;
        // "GUARD_CAPTAIN" becomes "a guard captain" and "merchant" becomes "a merchant".
        return "a " + role.toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * Only "encounter:" targets add a place; "encounter:5:70:9" gives " at 5,70,9", and any other
     * target, such as "tag:bandit", adds an empty suffix.
     */
    private static String locationSuffix(String target) {
        return target.startsWith("encounter:")
            ? " at " + target.substring("encounter:".length()).replace(':', ',')
            : "";
    }

    /**
     * A new list with new Quest and ItemStack objects is built on every call, so callers may
     * modify the result without affecting later calls.
     */
    public static List<Quest> getRomanQuests() {
        List<Quest> quests = new ArrayList<>();
        // Tier 0 entries are open to everyone; higher tiers ask for more items or harder work and
        // pay more coins and reputation.
        quests.add(new Quest("roman_wheat", QuestType.FETCH, "The garrison stores are running short of wheat.",
                "minecraft:wheat", 12, new ItemStack(ModItems.ROMAN_COIN_1CC.get(), 12), 4, 0));
        quests.add(new Quest("roman_iron", QuestType.FETCH, "The smiths need iron for arms.",
                "minecraft:iron_ingot", 6, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 2), 6, 0));
        quests.add(new Quest("roman_bread", QuestType.FETCH, "A patrol leaving at dawn needs fresh bread.",
                "minecraft:bread", 8, new ItemStack(ModItems.ROMAN_COIN_1CC.get(), 10), 4, 0));
        quests.add(new Quest("roman_coal", QuestType.FETCH, "The bathhouse furnaces are almost cold.",
                "minecraft:coal", 16, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 2), 5, 0));
        quests.add(new Quest("roman_olive_oil", QuestType.FETCH, "The officers want olive oil for the camp stores.",
                "nativesandromans:olive_oil", 4, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 6, 0));
        quests.add(new Quest("roman_plates", QuestType.FETCH, "The quartermaster needs armor plates for repairs.",
                "nativesandromans:plate", 8, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 6, 0));
        quests.add(new Quest("roman_leather", QuestType.FETCH, "We need leather for the legionnaires.",
                "minecraft:leather", 10, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 7, 1));
        quests.add(new Quest("roman_stone", QuestType.FETCH, "Stone is needed for the new aqueduct.",
                "minecraft:stone", 24, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 8, 1));
        quests.add(new Quest("roman_bricks", QuestType.FETCH, "A villa project needs fresh bricks.",
                "minecraft:brick", 16, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 7, 1));
        quests.add(new Quest("roman_copper", QuestType.FETCH, "The workshops need copper for fittings and repairs.",
                "minecraft:copper_ingot", 10, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 7, 1));
        quests.add(new Quest("roman_books", QuestType.FETCH, "A scribe seeks books for the provincial records.",
                "minecraft:book", 4, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 4), 8, 1));
        quests.add(new Quest("roman_paper", QuestType.FETCH, "The tax office is out of writing material.",
                "minecraft:paper", 12, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 3), 8, 1));
        quests.add(new Quest("roman_incense", QuestType.FETCH, "The shrine attendant requests incense for the rites.",
                "nativesandromans:ritual_incense", 3, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 5), 9, 2));
        quests.add(new Quest("roman_gold", QuestType.FETCH, "The treasury demands gold.", "minecraft:gold_ingot",
                5, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 10, 2));
        quests.add(new Quest("roman_diamond", QuestType.FETCH, "The governor wants gemstones for diplomatic gifts.",
                "minecraft:diamond", 2, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 2), 14, 3));
        // Activity quests use "activity:" targets only as labels; their objective text comes from
        // the type's case in getObjectiveText.
        quests.add(new Quest("roman_market_service", QuestType.TRADE,
                "Provincial merchants need reliable partners to keep goods moving.",
                "activity:trade", 3, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 4), 7, 0));
        quests.add(new Quest("roman_raise_contubernium", QuestType.HIRE,
                "The province needs commanders willing to raise and equip local soldiers.",
                "activity:hire", 3, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 12, 1));
        quests.add(new Quest("roman_civic_rites", QuestType.RITUAL,
                "Public observance strengthens the bonds between the people and their homeland.",
                "activity:ritual", 2, new ItemStack(ModItems.RITUAL_INCENSE.get(), 6), 10, 1));
        // The three KILL quests share the "faction:enemy" target and differ in count, reward and
        // tier, rising from 3 kills at tier 0 to 10 at tier 3.
        quests.add(new Quest("roman_frontier_skirmish", QuestType.KILL,
                "Enemy scouts have been seen near the road. Send a warning.",
                "faction:enemy", 3, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 6), 8, 0));
        quests.add(new Quest("roman_faction_campaign", QuestType.KILL,
                "Our enemies are pressing the frontier. Break their strength.",
                "faction:enemy", 6, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 12, 1));
        quests.add(new Quest("roman_decisive_action", QuestType.KILL,
                "The legate wants a decisive blow against a rival force.",
                "faction:enemy", 10, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 2), 16, 3));
        quests.add(new Quest("roman_break_raiders", QuestType.RAID,
                "Bandit war parties threaten the roads. Break their attacks and restore order.",
                "activity:raid", 1, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 12, 1));
        quests.add(new Quest("roman_frontier_outpost", QuestType.OUTPOST,
                "A hostile outpost controls the surrounding country. Clear it for the province.",
                "activity:outpost", 1, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 2), 16, 2));
        // DELIVERY reuses an item id as target, so its text uses the item's registered name, for
        // example "Deliver 10 " plus the bread item's name text.
        quests.add(new Quest("roman_supply_delivery", QuestType.DELIVERY,
                "A detached watch needs provisions before nightfall.", "minecraft:bread", 10,
                new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 4), 7, 0));
        // The "tag:" targets have no "encounter:" prefix, so their objective text carries no
        // location suffix until the target is replaced.
        quests.add(new Quest("roman_stolen_register", QuestType.RETRIEVAL,
                "Raiders stole a provincial register. Search their fallen and bring it back.",
                "tag:bandit", 1, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 11, 1));
        quests.add(new Quest("roman_named_bounty", QuestType.BOUNTY,
                "A named raider leader has terrorised the roads. Bring an end to the threat.",
                "tag:leader", 1, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 2), 15, 1));
        quests.add(new Quest("roman_road_patrol", QuestType.PATROL,
                "Walk the assigned road and report anything suspicious.",
                "activity:patrol", 1, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 4), 7, 0));
        // With target "role:merchant" the objective text reads "Carry the message to a merchant".
        quests.add(new Quest("roman_sealed_message", QuestType.MESSAGE,
                "A sealed dispatch must reach another servant of the province.",
                "role:merchant", 1, new ItemStack(ModItems.ROMAN_COIN_10CC.get(), 4), 7, 0));
        quests.add(new Quest("roman_rescue_captives", QuestType.RESCUE,
                "Captives are held at a hostile outpost. Break the camp and bring them home.",
                "activity:outpost", 1, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 2), 18, 2));
        // The STORY objective text is this description, and its count of 4 matches the four stages
        // it lists.
        quests.add(new Quest("roman_frontier_story", QuestType.STORY,
                "A frontier crisis requires supplies, reconnaissance, battle and a final report.",
                "activity:story", 4, new ItemStack(ModItems.ROMAN_COIN_100CC.get(), 3), 22, 2));
        return quests;
    }

    /**
     * Mirrors the Roman catalogue in types, tiers and reputation values, but rewards are mostly
     * vanilla items, with the campaign and rites quests paying the same mod items as their Roman
     * counterparts.
     */
    public static List<Quest> getNativeQuests() {
        List<Quest> quests = new ArrayList<>();
        quests.add(new Quest("native_food", QuestType.FETCH, "The village feast needs cooked meat.",
                "minecraft:cooked_beef", 8, new ItemStack(Items.f_42587_, 7), 4, 0));
        quests.add(new Quest("native_wood", QuestType.FETCH, "We need wood for new shelters.",
                "minecraft:oak_log", 16, new ItemStack(Items.f_42416_, 2), 4, 0));
        quests.add(new Quest("native_apples", QuestType.FETCH, "Gather apples for the winter stores.",
                "minecraft:apple", 8, new ItemStack(Items.f_42587_, 8), 4, 0));
        quests.add(new Quest("native_fish", QuestType.FETCH, "The evening meal needs fresh salmon.",
                "minecraft:salmon", 6, new ItemStack(Items.f_42616_), 5, 0));
        quests.add(new Quest("native_string", QuestType.FETCH, "The bow makers require more string.",
                "minecraft:string", 12, new ItemStack(Items.f_42412_, 24), 5, 0));
        quests.add(new Quest("native_rods", QuestType.FETCH, "The hunters need straight wooden rods for new weapons.",
                "nativesandromans:wooden_rod", 12, new ItemStack(Items.f_42412_, 32), 5, 0));
        quests.add(new Quest("native_feathers", QuestType.FETCH, "Feathers for the ceremony headdress.",
                "minecraft:feather", 10, new ItemStack(Items.f_42587_, 12), 7, 1));
        quests.add(new Quest("native_dye", QuestType.FETCH, "We need dyes for the war paint.",
                "minecraft:red_dye", 8, new ItemStack(Items.f_42616_), 6, 1));
        quests.add(new Quest("native_honey", QuestType.FETCH, "The healer requires bottles of honey.",
                "minecraft:honey_bottle", 4, new ItemStack(Items.f_42616_, 2), 8, 1));
        quests.add(new Quest("native_leather_string", QuestType.FETCH, "Armor makers need leather cord for bindings.",
                "nativesandromans:leather_string", 10, new ItemStack(Items.f_42616_, 2), 8, 1));
        quests.add(new Quest("native_incense", QuestType.FETCH, "The ritual fire needs prepared incense.",
                "nativesandromans:ritual_incense", 3, new ItemStack(Items.f_42417_, 2), 9, 2));
        quests.add(new Quest("native_obsidian", QuestType.FETCH, "Obsidian for the macuahuitl blades.",
                "minecraft:obsidian", 4, new ItemStack(Items.f_42415_), 10, 2));
        quests.add(new Quest("native_clay", QuestType.FETCH, "Potters need clay for storage jars.",
                "minecraft:clay_ball", 18, new ItemStack(Items.f_42616_, 2), 9, 1));
        quests.add(new Quest("native_olive", QuestType.FETCH, "Travellers brought strange olives; the healer wants more.",
                "nativesandromans:olive", 12, new ItemStack(Items.f_42417_, 2), 10, 2));
        quests.add(new Quest("native_trade_paths", QuestType.TRADE,
                "Strengthen the exchange paths between households and neighbouring settlements.",
                "activity:trade", 3, new ItemStack(Items.f_42616_, 3), 7, 0));
        quests.add(new Quest("native_raise_warband", QuestType.HIRE,
                "Gather warriors who can defend the people when danger reaches the settlement.",
                "activity:hire", 3, new ItemStack(Items.f_42417_, 3), 12, 1));
        quests.add(new Quest("native_community_rites", QuestType.RITUAL,
                "Keep the community's rites and invite others to witness them.",
                "activity:ritual", 2, new ItemStack(ModItems.RITUAL_INCENSE.get(), 6), 10, 1));
        quests.add(new Quest("native_guard_hunt", QuestType.KILL,
                "Enemy warriors have crossed the border. Push them back.",
                "faction:enemy", 3, new ItemStack(Items.f_42417_, 2), 8, 0));
        quests.add(new Quest("native_faction_campaign", QuestType.KILL,
                "Enemies threaten our people's land. Drive their warriors back.",
                "faction:enemy", 6, new ItemStack(ModItems.ROMAN_COIN_100CC.get()), 12, 1));
        quests.add(new Quest("native_warpath", QuestType.KILL,
                "The elders call for a strong answer against a rival people.",
                "faction:enemy", 10, new ItemStack(Items.f_42415_, 2), 16, 3));
        quests.add(new Quest("native_break_raiders", QuestType.RAID,
                "Raiders stalk the hunting paths. Defeat their war party and protect the people.",
                "activity:raid", 1, new ItemStack(Items.f_42417_, 4), 12, 1));
        quests.add(new Quest("native_retake_outpost", QuestType.OUTPOST,
                "A bandit outpost poisons the surrounding land. Drive its fighters away.",
                "activity:outpost", 1, new ItemStack(Items.f_42415_, 2), 16, 2));
        quests.add(new Quest("native_food_delivery", QuestType.DELIVERY,
                "A hunting camp needs food before its people return at dusk.",
                "minecraft:cooked_beef", 8, new ItemStack(Items.f_42616_, 3), 7, 0));
        quests.add(new Quest("native_stolen_token", QuestType.RETRIEVAL,
                "Raiders carried away a sacred token. Search their fallen and return it.",
                "tag:bandit", 1, new ItemStack(Items.f_42417_, 4), 11, 1));
        quests.add(new Quest("native_named_bounty", QuestType.BOUNTY,
                "A named raider chief has shed too much blood. End the threat.",
                "tag:leader", 1, new ItemStack(Items.f_42415_, 2), 15, 1));
        quests.add(new Quest("native_trail_patrol", QuestType.PATROL,
                "Walk the assigned trail and watch for strangers.",
                "activity:patrol", 1, new ItemStack(Items.f_42417_, 2), 7, 0));
        quests.add(new Quest("native_spoken_message", QuestType.MESSAGE,
                "Carry the elder's words to a nearby merchant without delay.",
                "role:merchant", 1, new ItemStack(Items.f_42616_, 3), 7, 0));
        quests.add(new Quest("native_rescue_captives", QuestType.RESCUE,
                "People are held in a hostile outpost. Break the camp and free them.",
                "activity:outpost", 1, new ItemStack(Items.f_42415_, 2), 18, 2));
        quests.add(new Quest("native_frontier_story", QuestType.STORY,
                "A threat to the settlement requires provisions, scouting, battle and a final council.",
                "activity:story", 4, new ItemStack(Items.f_42415_, 3), 22, 2));
        return quests;
    }

    /**
     * Only ROMAN selects the Roman list; every other value, including null, falls through to the
     * native list.
     */
    public static List<Quest> getQuestsForCulture(CultureGroup culture) {
        return culture == CultureGroup.ROMAN ? getRomanQuests() : getNativeQuests();
    }

    /**
     * Tiers are compared inclusively: at tier 0 the Roman catalogue offers 11 quests, so
     * random.nextInt(11) picks one of them in list order, and each call returns a freshly built
     * Quest.
     */
    public static Quest getRandomAvailableQuest(CultureGroup culture, int reputationTier, Random random) {
        List<Quest> available = new ArrayList<>();
        for (Quest q : getQuestsForCulture(culture)) {
            if (q.minReputationTier <= reputationTier) {
                available.add(q);
            }
        }
        // A tier below every quest's minimum, for example -1, leaves the list empty, and the
        // caller receives null rather than an exception from nextInt(0).
        if (available.isEmpty()) return null;
        return available.get(random.nextInt(available.size()));
    }
}
