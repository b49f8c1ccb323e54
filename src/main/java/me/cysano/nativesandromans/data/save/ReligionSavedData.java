/*
 * Tracks two kinds of faith data: per-player identity, devotion and daily cooldowns in PersonFaith
 * records, and per-region raw weights for each religion id, saved together with the last simulated
 * day. Devotion rises through practice and performRitual, each limited to once per day per id,
 * with the sum passed through Mth.m_14045_ with bounds 0 and 100. ensureRegion seeds a region on
 * first use from its nation's traditional religion. simulateDay then walks the nation mappings,
 * decays every weight, adds back to the traditional one and finally decays devotion that has not
 * been practiced recently. regionalShares turns raw weights into fractions.
 */
package me.cysano.nativesandromans.data.save;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.ReligionRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.saveddata.SavedData;

/** Living religious demography plus each player's private faith. */
public class ReligionSavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_religions";

    /**
     * Entries are created on any lookup through person, including read-only checks such as
     * practicedToday.
     */
    private final Map<UUID, PersonFaith> people = new HashMap<>();
    /**
     * Region id maps to religion id, which maps to a raw weight. Weights are not normalized here;
     * only regionalShares turns them into fractions.
     */
    private final Map<String, Map<String, Double>> regions = new HashMap<>();
    /**
     * -1 means never simulated, and simulateDay then treats its first run as one elapsed day.
     */
    private long lastSimulatedDay = -1L;

    public static ReligionSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                ReligionSavedData::load, ReligionSavedData::new, DATA_NAME);
    }

    public static ReligionSavedData load(CompoundTag tag) {
        ReligionSavedData data = new ReligionSavedData();
        data.lastSimulatedDay = tag.m_128454_("LastDay");
        CompoundTag peopleTag = tag.m_128469_("People");
        for (String key : peopleTag.m_128431_()) {
            // Only a malformed player UUID key skips a person. Region keys are plain strings and
            // are all kept.
            try {
                UUID uuid = UUID.fromString(key);
                CompoundTag p = peopleTag.m_128469_(key);
                PersonFaith faith = new PersonFaith();
                faith.identity = p.m_128461_("Identity");
                CompoundTag dev = p.m_128469_("Devotion");
                for (String id : dev.m_128431_()) faith.devotion.put(id, dev.m_128451_(id));
                CompoundTag practiced = p.m_128469_("Practiced");
                for (String id : practiced.m_128431_()) faith.lastPracticeDay.put(id, practiced.m_128454_(id));
                CompoundTag rituals = p.m_128469_("Rituals");
                for (String id : rituals.m_128431_()) faith.lastRitualDay.put(id, rituals.m_128454_(id));
                data.people.put(uuid, faith);
            } catch (IllegalArgumentException ignored) {}
        }
        CompoundTag regionTag = tag.m_128469_("Regions");
        for (String region : regionTag.m_128431_()) {
            Map<String, Double> values = new HashMap<>();
            CompoundTag r = regionTag.m_128469_(region);
            for (String id : r.m_128431_()) values.put(id, r.m_128459_(id));
            data.regions.put(region, values);
        }
        return data;
    }

    /**
     * Writes the same keys load reads. An empty identity is written as an empty string and reads
     * back the same way.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("LastDay", lastSimulatedDay);
        CompoundTag peopleTag = new CompoundTag();
        people.forEach((uuid, faith) -> {
            CompoundTag p = new CompoundTag();
            p.m_128359_("Identity", faith.identity);
            CompoundTag dev = new CompoundTag();
            faith.devotion.forEach(dev::m_128405_);
            p.m_128365_("Devotion", dev);
            CompoundTag practiced = new CompoundTag();
            faith.lastPracticeDay.forEach(practiced::m_128356_);
            p.m_128365_("Practiced", practiced);
            CompoundTag rituals = new CompoundTag();
            faith.lastRitualDay.forEach(rituals::m_128356_);
            p.m_128365_("Rituals", rituals);
            peopleTag.m_128365_(uuid.toString(), p);
        });
        tag.m_128365_("People", peopleTag);
        CompoundTag regionTag = new CompoundTag();
        regions.forEach((region, values) -> {
            CompoundTag r = new CompoundTag();
            values.forEach(r::m_128347_);
            regionTag.m_128365_(region, r);
        });
        tag.m_128365_("Regions", regionTag);
        return tag;
    }

    /**
     * Creates and stores an empty PersonFaith on first access, so even a query adds an entry for
     * the player.
     */
    public PersonFaith person(UUID player) { return people.computeIfAbsent(player, ignored -> new PersonFaith()); }

    public void setIdentity(UUID player, String religionId) {
        // Null is stored as an empty string, which is also the default identity.
        person(player).identity = religionId == null ? "" : religionId;
        m_77762_();
    }

    /**
     * Returns false without change when this religion was already practiced on the same day.
     * Long.MIN_VALUE stands for never practiced, so no real day matches it. Otherwise it records
     * the day and stores the old devotion plus gain, passed through Mth.m_14045_ with bounds 0 and
     * 100.
     */
    public boolean practice(UUID player, String religionId, long day, int gain) {
        PersonFaith person = person(player);
        if (person.lastPracticeDay.getOrDefault(religionId, Long.MIN_VALUE) == day) return false;
        person.lastPracticeDay.put(religionId, day);
        person.devotion.put(religionId, Mth.m_14045_(person.devotion.getOrDefault(religionId, 0) + gain, 0, 100));
        m_77762_();
        return true;
    }

    public boolean practicedToday(UUID player, String religionId, long day) {
        return person(player).lastPracticeDay.getOrDefault(religionId, Long.MIN_VALUE) == day;
    }

    /**
     * Removing the day mark lets practice succeed again on the same day. Returns false, and skips
     * m_77762_, when no mark was recorded.
     */
    public boolean clearPracticeCooldown(UUID player, String religionId) {
        boolean changed = person(player).lastPracticeDay.remove(religionId) != null;
        if (changed) m_77762_();
        return changed;
    }

    /**
     * Returns the number of religions whose practice cooldown was cleared.
     */
    public int clearAllPracticeCooldowns(UUID player) {
        PersonFaith person = person(player);
        int removed = person.lastPracticeDay.size();
        if (removed > 0) { person.lastPracticeDay.clear(); m_77762_(); }
        return removed;
    }

    /** Each ritual can be performed once per day and adds devotion to the given religion. */
    public boolean performRitual(UUID player, String ritualId, String religionId, long day, int devotion) {
        // The cooldown is keyed by ritualId while devotion goes to religionId, so one religion can
        // gain from several different rituals on the same day.
        PersonFaith person = person(player);
        if (person.lastRitualDay.getOrDefault(ritualId, Long.MIN_VALUE) == day) return false;
        person.lastRitualDay.put(ritualId, day);
        person.devotion.put(religionId, Mth.m_14045_(person.devotion.getOrDefault(religionId, 0) + devotion, 0, 100));
        m_77762_();
        return true;
    }

    /**
     * Also true when the ritual was performed on any earlier day; only an exact match with day
     * blocks it.
     */
    public boolean canPerformRitual(UUID player, String ritualId, long day) {
        return person(player).lastRitualDay.getOrDefault(ritualId, Long.MIN_VALUE) != day;
    }

    public int clearAllRitualCooldowns(UUID player) {
        PersonFaith person = person(player);
        int removed = person.lastRitualDay.size();
        if (removed > 0) { person.lastRitualDay.clear(); m_77762_(); }
        return removed;
    }

    /** Clears all practice and ritual cooldowns; returns how many were removed. */
    public int clearAllCooldowns(UUID player) {
        // Both calls always run, so the result is the count of practice entries plus ritual
        // entries removed.
        return clearAllPracticeCooldowns(player) + clearAllRitualCooldowns(player);
    }

    /**
     * An unknown region gets an empty profile stored immediately, which ensureRegion then treats
     * as unseeded.
     */
    public Map<String, Double> region(String regionId) {
        return regions.computeIfAbsent(regionId, ignored -> new HashMap<>());
    }

    /** Lazily initialize a province from its nation's inherited religion. */
    public Map<String, Double> ensureRegion(String regionId, String nationId) {
        // Emptiness is what separates a new region from a seeded one, so a region that already
        // holds any entry, even one added by addRegionalInfluence, skips the seeding below.
        Map<String, Double> profile = region(regionId);
        if (!profile.isEmpty()) {
            boolean changed = false;
            boolean nativeNation = isNativeNation(nationId);
            // Non-native profiles get mithraic_mysteries added once if it is missing.
            if (!nativeNation && !profile.containsKey("mithraic_mysteries")) {
                profile.put("mithraic_mysteries", mithraicPresence(nationId));
                changed = true;
            }
            // Existing profiles only get the entries they are missing.
            if (nationId.equals("arabia_petraea") && !profile.containsKey("hanifiyya")) {
                profile.put("hanifiyya", 70.0);
                changed = true;
            } else if (nationId.equals("syria") && !profile.containsKey("hanifiyya")) {
                profile.put("hanifiyya", 2.0);
                changed = true;
            }
            // m_77762_ runs only when an entry was actually added.
            if (changed) m_77762_();
            return profile;
        }
        String inherited = ReligionRegistry.traditionalReligion(nationId);
        // Example: for a non-native nation whose traditional religion is neither cult, the new
        // profile is that religion at 70, roman_cults 14, hellenic_cults 8 and mithraic_mysteries
        // 3, or 7 or 5 for the nations singled out in mithraicPresence.
        profile.put(inherited, 70.0);
        boolean nativeNation = isNativeNation(nationId);
        if (nativeNation) {
            // Native nations get the other native tradition at 4. When the inherited religion is
            // neither of the two, woodland_traditions is added.
            String neighbor = inherited.equals("woodland_traditions")
                    ? "desert_traditions" : "woodland_traditions";
            if (!neighbor.equals(inherited)) profile.put(neighbor, 4.0);
        } else {
            // Roman provinces also hold the Roman and Hellenic cults and the Mithraic mysteries.
            if (!inherited.equals("roman_cults")) profile.put("roman_cults", 14.0);
            if (!inherited.equals("hellenic_cults")) profile.put("hellenic_cults", 8.0);
            profile.put("mithraic_mysteries", mithraicPresence(nationId));
            if (nationId.equals("arabia_petraea")) profile.put("levantine_cults", 12.0);
            else if (nationId.equals("syria")) profile.put("hanifiyya", 2.0);
        }
        m_77762_();
        return profile;
    }

    /**
     * Exactly six nation ids count as native. Every other id, including unknown ones, takes the
     * non-native path.
     */
    private static boolean isNativeNation(String nationId) {
        return switch (nationId) {
            case "maya", "teotihuacan", "hopewell", "hohokam", "uto_aztecan", "ciboney" -> true;
            default -> false;
        };
    }

    /**
     * The nine ids in the first case get 7, italia gets 5 and every other id gets 3.
     */
    private static double mithraicPresence(String nationId) {
        return switch (nationId) {
            case "germania_inferior", "germania_superior", "raetia", "noricum",
                    "pannonia_inferior", "pannonia_superior", "dacia", "moesia_inferior",
                    "moesia_superior" -> 7.0;
            case "italia" -> 5.0;
            default -> 3.0;
        };
    }

    /**
     * Adds to the raw weight, starting from zero when absent. A negative amount can push a weight
     * below zero, which regionalShares then counts as zero.
     */
    public void addRegionalInfluence(String regionId, String religionId, double amount) {
        region(regionId).merge(religionId, amount, Double::sum);
        m_77762_();
    }

    /**
     * Negative weights count as zero in both the share and the total, and the result is ordered by
     * raw value, highest first. Example: weights a 6, b 2, c -1 give a total of 8 and shares a
     * 0.75, b 0.25, c 0.0.
     */
    public Map<String, Double> regionalShares(String regionId) {
        Map<String, Double> raw = regions.get(regionId);
        if (raw == null || raw.isEmpty()) return Collections.emptyMap();
        double total = raw.values().stream().mapToDouble(v -> Math.max(0.0, v)).sum();
        if (total <= 0.0) return Collections.emptyMap();
        Map<String, Double> result = new LinkedHashMap<>();
        raw.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed())
                .forEach(e -> result.put(e.getKey(), Math.max(0.0, e.getValue()) / total));
        return result;
    }

    public void simulateDay(long day, NationSavedData nations) {
        // A day that was already simulated, including a repeated call on the same day, does
        // nothing.
        if (day <= lastSimulatedDay) return;
        // Catch-up is capped at 30 days, and the first ever run counts as one day. Example: last
        // day 10 and day 100 give 30, not 90.
        long elapsed = lastSimulatedDay < 0 ? 1 : Math.min(30, day - lastSimulatedDay);
        nations.getAllMappings().forEach((regionId, nationId) -> {
            Map<String, Double> profile = ensureRegion(regionId, nationId);
            String inherited = ReligionRegistry.traditionalReligion(nationId);
            // Every weight decays by a factor of 0.998 per elapsed day but stays at least 0.05, so
            // no religion drops out of a region. Example: 70 over 30 days becomes about 70 × 0.942
            // ≈ 65.9.
            profile.replaceAll((id, value) -> Math.max(0.05, value * Math.pow(0.998, elapsed)));
            // The nation's traditional religion regains influence over time.
            profile.merge(inherited, 0.35 * elapsed, Double::sum);
        });
        // Devotion decays after the regions, and lastSimulatedDay advances last so the same day is
        // never applied twice.
        decayDevotion(day, elapsed);
        lastSimulatedDay = day;
        m_77762_();
    }

    /**
     * Religions practiced within the last three days are left untouched. Others lose one point per
     * elapsed day and are removed when they reach zero. Only practice days protect devotion, not
     * ritual days. Example: devotion 5, last practiced 10 days ago, elapsed 1 gives 4.
     */
    private void decayDevotion(long day, long elapsed) {
        for (PersonFaith person : people.values()) {
            person.devotion.entrySet().removeIf(entry -> {
                long last = person.lastPracticeDay.getOrDefault(entry.getKey(), Long.MIN_VALUE);
                if (last != Long.MIN_VALUE && day - last <= 3) {
                    return false;
                }
                entry.setValue(Math.max(0, entry.getValue() - (int) elapsed));
                return entry.getValue() <= 0;
            });
        }
    }

    /**
     * Fields are changed only by the enclosing class; devotions() returns a read-only view of the
     * live map.
     */
    public static class PersonFaith {
        private String identity = "";
        private final Map<String, Integer> devotion = new HashMap<>();
        private final Map<String, Long> lastPracticeDay = new HashMap<>();
        private final Map<String, Long> lastRitualDay = new HashMap<>();

        public String identity() { return identity; }
        public Map<String, Integer> devotions() { return Collections.unmodifiableMap(devotion); }
        public int devotion(String religionId) { return devotion.getOrDefault(religionId, 0); }
    }
}
