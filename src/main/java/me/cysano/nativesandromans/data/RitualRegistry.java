/*
 * Builds a fixed table of rituals, keyed by id, once in the class's static initializer. The add,
 * animal and human helpers each build a Ritual and put it into one shared map. add reads a varargs
 * tail of item id and count pairs followed by benefit, reputation and devotion; animal and human
 * supply fixed offerings, sacrifice kind and numbers instead. get, getAll and forReligion only
 * read that map. validateAll checks the table against ReligionRegistry and the Forge item registry
 * and throws IllegalStateException on the first mismatch it meets.
 */
package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static holder only: every ritual is registered while the class initializes, and nothing outside
 * this class can add, remove or replace entries.
 */
public final class RitualRegistry {

    /**
     * LinkedHashMap keeps insertion order, so getAll and forReligion list rituals in the order of
     * the static block below. Putting an id that is already present replaces the ritual but keeps
     * the id's original position.
     */
    private static final Map<String, Ritual> RITUALS = new LinkedHashMap<>();

    static {
        // Each add call passes its offerings as item id and count pairs, then benefit, reputation
        // and devotion. Here bread×2 and honey_bottle×1 become the offerings map, LUCK is the
        // benefit, 3 the reputation and 8 the devotion.
        add("lares_offering", "roman_cults", "Rite of the Lares",
                "Bread and wine offered at the household shrine.", any(),
                "minecraft:bread", 2, "minecraft:honey_bottle", 1,
                Ritual.Benefit.LUCK, 3, 8);
        add("vow_before_battle", "roman_cults", "Vow Before Battle",
                "An iron weapon and coin dedicated before a campaign.", fire(),
                "minecraft:iron_sword", 1, "nativesandromans:roman_coin_10cc", 2,
                Ritual.Benefit.STRENGTH, 4, 10);
        add("public_games", "roman_cults", "Public Games",
                "A witnessed civic dedication paid for in food and coin.", witnesses(),
                "minecraft:bread", 8, "nativesandromans:roman_coin_10cc", 5,
                Ritual.Benefit.ABSORPTION, 6, 12);
        // Three offering pairs instead of two: the pair loop in add stops at the first non-String
        // value, so any number of pairs works as long as the benefit follows the last count.
        add("mithraeum_initiation", "mithraic_mysteries", "Initiation in the Mithraeum",
                "Enter a cave-like shrine with torch, bread and iron to join the fellowship.",
                underground(), "minecraft:torch", 4, "minecraft:bread", 2,
                "minecraft:iron_ingot", 1, Ritual.Benefit.RESISTANCE, 5, 12);
        add("mithraic_cult_meal", "mithraic_mysteries", "Cult Meal of Mithras and Sol",
                "Share bread, meat and drink with initiates before the image of the divine banquet.",
                witnesses(), "minecraft:bread", 6, "minecraft:cooked_beef", 4,
                "minecraft:honey_bottle", 2, Ritual.Benefit.ABSORPTION, 6, 13);
        add("oath_before_sol", "mithraic_mysteries", "Oath Before Sol",
                "Renew an initiate's bond at dawn with incense, iron and a bright token.",
                dawn(), "nativesandromans:ritual_incense", 2,
                "minecraft:iron_ingot", 2, "minecraft:gold_nugget", 8,
                Ritual.Benefit.STRENGTH, 5, 11);
        add("wine_libation", "hellenic_cults", "Wine Libation",
                "A sweet libation poured at sunset.", night(), "minecraft:honey_bottle", 2,
                "minecraft:amethyst_shard", 1, Ritual.Benefit.LUCK, 3, 8);
        add("oracle_vigil", "hellenic_cults", "Oracle Vigil",
                "Keep a night vigil with incense and lapis.", night(),
                "nativesandromans:ritual_incense", 3, "minecraft:lapis_lazuli", 4,
                Ritual.Benefit.NIGHT_VISION, 4, 10);
        add("athletic_dedication", "hellenic_cults", "Athletic Dedication",
                "Dedicate oil and food before a witnessed contest.", witnesses(),
                "nativesandromans:olive_oil", 1, "minecraft:bread", 4,
                Ritual.Benefit.SPEED, 5, 10);
        add("dawn_incense", "kemetic_cults", "Dawn Incense",
                "Greet the dawn with incense and bread.", dawn(),
                "nativesandromans:ritual_incense", 3, "minecraft:bread", 3,
                Ritual.Benefit.REGENERATION, 4, 9);
        add("river_blessing", "kemetic_cults", "River Blessing",
                "Offer flowers and grain beside living water.", water(),
                "minecraft:wheat", 6, "minecraft:blue_orchid", 2,
                Ritual.Benefit.HASTE, 4, 10);
        add("remembrance_of_dead", "kemetic_cults", "Remembrance of the Dead",
                "Preserve memory with linen, gold and incense.", any(),
                "minecraft:string", 8, "minecraft:gold_ingot", 1,
                "nativesandromans:ritual_incense", 2,
                Ritual.Benefit.ABSORPTION, 5, 11);
        add("grove_offering", "celtic_traditions", "Sacred Grove Offering",
                "Return fruit and crafted metal beneath living leaves.", grove(),
                "minecraft:apple", 4, "minecraft:iron_ingot", 2,
                Ritual.Benefit.FORTITUDE, 4, 9);
        add("seasonal_bonfire", "celtic_traditions", "Seasonal Bonfire",
                "Kneel among flames with food for the community.", fire(),
                "minecraft:beef", 4, "minecraft:coal", 4,
                Ritual.Benefit.RESISTANCE, 4, 10);
        add("binding_oath", "celtic_traditions", "Binding Oath",
                "Dedicate a weapon and emerald before witnesses.", witnesses(),
                "minecraft:iron_sword", 1, "minecraft:emerald", 2,
                Ritual.Benefit.STRENGTH, 5, 11);
        add("grove_vision_vigil", "celtic_traditions", "Grove Vision Vigil",
                "Keep a guarded vigil beneath living leaves with a rare mushroom and woodland offerings.",
                grove(), "nativesandromans:muscaria_mushroom", 1,
                "minecraft:sweet_berries", 6, "minecraft:amethyst_shard", 1,
                Ritual.Benefit.NIGHT_VISION, 4, 11);
        add("blot_feast", "germanic_traditions", "Blót Feast",
                "A witnessed feast of meat and honey.", witnesses(),
                "minecraft:cooked_beef", 6, "minecraft:honey_bottle", 2,
                Ritual.Benefit.FORTITUDE, 5, 10);
        add("oath_ring", "germanic_traditions", "Oath-Ring Ceremony",
                "Swear over gold and iron before a burning altar.", fire(),
                "minecraft:gold_ingot", 2, "minecraft:iron_ingot", 3,
                Ritual.Benefit.STRENGTH, 5, 11);
        // animal takes no item list: its offering is always four wheat, with reputation 5,
        // devotion 12 and an ANIMAL sacrifice; only the condition and benefit come from this call.
        animal("animal_offering", "germanic_traditions", "Animal Offering",
                "Consecrate an animal offering at the fire.", fire(),
                Ritual.Benefit.RESISTANCE);
        add("northern_vision_vigil", "germanic_traditions", "Northern Vision Vigil",
                "Keep a night watch with muscaria, honey and juniper-like berries; no claim is made that this caused berserker rage.",
                night(), "nativesandromans:muscaria_mushroom", 1,
                "minecraft:honey_bottle", 1, "minecraft:sweet_berries", 6,
                Ritual.Benefit.FORTITUDE, 4, 11);
        add("hero_feast", "dacian_thracian_cults", "Hero Feast",
                "Share meat and drink in memory of heroes.", witnesses(),
                "minecraft:cooked_porkchop", 5, "minecraft:honey_bottle", 2,
                Ritual.Benefit.ABSORPTION, 5, 10);
        add("mountain_vow", "dacian_thracian_cults", "Mountain Vow",
                "Carry iron and incense to a high place.", high(),
                "minecraft:iron_ingot", 3, "nativesandromans:ritual_incense", 2,
                Ritual.Benefit.STRENGTH, 4, 10);
        add("storm_prayer", "dacian_thracian_cults", "Storm Prayer",
                "Offer copper while rain crosses the sky.", rain(),
                "minecraft:copper_ingot", 5, "minecraft:bread", 3,
                Ritual.Benefit.SPEED, 4, 9);
        add("ancestor_feast", "berber_traditions", "Ancestor Feast",
                "A communal meal of bread, meat and dates.", witnesses(),
                "minecraft:bread", 5, "minecraft:cooked_mutton", 4,
                Ritual.Benefit.FORTITUDE, 5, 10);
        add("spring_offering", "berber_traditions", "Spring Offering",
                "Give water and flowers beside a spring.", water(),
                "minecraft:potion", 2, "minecraft:poppy", 4,
                Ritual.Benefit.REGENERATION, 4, 9);
        add("travellers_hospitality", "berber_traditions", "Traveller's Hospitality",
                "Lay out food and wool for strangers.", any(),
                "minecraft:bread", 8, "minecraft:white_wool", 3,
                Ritual.Benefit.LUCK, 5, 10);
        add("temple_incense", "levantine_cults", "Temple Incense",
                "Burn incense with oil and precious dye.", fire(),
                "nativesandromans:ritual_incense", 4, "nativesandromans:olive_oil", 1,
                "minecraft:lapis_lazuli", 3, Ritual.Benefit.LUCK, 4, 10);
        add("caravan_blessing", "levantine_cults", "Caravan Blessing",
                "Dedicate leather, bread and gold before travel.", any(),
                "minecraft:leather", 4, "minecraft:bread", 4,
                "minecraft:gold_nugget", 8, Ritual.Benefit.SPEED, 4, 9);
        add("city_festival", "levantine_cults", "City Festival",
                "A witnessed offering of food, oil and music.", witnesses(),
                "minecraft:bread", 8, "nativesandromans:olive_oil", 2,
                "minecraft:note_block", 1, Ritual.Benefit.ABSORPTION, 6, 12);
        add("hanif_dawn_prayer", "hanifiyya", "Dawn Prayer to the One God",
                "Wash with carried water and keep a simple prayer at first light.",
                dawn(), "minecraft:potion", 1, "minecraft:bread", 2,
                Ritual.Benefit.REGENERATION, 5, 11);
        add("hanif_desert_charity", "hanifiyya", "Desert Charity",
                "Set aside food, wool and coin for travellers and the poor before witnesses.",
                witnesses(), "minecraft:bread", 8, "minecraft:white_wool", 4,
                "nativesandromans:roman_coin_10cc", 4, Ritual.Benefit.LUCK, 6, 13);
        add("hanif_abrahamic_vigil", "hanifiyya", "Abrahamic Desert Vigil",
                "Carry water, bread and a lamp to a high place for a night of solitary devotion.",
                high(), "minecraft:potion", 2, "minecraft:bread", 4,
                "minecraft:torch", 4, Ritual.Benefit.FORTITUDE, 5, 12);
        add("act_of_charity", "judaism", "Act of Charity",
                "Place food and coin aside for those in need.", witnesses(),
                "minecraft:bread", 8, "nativesandromans:roman_coin_10cc", 4,
                Ritual.Benefit.LUCK, 6, 12);
        add("night_study", "judaism", "Night Study",
                "Keep a quiet vigil with books and lamp oil.", night(),
                "minecraft:book", 3, "nativesandromans:olive_oil", 1,
                Ritual.Benefit.NIGHT_VISION, 4, 10);
        add("day_of_rest", "judaism", "Day of Rest",
                "Lay down tools and share bread in community.", witnesses(),
                "minecraft:bread", 6, "minecraft:candle", 4,
                Ritual.Benefit.REGENERATION, 5, 11);
        add("tend_sacred_fire", "zoroastrianism", "Tend the Sacred Fire",
                "Keep a clean flame with fuel and incense.", fire(),
                "minecraft:coal", 5, "nativesandromans:ritual_incense", 3,
                Ritual.Benefit.RESISTANCE, 5, 11);
        add("truth_oath", "zoroastrianism", "Oath of Truth",
                "Swear with a book and bright crystal at dawn.", dawn(),
                "minecraft:book", 1, "minecraft:quartz", 5,
                Ritual.Benefit.FORTITUDE, 4, 10);
        add("good_deeds", "zoroastrianism", "Good Deeds",
                "Distribute bread, wool and coin publicly.", witnesses(),
                "minecraft:bread", 8, "minecraft:white_wool", 4,
                "nativesandromans:roman_coin_10cc", 3, Ritual.Benefit.LUCK, 6, 12);
        add("calendrical_dance", "mesoamerican_cults", "Calendrical Dance",
                "A public ceremony of flowers, rhythm and food.", witnesses(),
                "minecraft:poppy", 6, "minecraft:note_block", 1,
                "minecraft:bread", 6, Ritual.Benefit.SPEED, 5, 11);
        add("precious_offering", "mesoamerican_cults", "Precious Offering",
                "Offer gold, feathers and cacao-colored dye at dawn.", dawn(),
                "minecraft:gold_ingot", 2, "minecraft:feather", 8,
                "minecraft:brown_dye", 4, Ritual.Benefit.ABSORPTION, 5, 11);
        // human takes no condition argument: its Ritual is always built with WITNESSES, three gold
        // ingots and eight redstone as offerings, reputation 7, devotion 16 and a HOSTILE_HUMAN
        // sacrifice.
        human("captive_sacrifice", "mesoamerican_cults", "War-Captive Sacrifice",
                "After kneeling, defeat a hostile human captive beside the armed altar.",
                Ritual.Benefit.STRENGTH);
        add("mound_remembrance", "woodland_traditions", "Mound Remembrance",
                "Remember ancestors with earth, copper and food.", any(),
                "minecraft:dirt", 8, "minecraft:copper_ingot", 3,
                "minecraft:cooked_rabbit", 3, Ritual.Benefit.ABSORPTION, 5, 11);
        add("green_corn_feast", "woodland_traditions", "Green Corn Feast",
                "A witnessed feast of crops and honey.", witnesses(),
                "minecraft:wheat", 10, "minecraft:carrot", 6,
                "minecraft:honey_bottle", 2, Ritual.Benefit.REGENERATION, 5, 11);
        add("forest_vigil", "woodland_traditions", "Forest Vigil",
                "Keep a quiet vigil under leaves with flowers.", grove(),
                "minecraft:azure_bluet", 5, "minecraft:sweet_berries", 6,
                Ritual.Benefit.NIGHT_VISION, 4, 9);
        add("canal_blessing", "desert_traditions", "Canal Blessing",
                "Offer crops and water beside a canal.", water(),
                "minecraft:wheat", 8, "minecraft:potion", 2,
                Ritual.Benefit.HASTE, 5, 11);
        add("rain_calling", "desert_traditions", "Rain-Calling Ceremony",
                "Offer blue dye, flowers and food beneath rain.", rain(),
                "minecraft:blue_dye", 5, "minecraft:poppy", 4,
                "minecraft:bread", 4, Ritual.Benefit.REGENERATION, 5, 10);
        add("desert_feast", "desert_traditions", "Desert Community Feast",
                "Share food and pottery-colored clay publicly.", witnesses(),
                "minecraft:bread", 8, "minecraft:rabbit_stew", 2,
                "minecraft:terracotta", 4, Ritual.Benefit.FORTITUDE, 5, 11);
        add("areito", "caribbean_traditions", "Areito Ceremony",
                "Gather witnesses for rhythm, dance and shared food.", witnesses(),
                "minecraft:note_block", 1, "minecraft:cooked_cod", 5,
                "minecraft:melon_slice", 8, Ritual.Benefit.SPEED, 5, 11);
        add("ancestor_offering", "caribbean_traditions", "Ancestor Offering",
                "Offer shells, flowers and food near water.", water(),
                "minecraft:nautilus_shell", 1, "minecraft:poppy", 4,
                "minecraft:cooked_cod", 3, Ritual.Benefit.LUCK, 4, 10);
        add("sea_blessing", "caribbean_traditions", "Sea Blessing",
                "Dedicate a boat, fish and blue dye to safe travel.", water(),
                "minecraft:oak_boat", 1, "minecraft:cooked_salmon", 4,
                "minecraft:blue_dye", 3, Ritual.Benefit.RESISTANCE, 4, 10);
        add("ayahuasca_ceremony", "caribbean_traditions", "Mainland Ayahuasca Ceremony",
                "Keep a night ceremony with a rare Amazonian forest brew received from the southern mainland.",
                night(), "nativesandromans:ayahuasca", 1,
                "nativesandromans:ritual_incense", 2,
                "minecraft:glow_berries", 4, Ritual.Benefit.NIGHT_VISION, 6, 14);
    }

    /**
     * Private constructor: the class is used only through its static members.
     */
    private RitualRegistry() { }

    /**
     * These short helpers return Ritual.Condition constants, keeping the registration calls above
     * compact; high() maps to HIGH_PLACE and the rest share their constant's name.
     */
    private static Ritual.Condition any() { return Ritual.Condition.ANY; }
    private static Ritual.Condition dawn() { return Ritual.Condition.DAWN; }
    private static Ritual.Condition night() { return Ritual.Condition.NIGHT; }
    private static Ritual.Condition fire() { return Ritual.Condition.FIRE; }
    private static Ritual.Condition water() { return Ritual.Condition.WATER; }
    private static Ritual.Condition grove() { return Ritual.Condition.GROVE; }
    private static Ritual.Condition witnesses() { return Ritual.Condition.WITNESSES; }
    private static Ritual.Condition high() { return Ritual.Condition.HIGH_PLACE; }
    private static Ritual.Condition rain() { return Ritual.Condition.RAIN; }
    private static Ritual.Condition underground() { return Ritual.Condition.UNDERGROUND; }

    // values: item id / count pairs, then benefit, reputation and devotion
    private static void add(String id, String religion, String name, String description,
                            Ritual.Condition condition, Object... values) {
        // A LinkedHashMap keeps offerings in the order they were written. An item id repeated
        // within one call overwrites its earlier count rather than adding to it.
        Map<String, Integer> offerings = new LinkedHashMap<>();
        int i = 0;
        // Walks pairs two at a time while the current value is a String; the first non-String
        // value marks the end of the offerings. Example: for "minecraft:bread", 2,
        // "minecraft:honey_bottle", 1, LUCK, 3, 8 the loop runs with i = 0 and i = 2 and stops at
        // i = 4, where LUCK sits.
        for (; i < values.length && values[i] instanceof String; i += 2) {
            // The cast assumes an Integer follows each id. Any other value there throws
            // ClassCastException, and an id at the very end of the array throws
            // ArrayIndexOutOfBoundsException. Either one happens during class initialization, so
            // the class fails to load.
            offerings.put((String) values[i], (Integer) values[i + 1]);
        }
        // i now points just past the last pair. The benefit, reputation and devotion are read in
        // that fixed order, so swapping reputation and devotion in a call would compile and run
        // but store the numbers in the wrong fields.
        Ritual.Benefit benefit = (Ritual.Benefit) values[i++];
        int rep = (Integer) values[i++];
        int devotion = (Integer) values[i];
        // Every ritual made through add has no sacrifice; only animal and human set one.
        RITUALS.put(id, new Ritual(id, religion, name, description, offerings,
                condition, benefit, Ritual.Sacrifice.NONE, rep, devotion));
    }

    private static void animal(String id, String religion, String name,
                               String description, Ritual.Condition condition,
                               Ritual.Benefit benefit) {
        // Map.of gives an immutable offerings map, while add passes a mutable LinkedHashMap;
        // validateAll only reads offerings, so it treats both alike.
        RITUALS.put(id, new Ritual(id, religion, name, description,
                Map.of("minecraft:wheat", 4), condition, benefit,
                Ritual.Sacrifice.ANIMAL, 5, 12));
    }

    private static void human(String id, String religion, String name,
                              String description, Ritual.Benefit benefit) {
        // Map.of with two entries does not promise an iteration order, so this ritual's offerings
        // may be listed in either order.
        RITUALS.put(id, new Ritual(id, religion, name, description,
                Map.of("minecraft:gold_ingot", 3, "minecraft:redstone", 8),
                Ritual.Condition.WITNESSES, benefit,
                Ritual.Sacrifice.HOSTILE_HUMAN, 7, 16));
    }

    /**
     * Returns null for an id that was never registered, so callers must check before using the
     * result.
     */
    public static Ritual get(String id) { return RITUALS.get(id); }
    /**
     * A read-only view of the live map values, in registration order; calls that would modify it
     * throw UnsupportedOperationException.
     */
    public static Collection<Ritual> getAll() { return Collections.unmodifiableCollection(RITUALS.values()); }
    /**
     * Builds a new mutable list on each call by comparing every ritual's religionId with equals.
     * An unknown religion, or a null argument, yields an empty list rather than null.
     */
    public static List<Ritual> forReligion(String religion) {
        List<Ritual> out = new ArrayList<>();
        // A linear scan over all rituals. It is cheap at this table size, but it runs once per
        // religion inside validateAll.
        RITUALS.values().stream().filter(r -> r.religionId().equals(religion)).forEach(out::add);
        return out;
    }

    /**
     * Runs two passes and throws on the first failure found, so only one problem is reported per
     * call. It reads ForgeRegistries.ITEMS as it stands when called, so ids for this mod's own
     * items pass only if those items are already registered by then.
     */
    public static void validateAll() {
        // First pass: each religion known to ReligionRegistry must own at least three rituals.
        // Example: a religion with only two entries above would stop loading here with its id in
        // the message.
        for (String religion : ReligionRegistry.getAllIds()) {
            if (forReligion(religion).size() < 3) {
                throw new IllegalStateException("Religion needs at least three rituals: " + religion);
            }
        }
        // Second pass, per ritual: the religion id must resolve in ReligionRegistry, then every
        // offering must name a registered item and have a positive count.
        for (Ritual ritual : RITUALS.values()) {
            if (ReligionRegistry.get(ritual.religionId()) == null) {
                throw new IllegalStateException("Unknown ritual religion: " + ritual.religionId());
            }
            ritual.offerings().forEach((id, count) -> {
                // The key is built from the offering id by m_135820_; both a null key and a key
                // missing from the item registry are treated as an unknown offering.
                ResourceLocation key = ResourceLocation.m_135820_(id);
                if (key == null || !ForgeRegistries.ITEMS.containsKey(key)) {
                    // Throwing inside the forEach lambda ends both the lambda and validateAll,
                    // because IllegalStateException is unchecked and passes straight through
                    // forEach.
                    throw new IllegalStateException("Unknown ritual offering: " + id + " in " + ritual.id());
                }
                // Counts are checked only after the item id passes. A ritual with both a bad id
                // and a zero count reports the id first.
                if (count <= 0) {
                    throw new IllegalStateException("Invalid ritual offering count in " + ritual.id());
                }
            });
        }
    }
}
