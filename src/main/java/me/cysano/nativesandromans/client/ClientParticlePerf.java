package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.ClientPerfConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-only cheap-particle decisions, kept in their own class so that
 * {@link net.minecraft.client.player.LocalPlayer} is only touched from client code.
 */
public final class ClientParticlePerf {

    private ClientParticlePerf() {
    }

    /**
     * Whether campfire smoke from the given source should be dropped: true when there is no
     * local player, or when the source is farther away than the configured smoke distance.
     */
    public static boolean shouldCullCampfireSmoke(double sourceX, double sourceY, double sourceZ) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return true;
        int range = ClientPerfConfig.DEFAULT_CAMPFIRE_SMOKE_DISTANCE;
        try {
            range = ClientPerfConfig.CAMPFIRE_SMOKE_DISTANCE.get();
        } catch (IllegalStateException ignored) {
            // Config not loaded yet; keep the default range.
        }
        // The value from m_20275_ is compared with range squared, so with the default 4 any smoke
        // whose value exceeds 16 is culled.
        return player.m_20275_(sourceX, sourceY, sourceZ) > (double) range * range;
    }
}
