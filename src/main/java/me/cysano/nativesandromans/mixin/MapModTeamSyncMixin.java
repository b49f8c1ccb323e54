/*
 * Replaces the map mod's team sync with MapModTeamSyncCompat.sendToPlayer. @Pseudo and require = 0
 * let this mixin load without error when the target class or method is absent.
 */
package me.cysano.nativesandromans.mixin;

import me.cysano.nativesandromans.integration.MapModTeamSyncCompat;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "me.cysano.mapmod.network.ServerNetworkHandler", remap = false)
public abstract class MapModTeamSyncMixin {
    /**
     * Cancelling at HEAD means the original sync body never runs, and only the compat data is
     * sent.
     */
    @Inject(method = "syncTeamsToPlayer", at = @At("HEAD"), cancellable = true, require = 0)
    private static void nativesandromans$writeCompleteWarbands(ServerPlayer player, CallbackInfo callback) {
        MapModTeamSyncCompat.sendToPlayer(player);
        callback.cancel();
    }
}
