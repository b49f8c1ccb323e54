/*
 * Stores per-player named counters and an ordered set of awarded titles in shared server saved
 * data. increment and award create a player's entry on demand and mark the data changed. load and
 * m_7176_ map each entry to a compound holding a Counters compound and a Titles list. Titles keep
 * the order in which they were awarded, because the set preserves insertion order and is saved and
 * reloaded as a list.
 */
package me.cysano.nativesandromans.data.save;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Durable player legacy counters and awarded titles. Counters only ever increase.
 */
public final class LegacySavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_legacy";
    private final Map<UUID, Entry> players = new HashMap<>();

    public static final class Entry {
        /**
         * Counter names are free-form keys, and a counter that was never incremented reads as 0.
         */
        private final Map<String, Integer> counters = new HashMap<>();
        /**
         * The LinkedHashSet rejects duplicate titles and keeps award order, which titles(UUID)
         * returns.
         */
        private final Set<String> titles = new LinkedHashSet<>();

        public int count(String key) { return counters.getOrDefault(key, 0); }
        /**
         * Callers get a read-only view, so titles can be added only through award, which also
         * marks the data changed.
         */
        public Set<String> titles() { return Collections.unmodifiableSet(titles); }
    }

    public static LegacySavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                LegacySavedData::load, LegacySavedData::new, DATA_NAME);
    }

    public static LegacySavedData load(CompoundTag tag) {
        LegacySavedData data = new LegacySavedData();
        CompoundTag players = tag.m_128469_("Players");
        for (String id : players.m_128431_()) {
            try {
                UUID player = UUID.fromString(id);
                CompoundTag saved = players.m_128469_(id);
                Entry entry = new Entry();
                CompoundTag counters = saved.m_128469_("Counters");
                for (String counter : counters.m_128431_()) entry.counters.put(counter, counters.m_128451_(counter));
                // Titles are read as a list of element type 8, matching the StringTag entries that
                // m_7176_ writes.
                ListTag titles = saved.m_128437_("Titles", 8);
                for (int i = 0; i < titles.size(); i++) entry.titles.add(titles.m_128778_(i));
                data.players.put(player, entry);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag playerTags = new CompoundTag();
        players.forEach((player, entry) -> {
            CompoundTag saved = new CompoundTag();
            CompoundTag counters = new CompoundTag();
            entry.counters.forEach(counters::m_128405_);
            saved.m_128365_("Counters", counters);
            ListTag titles = new ListTag();
            entry.titles.forEach(title -> titles.add(StringTag.m_129297_(title)));
            saved.m_128365_("Titles", titles);
            playerTags.m_128365_(player.toString(), saved);
        });
        tag.m_128365_("Players", playerTags);
        return tag;
    }

    /**
     * Adds exactly 1 and returns the new value: the first call for a counter returns 1, the next
     * returns 2.
     */
    public int increment(UUID player, String counter) {
        Entry entry = players.computeIfAbsent(player, ignored -> new Entry());
        int next = entry.count(counter) + 1;
        entry.counters.put(counter, next);
        m_77762_();
        return next;
    }

    /**
     * Returns false for a title the player already holds, without marking the data changed.
     */
    public boolean award(UUID player, String title) {
        Entry entry = players.computeIfAbsent(player, ignored -> new Entry());
        if (!entry.titles.add(title)) return false;
        m_77762_();
        return true;
    }

    /**
     * Returns a new list in award order, which the caller may change freely. An unknown player
     * gets an empty entry created here.
     */
    public List<String> titles(UUID player) { return new ArrayList<>(players.computeIfAbsent(player, ignored -> new Entry()).titles()); }
}
