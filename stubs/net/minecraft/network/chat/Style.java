// Stand-in for Minecraft's Style (the game is not available here): a text colour and formats.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final ChatFormatting color;
    private final Set<ChatFormatting> formats;

    private Style(ChatFormatting color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /** applyFormat: a colour replaces the colour, a format is added, RESET clears. */
    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return f_131099_;
        if (format.m_126664_()) return new Style(format, formats);
        Set<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(formats);
        next.add(format);
        return new Style(color, next);
    }

    /** applyTo: this style over a parent's, so unset parts come from the parent. */
    public Style m_131146_(Style parent) {
        Set<ChatFormatting> next = EnumSet.noneOf(ChatFormatting.class);
        next.addAll(parent.formats);
        next.addAll(formats);
        return new Style(color != null ? color : parent.color, next);
    }
}
