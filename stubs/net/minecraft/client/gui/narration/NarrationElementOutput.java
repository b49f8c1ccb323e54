// Stand-in for Minecraft's NarrationElementOutput (the game is not available here): collects narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component text);

    enum NarratedElementType { TITLE, POSITION, HINT, USAGE }
}
