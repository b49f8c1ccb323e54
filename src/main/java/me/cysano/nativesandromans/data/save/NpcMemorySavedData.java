/*
 * Keeps a tally of help and harm events for each player and NPC pair in world-saved data. Each
 * pair is keyed by a "player/npc" string. Memory values are immutable records: recordHelp and
 * recordHarm read the current record through get, store an incremented copy and flag the data for
 * saving. load and m_7176_ are mirror images, reading and writing four fields per key under an
 * "Entries" compound.
 */
package me.cysano.nativesandromans.data.save;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class NpcMemorySavedData extends SavedData {
    private static final String DATA_NAME = "nativesandromans_npc_memories";

    private final Map<String, Memory> memories = new HashMap<>();

    /**
     * duties counts help events and hostility counts harm events, while lastHelped and lastHarmed
     * hold the time passed to the latest such call, staying 0 until one happens.
     */
    public record Memory(int duties, int hostility, long lastHelped, long lastHarmed) {
        Memory helped(long time) {
            return new Memory(this.duties + 1, this.hostility, time, this.lastHarmed);
        }

        Memory harmed(long time) {
            return new Memory(this.duties, this.hostility + 1, this.lastHelped, time);
        }
    }

    public static NpcMemorySavedData get(MinecraftServer server) {
        // Fetches the instance stored under DATA_NAME through the server's storage, handing over
        // load to read an existing tag and the no-argument constructor to start empty.
        return server.m_129783_().m_8895_().m_164861_(NpcMemorySavedData::load, NpcMemorySavedData::new, DATA_NAME);
    }

    public static NpcMemorySavedData load(CompoundTag tag) {
        NpcMemorySavedData data = new NpcMemorySavedData();
        // A tag without an "Entries" compound yields an empty compound here, so the loop runs zero
        // times and the data starts empty.
        CompoundTag entries = tag.m_128469_("Entries");

        for (String key : entries.m_128431_()) {
            CompoundTag value = entries.m_128469_(key);
            data.memories.put(key, new Memory(
                    value.m_128451_("Duties"),
                    value.m_128451_("Hostility"),
                    value.m_128454_("LastHelped"),
                    value.m_128454_("LastHarmed")));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag entries = new CompoundTag();

        this.memories.forEach((key, memory) -> {
            CompoundTag value = new CompoundTag();
            value.m_128405_("Duties", memory.duties());
            value.m_128405_("Hostility", memory.hostility());
            value.m_128356_("LastHelped", memory.lastHelped());
            value.m_128356_("LastHarmed", memory.lastHarmed());
            entries.m_128365_(key, value);
        });

        tag.m_128365_("Entries", entries);
        return tag;
    }

    public Memory get(UUID player, UUID npc) {
        // An unseen pair gets a fresh zero record that is not stored, so reading never adds map
        // entries or marks the data dirty.
        return this.memories.getOrDefault(key(player, npc), new Memory(0, 0, 0L, 0L));
    }

    public void recordHelp(UUID player, UUID npc, long time) {
        String key = key(player, npc);
        // An unseen pair helped at time 1200 becomes Memory(1, 0, 1200, 0), and a later harm at
        // 1500 becomes Memory(1, 1, 1200, 1500).
        this.memories.put(key, get(player, npc).helped(time));
        m_77762_();
    }

    public void recordHarm(UUID player, UUID npc, long time) {
        String key = key(player, npc);
        this.memories.put(key, get(player, npc).harmed(time));
        m_77762_();
    }

    private static String key(UUID player, UUID npc) {
        // The key is the two UUID strings joined by a slash; load uses saved keys as they are, so
        // this format must stay stable for old data to match.
        return player + "/" + npc;
    }
}
