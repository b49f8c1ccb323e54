package me.cysano.nativesandromans.command;

import java.util.List;

import host.Runner;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** The shared host, players placed where issue 5's tests play (x near 5000), and what they were told. */
final class Staff {
    static final Runner host = Runner.boot();

    private Staff() {}

    /** Logs in a player at x, 64, z; an operator when op is set. */
    static ServerPlayer join(String name, boolean op, int x, int z) {
        ServerPlayer player = host.addPlayer(name, op);
        player.m_8999_(player.m_284548_(), x + 0.5, 64, z + 0.5, 0.0F, 0.0F);
        return player;
    }

    /** Runs the line as the player types it and returns what the player was told meanwhile, one message a line. */
    static String run(ServerPlayer player, String line) {
        int from = player.receivedMessages().size();
        host.run(player, line);
        return since(player, from);
    }

    /** Ticks the server n times and returns what the player was told meanwhile. */
    static String tick(ServerPlayer player, int n) {
        int from = player.receivedMessages().size();
        host.tick(n);
        return since(player, from);
    }

    static String since(ServerPlayer player, int from) {
        List<Component> messages = player.receivedMessages();
        StringBuilder out = new StringBuilder();
        synchronized (messages) {
            for (int i = from; i < messages.size(); i++) out.append(messages.get(i).getString()).append('\n');
        }
        return out.toString();
    }

    /** How many of the item the player carries. */
    static int count(ServerPlayer player, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == item) n += player.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }

    /** Turns the player's eyes to the centre of the block. */
    static void lookAt(ServerPlayer player, BlockPos pos) {
        double dx = pos.m_123341_() + 0.5 - player.m_20185_();
        double dy = pos.m_123342_() + 0.5 - player.m_146892_().f_82480_;
        double dz = pos.m_123343_() + 0.5 - player.m_20189_();
        player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
