// Stand-in for Minecraft's Minecraft (the game is not available here): the client singleton with its player, level, screen and renderers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public MultiPlayerGameMode f_91072_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private MinecraftServer singleplayerServer;

    public Minecraft() {
        instance = this;
        this.f_91072_ = new MultiPlayerGameMode(this);
    }

    /**
     * Builds a client on the first call if none exists yet; the game's getInstance only returns
     * the one made at startup and gives null before that.
     */
    public static Minecraft m_91087_() {
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Joins the integrated server: the host hands over the server, the client level and the local player. */
    public void joinIntegrated(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.f_91073_ = level;
        this.f_91074_ = player;
    }

    public MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) {
            screen = new TitleScreen();
        }
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        // No ScreenEvent.Closing is posted for the old screen here, and a null screen is not
        // swapped for the death screen while the player is dying; the game's Forge client does
        // both.
        if (old != null && screen != old) {
            old.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
            // Prints the screen's class name to standard output; at this point the game instead
            // releases the mouse and all key bindings.
            System.out.println("Screen opened: " + screen.getClass().getSimpleName());
        }
    }

    /** One client tick: Forge's client tick events around the open screen's tick and the camera update. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        syncLocalPlayer();
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91074_ != null) {
            // Camera and dispatcher are updated once per tick here; in the game both are set up
            // each frame while the level renders.
            f_91063_.m_109153_().m_90575_(f_91074_);
            entityRenderDispatcher.m_114408_(f_91063_.m_109153_());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What the game's packets would keep in step: the local player's position, inventory, open menu and effects follow the server's player. */
    private void syncLocalPlayer() {
        if (singleplayerServer == null || f_91074_ == null) return;
        ServerPlayer source = singleplayerServer.m_6846_().m_11259_(f_91074_.m_20148_());
        if (source == null) return;
        f_91074_.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(), source.m_146908_(), source.m_146909_());
        f_91074_.f_19797_ = source.f_19797_;
        Inventory from = source.m_150109_();
        Inventory to = f_91074_.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) {
            to.m_6836_(i, from.m_8020_(i).m_41777_());
        }
        AbstractContainerMenu shown = f_91074_.f_36096_;
        if (shown != f_91074_.f_36095_ && source.f_36096_.f_38840_ == shown.f_38840_) source.f_36096_.syncTo(shown);
        f_91074_.m_21219_();
        for (MobEffectInstance effect : source.m_21220_()) {
            f_91074_.m_7292_(new MobEffectInstance(effect));
        }
    }

    public boolean m_91104_() {
        // Pauses whenever a pausing screen is open over the integrated server; the game also does
        // not pause while that server is open to LAN.
        return f_91080_ != null && f_91080_.m_7043_() && singleplayerServer != null;
    }

    /** Quitting the game: the host's loop ends with its input instead. */
    public void m_91395_() {
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return blockEntityRenderDispatcher;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    /** The context renderer providers are built with. */
    public EntityRendererProvider.Context rendererContext() {
        return new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, new ItemInHandRenderer(),
                entityModels, f_91062_);
    }
}
