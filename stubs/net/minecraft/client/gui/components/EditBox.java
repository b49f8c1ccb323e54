// Stand-in for Minecraft's EditBox (the game is not available here): a text field with value, filter, responder, cursor typing and limits.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            if (responder != null) responder.accept(value);
        }
    }

    public void m_94153_(Predicate<String> filter) {
        this.filter = filter;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94202_(int color) {
    }

    public void m_94182_(boolean bordered) {
    }

    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    public boolean m_94213_() {
        return f_93624_;
    }

    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    public void m_94120_() {
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_() && editable;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Each typed character is appended to the end of the value; the game inserts it at the
        // cursor and replaces any selection.
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        m_94144_(value + codePoint);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Backspace drops the last character; the game deletes before the cursor, and its arrow,
        // home, end, select-all, copy and paste keys do nothing in this stub.
        if (keyCode == 259) {
            if (!value.isEmpty()) m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return keyCode != 256;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_93692_(true);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narrates the bare value; the game wraps it in an edit-box narration message.
        output.m_169146_(NarrationElementOutput.NarratedElementType.TITLE, Component.m_237113_(value));
    }
}
