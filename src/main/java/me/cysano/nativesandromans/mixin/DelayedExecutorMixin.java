/*
 * Changes every DelayedExecutor.runLater call so the task either goes to the current server or is
 * dropped.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.util.DelayedExecutor;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces DelayedExecutor.runLater: the task is handed to the server's
 * executor instead, ignoring the requested delay.
 */
@Mixin(value = DelayedExecutor.class, remap = false)
public class DelayedExecutorMixin {
    @Inject(method = "runLater(Ljava/lang/Runnable;J)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void nativesandromans$runOnServerThread(Runnable task, long delayMs, CallbackInfo ci) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // When there is no server or m_129918_() is true, the task is discarded and never runs.
        if (server != null && !server.m_129918_()) {
            server.execute(task);
        }
        // Cancelling in every case keeps the original scheduling code from running, even when the
        // task was dropped.
        ci.cancel();
    }
}
