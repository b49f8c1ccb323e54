// Stand-in for Minecraft's Component (the game is not available here): chat text, literal or translated.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    /** literal. */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, new Object[0]);
    }

    /** The plain text: own contents (translated where a lang file has the key), then the siblings. */
    String getString();

    /** getStyle. */
    Style m_7383_();

    /** copy: a mutable deep copy. */
    MutableComponent m_6881_();

    /** getVisualOrderText: the text as one line for the font. */
    default FormattedCharSequence m_7532_() {
        return FormattedCharSequence.m_13714_(getString(), m_7383_());
    }
}
