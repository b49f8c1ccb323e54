package me.cysano.nativesandromans.gui;

import static org.junit.jupiter.api.Assertions.fail;

import host.Runner;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.registry.ModEntities;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;

/**
 * The in-process client sitting at one test player: their screens open on it and its sends come from them.
 * Tests hand the client back to the host player afterwards.
 */
public final class AtTheClient {
    public static final Runner host = Runner.boot();

    private AtTheClient() {
    }

    /** Logs a player in at (x, 64, z) and makes the client play as them. */
    public static ServerPlayer join(String name, double x, double z) {
        ServerPlayer player = host.addPlayer(name, false);
        player.m_6021_(x, 64, z);
        sitAt(player);
        return player;
    }

    /** Makes the client play as this (logged-in) player, closing any screen first. */
    public static void sitAt(ServerPlayer player) {
        host.client().m_91152_(null);
        host.client().joinIntegrated(host.server(), host.client().f_91073_,
                new LocalPlayer(host.client().f_91073_, player.m_36316_()));
        host.tick(1);
    }

    /** The client back to the host player, with no screen open. */
    public static void leave() {
        sitAt(host.player());
    }

    public static Screen screen() {
        return host.client().f_91080_;
    }

    /** The open screen's widget whose label starts with {@code label}. */
    public static AbstractWidget widget(String label) {
        for (var child : screen().m_6702_()) {
            if (child instanceof AbstractWidget w && w.m_6035_().getString().startsWith(label)) return w;
        }
        return fail("no \"" + label + "\" on " + screen());
    }

    /** One frame of the open screen (drawing nothing), as the client draws before the player clicks. */
    public static void frame() {
        screen().m_88315_(new GuiGraphics(host.client(), null), 0, 0, 0.0F);
    }

    /** The y at which the open screen draws a line containing {@code text} at or right of {@code minX}, or -1. */
    public static int textY(String text, int minX) {
        int[] found = {-1};
        screen().m_88315_(new GuiGraphics(host.client(), null) {
            @Override
            public int m_280056_(Font font, String line, int x, int y, int color, boolean shadow) {
                if (found[0] < 0 && x >= minX && line.contains(text)) found[0] = y;
                return x;
            }
        }, 0, 0, 0.0F);
        return found[0];
    }

    /** A left click at (x, y) on the open screen, then a tick for what it sent. */
    public static void click(double x, double y) {
        frame();
        screen().m_6375_(x, y, 0);
        host.tick(1);
    }

    /** Clicks the widget whose label starts with {@code label} at its centre, as the mouse would. */
    public static void press(String label) {
        frame();
        AbstractWidget w = widget(label);
        click(w.m_252754_() + w.m_5711_() / 2.0, w.m_252907_() + w.m_93694_() / 2.0);
    }

    /**
     * A person of the nation with the given role standing two blocks from the player. Region bounds two blocks
     * round that spot keep its strolls within reach of the player's menus and packets.
     */
    public static NpcEntity npc(ServerPlayer near, String nation, NpcRole role) {
        ServerLevel level = near.m_284548_();
        NpcEntity npc = ModEntities.NPC.get().m_20615_(level);
        npc.setNationId(nation);
        npc.setRole(role);
        npc.setNpcName("Marcus");
        npc.m_6034_(near.m_20185_() + 2, near.m_20186_(), near.m_20189_());
        BlockPos spot = npc.m_20183_();
        npc.setRegionBounds(spot.m_123341_() - 2, spot.m_123343_() - 2, spot.m_123341_() + 2, spot.m_123343_() + 2);
        level.m_7967_(npc);
        return npc;
    }

    /** How many of the item the player carries. */
    public static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) n += player.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }

    /** Everything the player was told, one message a line. */
    public static String chat(ServerPlayer player) {
        return String.join("\n", player.receivedMessages().stream().map(c -> c.getString()).toList());
    }

    /** Right-clicks an entity with the empty main hand. */
    public static void talkTo(ServerPlayer player, NpcEntity npc) {
        npc.m_6096_(player, InteractionHand.MAIN_HAND);
        host.tick(1);
    }
}
