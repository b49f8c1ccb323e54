/*
 * Keeps every player's quest instances in a nested map keyed first by player UUID and then by NPC
 * UUID, and converts that map to and from an NBT compound under a "Players" key. The static get
 * passes load and the no-argument constructor to the server's m_164861_ lookup with DATA_NAME, so
 * load rebuilds the map from the stored tag and the m_7176_ override writes it back. Mutators
 * change quest objects in place and then call m_77762_. Readers hand out the stored lists or views
 * of them rather than copies.
 */
package me.cysano.nativesandromans.data.save;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.QuestInstance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saves each player's quests, grouped by NPC.
 * Structure: PlayerUUID -> NPC_UUID -> List<QuestInstance>
 */
public class QuestSavedData extends SavedData {

    /**
     * Passed as the name to m_164861_ in get; load and save only pair up while this string stays
     * the same.
     */
    private static final String DATA_NAME = "nativesandromans_quests";
    /**
     * The inner lists keep the order in which quests were added by addQuest or read from the saved
     * list.
     */
    private final Map<UUID, Map<UUID, List<QuestInstance>>> playerNpcQuests = new HashMap<>();

    public static QuestSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(QuestSavedData::load, QuestSavedData::new, DATA_NAME);
    }

    /**
     * Any IllegalArgumentException inside one NPC's block, whether from UUID.fromString or
     * QuestInstance.fromTag, drops only that NPC's list. A malformed player key drops that whole
     * player.
     */
    public static QuestSavedData load(CompoundTag tag) {
        QuestSavedData data = new QuestSavedData();
        CompoundTag players = tag.m_128469_("Players");
        for (String playerId : players.m_128431_()) {
            try {
                UUID playerUuid = UUID.fromString(playerId);
                Map<UUID, List<QuestInstance>> npcQuests = new HashMap<>();
                CompoundTag npcs = players.m_128469_(playerId);
                for (String npcId : npcs.m_128431_()) {
                    try {
                        UUID npcUuid = UUID.fromString(npcId);
                        List<QuestInstance> quests = new ArrayList<>();
                        // 10: compound tag type
                        ListTag questList = npcs.m_128437_(npcId, 10);
                        for (int i = 0; i < questList.size(); i++) {
                            quests.add(QuestInstance.fromTag(questList.m_128728_(i)));
                        }
                        npcQuests.put(npcUuid, quests);
                    } catch (IllegalArgumentException ignored) {}
                }
                // A player whose NPC keys were all invalid still gets an empty map here.
                data.playerNpcQuests.put(playerUuid, npcQuests);
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    /**
     * Mirrors load exactly: Players, then the player UUID string, then the NPC UUID string, then a
     * list of quest tags. Any change here must stay readable by load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (var playerEntry : this.playerNpcQuests.entrySet()) {
            CompoundTag npcs = new CompoundTag();
            for (var npcEntry : playerEntry.getValue().entrySet()) {
                ListTag questList = new ListTag();
                for (QuestInstance quest : npcEntry.getValue()) {
                    questList.add(quest.toTag());
                }
                npcs.m_128365_(npcEntry.getKey().toString(), questList);
            }
            players.m_128365_(playerEntry.getKey().toString(), npcs);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    /**
     * Returns the stored list itself when present. When the player or NPC is unknown it returns an
     * immutable empty list, which updateQuest and completeQuest then iterate without effect.
     */
    public List<QuestInstance> getQuests(UUID player, UUID npcUuid) {
        Map<UUID, List<QuestInstance>> npcQuests = this.playerNpcQuests.get(player);
        if (npcQuests == null) return Collections.emptyList();
        return npcQuests.getOrDefault(npcUuid, Collections.emptyList());
    }

    public Collection<List<QuestInstance>> getAllQuests(UUID player) {
        Map<UUID, List<QuestInstance>> npcQuests = this.playerNpcQuests.get(player);
        if (npcQuests == null) return Collections.emptyList();
        return npcQuests.values();
    }

    /**
     * The map is wrapped read-only, but the lists inside it are still the stored ones.
     */
    public Map<UUID, List<QuestInstance>> getQuestEntries(UUID player) {
        Map<UUID, List<QuestInstance>> quests = this.playerNpcQuests.get(player);
        return quests == null ? Collections.emptyMap() : Collections.unmodifiableMap(quests);
    }

    /**
     * Counts every quest whose reward is not claimed across all NPCs, so completed but unclaimed
     * quests are included. Example: one NPC with three quests, one of them claimed, gives 2.
     */
    public int getActiveQuestCount(UUID player) {
        int count = 0;
        for (List<QuestInstance> quests : getAllQuests(player)) {
            for (QuestInstance quest : quests) {
                if (!quest.isRewardClaimed()) count++;
            }
        }
        return count;
    }

    /**
     * Creates the player map and the NPC list on first use. Quest ids are not checked for
     * duplicates, so adding the same id twice appends a second entry.
     */
    public void addQuest(UUID player, UUID npcUuid, QuestInstance quest) {
        this.playerNpcQuests.computeIfAbsent(player, k -> new HashMap<>())
                .computeIfAbsent(npcUuid, k -> new ArrayList<>())
                .add(quest);
        m_77762_();
    }

    /**
     * Only the first quest with a matching id under this NPC is changed. An unknown player, NPC or
     * id changes nothing and skips m_77762_.
     */
    public void updateQuest(UUID player, UUID npcUuid, String questId, int newProgress) {
        List<QuestInstance> quests = getQuests(player, npcUuid);
        for (QuestInstance q : quests) {
            if (q.getQuestId().equals(questId)) {
                q.setProgress(newProgress);
                m_77762_();
                return;
            }
        }
    }

    /**
     * Same lookup as updateQuest. Only the first matching id is marked completed, and m_77762_
     * runs only when a match is found.
     */
    public void completeQuest(UUID player, UUID npcUuid, String questId) {
        List<QuestInstance> quests = getQuests(player, npcUuid);
        for (QuestInstance q : quests) {
            if (q.getQuestId().equals(questId)) {
                q.setCompleted(true);
                m_77762_();
                return;
            }
        }
    }
}
