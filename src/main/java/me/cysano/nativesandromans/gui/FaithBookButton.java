package me.cysano.nativesandromans.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Text button with the book palette. Disabled buttons use the first texture row and a muted label. */
public class FaithBookButton extends Button {

    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "nativesandromans", "textures/gui_roman/faith/faith_book.png");

    public FaithBookButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        int state = !this.f_93623_ ? 0 : (this.m_198029_() ? 2 : 1);
        graphics.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(), 170, 256 + state * 20, this.f_93618_, this.f_93619_, 512, 512);
        // Left and right halves of the overlay row, so both ends stay intact at any width.
        graphics.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(), 170, 316, this.f_93618_ / 2, this.f_93619_, 512, 512);
        graphics.m_280163_(TEXTURE, this.m_252754_() + this.f_93618_ / 2, this.m_252907_(),
                370 - this.f_93618_ / 2, 316, this.f_93618_ / 2, this.f_93619_, 512, 512);
        int color = this.f_93623_ ? GuiColors.INK : GuiColors.DISABLED;
        GuiColors.centered(graphics, mc.f_91062_, this.m_6035_(),
                this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, color);
    }
}
