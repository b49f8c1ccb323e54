// Stand-in for Minecraft's ClientGamePacketListener (the game is not available here): the client's handler of play packets.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
