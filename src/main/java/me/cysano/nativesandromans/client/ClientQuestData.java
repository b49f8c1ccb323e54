package me.cysano.nativesandromans.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;

/**
 * Client-side cache of the local player's quest journal, used for the journal screen
 * and for NPC marker rendering.
 */
public final class ClientQuestData {

    /**
     * A joined {@link QuestInstance} with its resolved {@link Quest} definition, plus
     * the NPC name/nation needed to render this row without a second lookup.
     */
    public record QuestView(UUID npcUuid, String giverName, String nationId, Quest quest, QuestInstance instance) {
        /** Stable identity ({@code npcUuid:questId}) used for tracking. */
        public String key() {
            // Built from the NPC and quest id only, so two instances of one quest from the same
            // NPC share a key.
            return npcUuid + ":" + quest.getId();
        }
    }

    /** Which "!" bubble an NPC currently shows. */
    public enum MarkerStatus { OFFER, ACTIVE, COMPLETE }

    /**
     * Always an unmodifiable list and never null. It is swapped whole rather than changed in
     * place, so a list returned by all() stays a fixed snapshot.
     */
    private static List<QuestView> quests = List.of();
    /** Key of the journal entry currently shown in the HUD, or {@code null}. */
    private static String trackedKey;

    private ClientQuestData() {
    }

    public static void clear() {
        quests = List.of();
        trackedKey = null;
    }

    /** Replace the whole cache. */
    public static void replace(List<QuestView> updated) {
        // Copies before wrapping, so later changes to the caller's list never reach the cache.
        quests = Collections.unmodifiableList(new ArrayList<>(updated));
        // If the tracked quest was claimed or is otherwise gone, fall back to the
        // first still-unclaimed quest (which may be none at all).
        if (trackedKey == null
                || quests.stream().noneMatch(q -> q.key().equals(trackedKey) && !q.instance().isRewardClaimed())) {
            // Takes the first unclaimed quest in list order, or null when the list is empty or
            // every quest is claimed.
            trackedKey = quests.stream()
                    .filter(q -> !q.instance().isRewardClaimed())
                    .map(QuestView::key)
                    .findFirst()
                    .orElse(null);
        }
    }

    public static List<QuestView> all() {
        return quests;
    }

    /** The journal entry the top-right HUD is focused on, or {@code null} when none is tracked. */
    public static QuestView tracked() {
        if (trackedKey == null) return null;
        // Returns null when the key is no longer in the cache. track() can focus a claimed quest,
        // and it stays tracked until the next replace().
        return quests.stream().filter(q -> q.key().equals(trackedKey)).findFirst().orElse(null);
    }

    /** Focus the HUD on the given quest; {@code null} clears the focus. */
    public static void track(QuestView view) {
        trackedKey = view == null ? null : view.key();
    }

    /**
     * Marker for a single NPC, looked up from the cache by npcUuid:
     *  <ul>
     *   <li>no non-claimed quest from this NPC &rarr; {@link MarkerStatus#OFFER}</li>
     *   <li>a non-claimed quest, not yet complete &rarr; {@link MarkerStatus#ACTIVE}</li>
     *   <li>a non-claimed quest, completed &rarr; {@link MarkerStatus#COMPLETE}</li>
     *  </ul>
     */
    public static MarkerStatus markerFor(UUID npcUuid) {
        // The first unclaimed view for this NPC in list order decides the marker. An NPC whose
        // quests are all claimed shows OFFER.
        for (QuestView view : quests) {
            if (!view.npcUuid().equals(npcUuid)) continue;
            if (view.instance().isRewardClaimed()) continue;
            return view.instance().isCompleted() ? MarkerStatus.COMPLETE : MarkerStatus.ACTIVE;
        }
        return MarkerStatus.OFFER;
    }
}
