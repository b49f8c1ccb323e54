// Stand-in for Minecraft's GuiGraphics (the game is not available here): drawing calls are no-ops that return what the game would (text end positions).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /**
     * Both arguments are dropped; the game's GuiGraphics keeps them to draw and flush through.
     */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280246_(float r, float g, float b, float a) {
    }

    public void m_280588_(int x0, int y0, int x1, int y1) {
    }

    /**
     * No scissor stack is kept, so a disable without a matching enable passes silently here; the
     * game's GuiGraphics throws an IllegalStateException on that underflow.
     */
    public void m_280618_() {
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
    }

    public void m_280637_(int x, int y, int w, int h, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return x + font.m_92852_(text) + (shadow ? 1 : 0);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return x + font.m_92724_(text) + (shadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280056_(font, text, x - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.m_92923_(text, width)) {
            m_280649_(font, line, x, y, color, false);
            y += font.f_92710_;
        }
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh,
                          int texW, int texH) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
    }
}
