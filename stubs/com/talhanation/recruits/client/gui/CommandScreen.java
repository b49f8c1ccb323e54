// Stand-in for the Recruits mod's command screen (the mod is not available here): an empty screen whose init others extend.
package com.talhanation.recruits.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class CommandScreen extends Screen {
    protected final Player player;

    public CommandScreen(Player player) {
        super(Component.m_237113_("Commands"));
        this.player = player;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }
}
