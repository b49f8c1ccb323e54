package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Compact live slider for the local player's desired line depth. Dragging updates
 * the client preference immediately and sends the new value to the server when it changes.
 */
public final class LineRanksSlider extends AbstractSliderButton {
    private int lastSent;

    public LineRanksSlider(int x, int y, int width) {
        // Maps ranks 1..20 onto 0..1 as (r - 1) / 19. For example, 10 maps to about 0.474.
        super(x, y, width, 20, Component.m_237119_(),
            (ClientFormationPreferences.getLineRanks() - 1) / 19.0D);
        this.lastSent = ClientFormationPreferences.getLineRanks();
        m_5695_();
    }

    private int ranks() {
        // This is the inverse of the constructor's mapping, rounded to the nearest rank. The clamp
        // keeps the result within 1..20.
        return Mth.m_14045_(1 + (int) Math.round(this.f_93577_ * 19.0D), 1, 20);
    }

    @Override
    protected void m_5695_() {
        m_93666_(Component.m_237113_("Line ranks: " + ranks()));
    }

    @Override
    protected void m_5697_() {
        int ranks = ranks();
        ClientFormationPreferences.setLineRanks(ranks);
        // Sends only when the rank changes. lastSent starts at the stored preference, so opening
        // the slider sends nothing.
        if (ranks != this.lastSent) {
            this.lastSent = ranks;
            NpcNetworking.sendSetLineRanks(ranks);
        }
    }
}
