// Stand-in for Minecraft's CommandSource (the game is not available here): what a command's messages are sent to (a player, the server).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);

    default boolean m_6999_() {
        return true;
    }

    default boolean m_7028_() {
        return true;
    }

    default boolean m_6102_() {
        return true;
    }
}
