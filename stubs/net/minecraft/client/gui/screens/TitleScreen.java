// Stand-in for Minecraft's TitleScreen (the game is not available here): the vanilla main menu, as a plain screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
