// Stand-in for Minecraft's ServerPlayer (the game is not available here): a player on the server, its permission level and the messages it is sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final List<Component> received = Collections.synchronizedList(new ArrayList<>());
    private final List<SoundEvent> heard = Collections.synchronizedList(new ArrayList<>());

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(server, new Connection(), this);
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** Every message this player was sent (chat and action bar), in order: what the host prints and tests read. */
    public List<Component> receivedMessages() {
        return received;
    }

    /** Every sound the server sent this player (what its client would play), in order. */
    public List<SoundEvent> receivedSounds() {
        return heard;
    }

    /** sendSystemMessage. */
    @Override
    public void m_213846_(Component message) {
        received.add(message);
    }

    /** sendSystemMessage with overlay: on the action bar when overlay is set; recorded either way. */
    public void m_240418_(Component message, boolean overlay) {
        received.add(message);
    }

    /** displayClientMessage: chat, or the action bar when actionBar is set; recorded either way. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_240418_(message, actionBar);
    }

    /** getPermissionLevel: what the server grants this profile (4 for an operator). */
    @Override
    public int m_8088_() {
        return f_8924_.m_129944_(m_36316_());
    }

    /** createCommandSourceStack: the player as the source of a command it types. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), new Vec2(m_146909_(), m_146908_()), m_284548_(), m_8088_(),
                m_36316_().getName(), m_5446_(), f_8924_, this);
    }

    /** restoreFrom: the inventory (already emptied by a death that dropped it), Forge's persisted data and the chat so far carry over. */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        received.addAll(that.received);
        for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, that.m_150109_().m_8020_(i));
        if (that.getPersistentData().m_128441_(PERSISTED_NBT_TAG)) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, that.getPersistentData().m_128469_(PERSISTED_NBT_TAG));
        }
    }

    /** teleportTo another (or the same) level. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != m_9236_()) level.m_8834_(this);
        m_7678_(x, y, z, yaw, pitch);
    }

    /** tick: the player's tick, then the open menu's broadcastChanges and, once it is no longer valid, its closing, between Forge's PlayerTickEvent START and END. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        f_36096_.m_38946_();
        if (!f_36096_.m_6875_(this)) m_6915_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
