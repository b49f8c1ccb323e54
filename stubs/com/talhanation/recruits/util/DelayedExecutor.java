// Stand-in for the Recruits mod's delayed task runner (the mod is not available here): runs a task after a delay on the server thread.
package com.talhanation.recruits.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class DelayedExecutor {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "Recruits DelayedExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private DelayedExecutor() {}

    public static void runLater(Runnable task, long delayMs) {
        TIMER.schedule(() -> {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) server.execute(task);
            else task.run();
        }, Math.max(0L, delayMs), TimeUnit.MILLISECONDS);
    }
}
