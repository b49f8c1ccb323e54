/*
 * Draws a button from the 512x512 codex sheet. It picks a background row by state, then covers it
 * with a frame whose left and right halves come from the two ends of one strip, so both edges stay
 * visible at any width. The label is centred in ink, or in the disabled colour when the button is
 * inactive.
 */
package me.cysano.nativesandromans.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class NationBookButton extends Button {
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "nativesandromans", "textures/gui_roman/nations/nation_codex.png");

    public NationBookButton(int x, int y, int width, int height,
                            Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY,
                             float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Inactive is 0, hovered is 2 and normal is 1. The background row is v=256+state*20, so a
        // hovered button reads from v=296.
        int state = !this.f_93623_ ? 0 : this.m_198029_() ? 2 : 1;
        int y = this.m_252907_();
        g.m_280163_(TEXTURE, this.m_252754_(), y, 170, 256 + state * 20,
                this.f_93618_, this.f_93619_, 512, 512);
        int half = this.f_93618_ / 2;
        // The frame strip at v=316 runs from u=170 to u=370. With a width of 60, the left half
        // reads u 170 to 199 and the right half reads u 340 to 369.
        g.m_280163_(TEXTURE, this.m_252754_(), y, 170, 316, half,
                this.f_93619_, 512, 512);
        g.m_280163_(TEXTURE, this.m_252754_() + half, y, 370 - half, 316,
                half, this.f_93619_, 512, 512);
        GuiColors.centered(g, minecraft.f_91062_, this.m_6035_(),
                this.m_252754_() + this.f_93618_ / 2,
                y + (this.f_93619_ - 8) / 2,
                this.f_93623_ ? GuiColors.INK : GuiColors.DISABLED);
    }
}
