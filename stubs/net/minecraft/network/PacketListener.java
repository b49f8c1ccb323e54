// Stand-in for Minecraft's PacketListener (the game is not available here): what handles a connection's packets.
package net.minecraft.network;

public interface PacketListener {
}
