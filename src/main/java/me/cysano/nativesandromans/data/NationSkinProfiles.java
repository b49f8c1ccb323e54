/*
 * Maps each nation to a list of NPC skin textures per gender and picks one by index. Nations whose
 * culture group is ROMAN use historical pools. NATION_POOL names a pool by nation id, POOLS holds
 * the lists that pool and make build once, and Profile chooses the male or female list. Other
 * nations fall back to numbered files in their culture group's folder. All tables are built at
 * class load and only read afterwards.
 */
package me.cysano.nativesandromans.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Immutable historical texture registry. */
public final class NationSkinProfiles {
    /** @param legacy whether the texture is a legacy-format skin */
    public record Skin(ResourceLocation texture, boolean legacy) {}

    /**
     * forGender returns the female list only for a female request with a non-empty female list.
     * Every other case, including an empty female pool, falls back to the male list.
     */
    private record Profile(List<Skin> male, List<Skin> female) {
        List<Skin> forGender(boolean isMale) {
            return !isMale && !female.isEmpty() ? female : male;
        }
    }

    /**
     * Every legacy set is empty, so no pool skin currently carries the _legacy suffix or flag.
     * Counts are per gender; for example, celtic has 8 male and 2 female files.
     */
    private static final Map<String, Profile> POOLS = Map.of(
            "roman", pool("roman", 16, Set.of(), 4, Set.of()),
            "italic", pool("italic", 13, Set.of(), 4, Set.of()),
            "greek", pool("greek", 4, Set.of(), 4, Set.of()),
            "celtic", pool("celtic", 8, Set.of(), 2, Set.of()),
            "germanic", pool("germanic", 8, Set.of(), 2, Set.of()),
            "eastern", pool("eastern", 5, Set.of(), 4, Set.of()),
            "african", pool("african", 4, Set.of(), 4, Set.of()),
            "balkan", pool("balkan", 7, Set.of(), 2, Set.of()),
            "iberian", pool("iberian", 5, Set.of(), 4, Set.of()));

    /**
     * Ids absent from this map use the "roman" pool through poolName.
     */
    private static final Map<String, String> NATION_POOL = Map.ofEntries(
            Map.entry("italia", "italic"), Map.entry("corsica_et_sardinia", "italic"), Map.entry("sicilia", "italic"),
            Map.entry("achaea", "greek"), Map.entry("macedonia", "greek"), Map.entry("epirus", "greek"),
            Map.entry("asia", "greek"), Map.entry("bithynia_et_pontus", "greek"),
            Map.entry("lycia_et_pamphylia", "greek"), Map.entry("cyprus", "greek"),
            Map.entry("britannia", "celtic"), Map.entry("caledonia", "celtic"), Map.entry("maeatae", "celtic"),
            Map.entry("gallia_aquitania", "celtic"), Map.entry("gallia_belgica", "celtic"),
            Map.entry("gallia_lugdunensis", "celtic"), Map.entry("gallia_narbonensis", "celtic"),
            Map.entry("galatia", "celtic"), Map.entry("noricum", "celtic"),
            Map.entry("germania_inferior", "germanic"), Map.entry("germania_superior", "germanic"),
            Map.entry("jutes", "germanic"), Map.entry("raetia", "germanic"),
            Map.entry("hispania_baetica", "iberian"), Map.entry("hispania_lusitania", "iberian"),
            Map.entry("hispania_tarraconensis", "iberian"),
            Map.entry("dacia", "balkan"), Map.entry("dalmatia", "balkan"),
            Map.entry("moesia_inferior", "balkan"), Map.entry("moesia_superior", "balkan"),
            Map.entry("pannonia_inferior", "balkan"), Map.entry("pannonia_superior", "balkan"),
            Map.entry("thracia", "balkan"), Map.entry("armenia", "eastern"),
            Map.entry("arabia_petraea", "eastern"), Map.entry("assyria", "eastern"),
            Map.entry("cappadocia", "eastern"), Map.entry("cilicia", "eastern"),
            Map.entry("judaea", "eastern"), Map.entry("mesopotamia", "eastern"), Map.entry("syria", "eastern"),
            Map.entry("aegyptus", "african"), Map.entry("africa_proconsularis", "african"),
            Map.entry("creta_et_cyrenaica", "african"), Map.entry("mauretania_caesariensis", "african"),
            Map.entry("mauretania_tingitana", "african"), Map.entry("numidia", "african"));

    private NationSkinProfiles() {}

    private static Profile pool(String folder, int maleCount, Set<Integer> maleLegacy, int femaleCount, Set<Integer> femaleLegacy) {
        return new Profile(make(folder, "male", maleCount, maleLegacy), make(folder, "female", femaleCount, femaleLegacy));
    }

    /**
     * Numbers files from 1 to count and appends _legacy when the number is in the legacy set. For
     * folder celtic, gender female and i 2, the location is
     * textures/entity/npc/historical/celtic/female_02.png. A count of 0 yields an empty list, and
     * the returned list is unmodifiable.
     */
    private static List<Skin> make(String folder, String gender, int count, Set<Integer> legacy) {
        ArrayList<Skin> result = new ArrayList<>(count);
        for (int i = 1; i <= count; i++) {
            boolean old = legacy.contains(i);
            String file = String.format("%s_%02d%s.png", gender, i, old ? "_legacy" : "");
            result.add(new Skin(new ResourceLocation("nativesandromans", "textures/entity/npc/historical/" + folder + "/" + file), old));
        }
        return List.copyOf(result);
    }

    public static boolean hasHistoricalPool(Nation nation) { return nation != null && nation.getCultureGroup() == CultureGroup.ROMAN; }
    /**
     * Requires a non-null nation.
     */
    public static String poolName(Nation nation) { return NATION_POOL.getOrDefault(nation.getId(), "roman"); }
    public static int count(Nation nation, boolean male) {
        // A null nation counts as one skin. A non-ROMAN nation uses its group's count, and a ROMAN
        // nation the size of the gender list that Profile picks.
        if (!hasHistoricalPool(nation)) return nation == null ? 1 : nation.getCultureGroup().getSkinCount();
        return POOLS.get(poolName(nation)).forGender(male).size();
    }
    public static Skin skin(Nation nation, boolean male, int index) {
        if (!hasHistoricalPool(nation)) {
            // Same 1-based wraparound and path as NationRegistry.getSkinTexture(CultureGroup,
            // int); the legacy flag comes from the group using that 1-based number. Unlike count,
            // this fails on a null nation.
            int idx = Math.floorMod(index, nation.getCultureGroup().getSkinCount()) + 1;
            String folder = nation.getCultureGroup().getSkinFolder();
            return new Skin(new ResourceLocation("nativesandromans", "textures/entity/npc/" + folder + "/" + folder + "_" + String.format("%02d", idx) + ".png"), nation.getCultureGroup().isLegacySkin(idx));
        }
        List<Skin> skins = POOLS.get(poolName(nation)).forGender(male);
        // Pool lists are 0-based while file numbers start at 1: greek male has 4 skins, so index 5
        // wraps to 1 and picks male_02.png.
        return skins.get(Math.floorMod(index, skins.size()));
    }
}
