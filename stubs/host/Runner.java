// Stand-in for Forge's mod loader and the integrated game (neither is available here): loads this mod, starts a flat world with one operator, runs typed commands.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.jar.JarEntry;
import com.mojang.authlib.GameProfile;
import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import net.luckperms.StandInLuckPerms;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The host: finds and constructs the mod, fires Forge's loading events, starts the integrated server with one
 * operator ("Dev") and ticks it 20 times a second, running each line of standard input as that player's command.
 */
public final class Runner {
    private static final String ROOT = "me/cysano/nativesandromans";
    private static final String EOF = new String("<eof>");
    private static Runner host;

    private final MinecraftServer server;
    private ServerPlayer player;
    private final Minecraft client;

    public static void main(String[] args) throws InterruptedException {
        Runner runner = boot();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("stdin: " + e);
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        int printed = print(runner.player, 0);
        long next = System.nanoTime();
        // Server and client tick in turn on this one thread, and at most one typed line runs
        // before each tick. The real game ticks its integrated server on a thread of its own.
        while (true) {
            String line = lines.poll();
            if (line == EOF) break;
            if (line != null && !line.isBlank()) runner.run(line.strip());
            runner.tick(1);
            printed = print(runner.player, printed);
            // The schedule advances 50 ms a tick from the start. After a slow tick the wait is
            // negative, so ticks run back to back until they catch up, however far behind.
            // Minecraft's own server loop instead drops the backlog once it falls more than two
            // seconds behind.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        runner.stop();
        print(runner.player, printed);
        System.out.flush();
        System.exit(0);
    }

    /** Boots once per JVM (without reading stdin) and returns the host. */
    public static synchronized Runner boot() {
        if (host == null) host = new Runner();
        return host;
    }

    private Runner() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // 1. the mod class and the event subscribers (client ones too: the integrated game is a client)
        Class<?> modClass = null;
        for (Class<?> c : scan()) {
            if (c.isAnnotationPresent(Mod.class)) modClass = c;
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // Each annotated class goes on the bus it names, whatever dist and modid its
            // annotation lists. Forge's loader registers a subscriber only when the modid matches
            // the mod and the dists include the running side.
            if (sub != null) sub.bus().bus().get().register(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class under " + ROOT);
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Constructing " + modClass.getName(), e);
        }
        // 2. the mod-bus steps in Forge's order (configs keep their defaults: nothing is read from disk)
        GameData.postRegisterEvents();
        modBus.post(new FMLCommonSetupEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        modBus.register(RecruitHumanRenderer.class);
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        Minecraft game = Minecraft.m_91087_();
        // Vanilla's renderer dispatcher builds the "default" and "slim" player renderers itself on
        // a resource reload. Here they are added by hand, and before AddLayers, because that event
        // is handed the player renderers as they stand at that point.
        game.m_91290_().registerPlayer("default", new PlayerRenderer(game.rendererContext(), false));
        game.m_91290_().registerPlayer("slim", new PlayerRenderer(game.rendererContext(), true));
        modBus.post(new EntityRenderersEvent.AddLayers(game.m_91290_().renderers(), game.m_91290_().playerRenderers()));
        // 3. the integrated server, its commands, and the operator player with the client joined
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        StandInLuckPerms.register(server.m_129892_().m_82094_());
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        GameProfile profile = profile("Dev");
        player = new ServerPlayer(server, server.m_129783_(), profile);
        server.m_6846_().m_5749_(profile);
        client = Minecraft.m_91087_();
        ClientLevel clientLevel = new ClientLevel(server.m_129783_());
        client.joinIntegrated(server, clientLevel, new LocalPlayer(clientLevel, profile));
        server.m_6846_().m_11261_(new Connection(), player);
    }

    public MinecraftServer server() {
        return server;
    }

    /** The host's operator player ("Dev", permission level 4); a new object after a respawn. */
    public ServerPlayer player() {
        return player;
    }

    public Minecraft client() {
        return client;
    }

    /** Logs in another player (an operator when op is set) in the overworld. */
    public ServerPlayer addPlayer(String name, boolean op) {
        GameProfile profile = profile(name);
        ServerPlayer other = new ServerPlayer(server, server.m_129783_(), profile);
        if (op) server.m_6846_().m_5749_(profile);
        server.m_6846_().m_11261_(new Connection(), other);
        return other;
    }

    /** Runs a chat command line (the leading '/' optional) as the host player; returns the command's result. */
    public int run(String line) {
        return run(player, line);
    }

    /** Runs a chat command line as the given player. */
    public int run(ServerPlayer who, String line) {
        return server.m_129892_().m_230957_(who.m_20203_(), line);
    }

    /** Ticks the server and the client n times; a player who died respawns at once, as if Respawn was clicked. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            // The supplier always reports time left, where Minecraft's server loop passes a check
            // of the time left before the next tick is due.
            server.m_5705_(() -> true);
            client.m_91398_();
            for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
                if (!p.m_21224_()) continue;
                ServerPlayer fresh = server.m_6846_().m_11236_(p, false);
                if (p == player) player = fresh;
            }
        }
    }

    /** The player leaves, the server stops. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        server.m_6846_().m_11286_(player);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.m_7041_();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static int print(ServerPlayer player, int from) {
        List<Component> messages = player.receivedMessages();
        synchronized (messages) {
            for (int i = from; i < messages.size(); i++) System.out.println(messages.get(i).getString());
            return messages.size();
        }
    }

    /** The classes under the mod's package, from directories and jars on the classpath. */
    private static List<Class<?>> scan() {
        ClassLoader loader = Runner.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(ROOT);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File dir = new File(url.toURI());
                    collect(dir, ROOT.replace('/', '.'), names);
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection jar = (JarURLConnection) url.openConnection();
                    for (Enumeration<JarEntry> e = jar.getJarFile().entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(ROOT + "/") && n.endsWith(".class")) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Scanning the classpath", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("package-info") || n.endsWith("module-info")) continue;
            try {
                classes.add(Class.forName(n, false, loader));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return classes;
    }

    private static void collect(File dir, String pkg, TreeSet<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, pkg + "." + f.getName(), names);
            else if (f.getName().endsWith(".class")) names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
        }
    }
}
