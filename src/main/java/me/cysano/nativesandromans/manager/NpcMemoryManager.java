/*
 * Records help and harm between a player and an NPC, with the current tick, in NpcMemorySavedData
 * keyed by the pair of UUIDs. recognition() reads that memory back and picks a greeting.
 */
package me.cysano.nativesandromans.manager;

import me.cysano.nativesandromans.data.save.NpcMemorySavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.server.level.ServerPlayer;

/** Small social-memory layer between players and NPCs. */
public final class NpcMemoryManager {
    private NpcMemoryManager() {
    }

    public static void helped(ServerPlayer player, NpcEntity npc) {
        NpcMemorySavedData.get(player.m_20194_()).recordHelp(player.m_20148_(), npc.m_20148_(), player.m_9236_().m_46467_());
    }

    public static void harmed(ServerPlayer player, NpcEntity npc) {
        NpcMemorySavedData.get(player.m_20194_()).recordHarm(player.m_20148_(), npc.m_20148_(), player.m_9236_().m_46467_());
    }

    public static String recognition(ServerPlayer player, NpcEntity npc) {
        NpcMemorySavedData.Memory memory = NpcMemorySavedData.get(player.m_20194_()).get(player.m_20148_(), npc.m_20148_());
        // Hostility takes priority when the latest harm is no older than the latest help, and a
        // tie counts as hostile.
        if (memory.hostility() > 0 && memory.lastHarmed() >= memory.lastHelped()) {
            return "I remember the violence you brought here. Deeds, not words, will mend that.";
        }
        // Duty counts map to greetings: five or more, two to four, and exactly one.
        if (memory.duties() >= 5) return "You have stood by us many times, " + player.m_7755_().getString() + ".";
        if (memory.duties() >= 2) return "You have served our people well before. Welcome back.";
        if (memory.duties() == 1) return "I remember your help. It was not forgotten.";
        // With no duties and no standing hostility, the result is an empty string rather than a
        // greeting.
        return "";
    }
}
