/*
 * Draws a 25 by 24 tab button from a sprite sheet with an item icon on top, and shows the same
 * text as a hover tooltip; TradeScreen uses it for the forge tab.
 */
package me.cysano.nativesandromans.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SmithyTabButton extends Button {
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans", "textures/gui_roman/npc/reforge.png");
    private final ItemStack icon;

    public SmithyTabButton(int x, int y, ItemStack icon, Component tooltip, OnPress press) {
        super(x, y, 25, 24, tooltip, press, SmithyTabButton.f_252438_);
        this.icon = icon;
        this.m_257544_(Tooltip.m_257550_(tooltip));
    }

    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Sprite rows sit 24 pixels apart in the 512 by 256 sheet, always at u 180: v 60 normally
        // and 84 while m_198029_ is true.
        int vOffset = 60;
        if (this.m_198029_()) {
            vOffset += 24;
        }

        int hOffset = 180;
        graphics.m_280163_(SmithyTabButton.TEXTURE, this.m_252754_(), this.m_252907_(), hOffset, vOffset, 25, 24, 512, 256);
        graphics.m_280480_(this.icon, this.m_252754_() + 5, this.m_252907_() + 4);
    }
}
