/*
 * Holds the shared text palette used by the book screens and three overloads that centre text on a
 * given x. Each overload subtracts half the measured width of its String, Component or
 * FormattedCharSequence from the centre, then draws at the given y without shadow.
 */
package me.cysano.nativesandromans.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Shared ink palette and centered-text helpers for the book screens. */
public final class GuiColors {

    public static final int HEADING = 0x8F403B;   // section heads
    public static final int INK = 0xA65449;       // body text
    public static final int MUTED = 0xB9786C;     // secondary labels
    public static final int DISABLED = 0xB59A91;  // unaffordable / inert
    public static final int TRADE_INK = 0x80615E; // trade text
    public static final int DANGER = 0xB33F3F;    // warnings, destructive actions

    private GuiColors() {
    }

    public static void centered(GuiGraphics g, Font font, String s, int cx, int y, int color) {
        // Integer halving floors odd widths: a 51-pixel string centred at 100 starts at 75.
        g.m_280056_(font, s, cx - font.m_92895_(s) / 2, y, color, false);
    }

    public static void centered(GuiGraphics g, Font font, Component c, int cx, int y, int color) {
        g.m_280614_(font, c, cx - font.m_92852_(c) / 2, y, color, false);
    }

    public static void centered(GuiGraphics g, Font font, FormattedCharSequence s, int cx, int y, int color) {
        g.m_280649_(font, s, cx - font.m_92724_(s) / 2, y, color, false);
    }
}
