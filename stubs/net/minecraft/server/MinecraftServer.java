// Stand-in for Minecraft's MinecraftServer (the game is not available here): the integrated server, its levels, players, commands and tick.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final Scoreboard scoreboard = new Scoreboard();
    private final LootDataManager lootData = new LootDataManager();
    private final RecipeManager recipes = new RecipeManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean stopped;

    public MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    /** overworld. */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel: the level of that dimension, or null when there is none. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount. */
    public int m_129921_() {
        return tickCount;
    }

    /** getCommands. */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the server console, at permission level 4, at the overworld's origin. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, new Vec3(0.0, 64.0, 0.0), new Vec2(0.0F, 0.0F), m_129783_(), 4,
                "Server", Component.m_237113_("Server"), this, null);
    }

    /** getScoreboard. */
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    /** getLootData. */
    /** getRecipeManager. */
    public RecipeManager m_129894_() {
        return recipes;
    }

    /** registryAccess. */
    public RegistryAccess m_206579_() {
        return RegistryAccess.f_243945_;
    }

    public LootDataManager m_278653_() {
        return lootData;
    }

    /** getProfilePermissions: 4 for an operator, else 0. */
    public int m_129944_(GameProfile profile) {
        return playerList.m_11303_(profile) ? 4 : 0;
    }

    /** isStopped. */
    public boolean m_129918_() {
        return stopped;
    }

    /** Runs the task now when called on the server thread, else before the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == serverThread || stopped) {
            task.run();
        } else {
            synchronized (tasks) {
                tasks.add(task);
            }
        }
    }

    /** tickServer: queued tasks, then every level, between Forge's ServerTickEvent START and END. */
    public void m_5705_(BooleanSupplier haveTime) {
        serverThread = Thread.currentThread();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        tickCount++;
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) break;
            task.run();
        }
        for (ServerLevel level : levels.values()) level.m_8793_(haveTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
    }

    /** stopServer: the players leave; the server is stopped. */
    public void m_7041_() {
        for (var player : List.copyOf(playerList.m_11314_())) playerList.m_11286_(player);
        stopped = true;
    }

    /** The console's messages go to the log. */
    @Override
    public void m_213846_(Component message) {
        LOGGER.info(message.getString());
    }
}
