/*
 * Draws a menu button from a 512x512 sheet in three parts: a full-width background chosen by
 * state, then a left half and a right half taken from the two ends of a strip running from u=170
 * to u=370. With width 80 the right half is taken from u=330, so any width up to 200 keeps both
 * edges. The label is centred and greyed when the button is inactive.
 */
package me.cysano.nativesandromans.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RedBookButton extends Button {
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans",
            "textures/gui_roman/quest/red_book.png");

    public RedBookButton(int x, int y, int width, int height, Component message, Button.OnPress press) {
        super(x, y, width, height, message, press, Button.f_252438_);
    }

    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // State 0 is inactive, 1 is active, and 2 is active with m_198029_ true; each state's
        // background row is 20 pixels lower on the sheet.
        int state = !this.f_93623_ ? 0 : this.m_198029_() ? 2 : 1;
        graphics.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(), 170.0F, 256 + state * 20,
                this.f_93618_, this.f_93619_, 512, 512);
        graphics.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(), 170.0F, 316.0F, this.f_93618_ / 2,
                this.f_93619_, 512, 512);
        graphics.m_280163_(TEXTURE, this.m_252754_() + this.f_93618_ / 2, this.m_252907_(), 370 - this.f_93618_ / 2, 316.0F,
                this.f_93618_ / 2, this.f_93619_, 512, 512);
        // For a height of 20 the label starts 6 pixels down, centring 8-pixel text.
        GuiColors.centered(graphics, minecraft.f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2,
                this.m_252907_() + (this.f_93619_ - 8) / 2, this.f_93623_ ? GuiColors.INK : GuiColors.DISABLED);
    }
}
