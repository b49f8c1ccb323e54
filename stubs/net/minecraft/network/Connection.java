// Stand-in for Minecraft's Connection (the game is not available here): an in-process link to its packet listener.
package net.minecraft.network;

public class Connection {
    private PacketListener listener;

    /** setListener. */
    public void m_129505_(PacketListener listener) {
        this.listener = listener;
    }

    /** getPacketListener: for a player's connection, its ServerGamePacketListenerImpl. */
    public PacketListener m_129538_() {
        return listener;
    }
}
