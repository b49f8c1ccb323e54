/*
 * Plays a voiced order sound at a commander's position, throttled per player to at most one every
 * 5 game ticks. The name-based overloads choose the sound from the player's commander voice and
 * pass it to the sound-object overload, which does the throttling and playback.
 */
package me.cysano.nativesandromans.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.RegistryObject;

public final class RecruitOrderSounds {

    /**
     * Last play time per player, shared across the server; the clear methods remove one entry or
     * all of them.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();

    private RecruitOrderSounds() {}

    public static void clearPlayer(UUID playerId) {
        LAST.remove(playerId);
    }

    public static void clearRuntimeState() {
        LAST.clear();
    }

    public static void play(ServerPlayer player, String orderName) {
        // A null player gets voice 0, but the sound-object overload then returns without playing.
        int voice = player == null ? 0 : CommanderVoice.get(player);
        play(player, ModSounds.order(orderName, voice));
    }

    public static void playFormation(ServerPlayer player, String shapeName) {
        int voice = player == null ? 0 : CommanderVoice.get(player);
        play(player, ModSounds.formationOrder(shapeName, voice));
    }

    public static void play(ServerPlayer player, RegistryObject<SoundEvent> sound) {
        if (player == null || sound == null || !sound.isPresent()) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        Long last = LAST.get(player.m_20148_());
        // Throttle repeated orders from the same player
        if (last != null && now - last < 5L) {
            return;
        }
        LAST.put(player.m_20148_(), now);
        // Once more than 256 players are tracked, entries older than 200 ticks are pruned.
        if (LAST.size() > 256) {
            LAST.values().removeIf(t -> now - t > 200L);
        }
        // Pitch varies randomly between 0.96 and 1.04.
        player.m_284548_().m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                sound.get(),
                SoundSource.NEUTRAL,
                0.9F,
                0.96F + player.m_217043_().m_188501_() * 0.08F
        );
    }
}
