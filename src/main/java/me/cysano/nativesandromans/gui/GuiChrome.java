package me.cysano.nativesandromans.gui;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared parchment chrome: cheap overlays drawn over the book texture — tinted wash, inner frames,
 * fold shadow, rivets.
 */
public final class GuiChrome {

    private GuiChrome() {
    }

    /** Accent wash, panel frames, spine shadow and rivets for the opened-book layout. */
    public static void book(GuiGraphics g, int left, int top, int accent) {
        // Faint accent-tinted wash behind each page header.
        int wash = 0x18000000 | (accent & 0x00FFFFFF);
        g.m_280024_(left + 23, top + 19, left + 191, top + 45, wash, 0x00000000);
        g.m_280024_(left + 229, top + 19, left + 397, top + 45, wash, 0x00000000);
        // Inner panel frames.
        g.m_280509_(left + 25, top + 20, left + 27, top + 234, 0x163B2418);
        g.m_280509_(left + 393, top + 20, left + 395, top + 234, 0x163B2418);
        // Centre fold shadow.
        g.m_280509_(left + 207, top + 8, left + 213, top + 245, 0x0E000000);
        // Rivets at the header corners.
        for (int x : new int[]{left + 31, left + 183, left + 237, left + 389}) {
            g.m_280509_(x, top + 27, x + 2, top + 29, 0x99B08D2B);
        }
    }

    /** A framed panel with a gradient fill. */
    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        g.m_280509_(x - 4, y - 4, x + width + 4, y + height + 4, 0xFF1B100B);
        g.m_280024_(x - 3, y - 3, x + width + 3, y + height + 3, 0xFFB58A42, 0xFF5C351C);
        g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFF342015);
    }
}
