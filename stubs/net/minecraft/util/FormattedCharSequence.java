// Stand-in for Minecraft's FormattedCharSequence (the game is not available here): one line of styled text.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    /** The line's plain text (the stand-in's way for the font to read it). */
    String text();

    /** forward: the text in one style. */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return () -> text;
    }
}
