// Stand-in for Minecraft's ServerBossEvent (the game is not available here): a boss bar and the players who see it.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** setVisible. */
    public void m_8321_(boolean visible) {
        this.visible = visible;
    }

    /** addPlayer. */
    public void m_6543_(ServerPlayer player) {
        players.add(player);
    }

    /** removePlayer. */
    public void m_6539_(ServerPlayer player) {
        players.remove(player);
    }

    /** removeAllPlayers. */
    public void m_7706_() {
        players.clear();
    }

    /** getPlayers. */
    public Collection<ServerPlayer> m_8324_() {
        return Collections.unmodifiableSet(players);
    }
}
