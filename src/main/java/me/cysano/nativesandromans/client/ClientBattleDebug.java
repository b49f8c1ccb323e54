/*
 * Holds the latest battle debug markers and phase label on the client. set replaces both and
 * stamps the time, and the readers treat anything older than 2500 ms as gone.
 */
package me.cysano.nativesandromans.client;

import java.util.List;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientBattleDebug {
    private static List<NpcNetworking.BattleDebugMarker> markers = List.of();
    private static String phase = "";
    private static long updatedAt;

    private ClientBattleDebug() {
    }

    public static void set(List<NpcNetworking.BattleDebugMarker> value, String label) {
        // Copied so later changes to the caller's list do not reach the renderer; List.copyOf also
        // throws on null elements.
        markers = List.copyOf(value);
        phase = label;
        updatedAt = System.currentTimeMillis();
    }

    public static List<NpcNetworking.BattleDebugMarker> markers() {
        return System.currentTimeMillis() - updatedAt > 2500L ? List.of() : markers;
    }

    public static String phase() {
        // The label follows marker freshness, so an expired or empty marker list hides it too.
        return markers().isEmpty() ? "" : phase;
    }
}
