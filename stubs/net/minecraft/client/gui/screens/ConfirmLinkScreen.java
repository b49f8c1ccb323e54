// Stand-in for Minecraft's ConfirmLinkScreen (the game is not available here): asks before opening a link; opening it is a no-op.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    private final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        super(Component.m_237115_(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
        this.callback = callback;
        this.url = url;
    }

    public String url() {
        return url;
    }

    public static Button.OnPress m_274609_(String url, Screen lastScreen, boolean trusted) {
        return button -> {
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91152_(new ConfirmLinkScreen(confirmed -> minecraft.m_91152_(lastScreen), url, trusted));
        };
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("chat.link.open"), b -> callback.accept(true))
                .m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 100, 20).m_253136_());
        // Copy does not reach the clipboard in this stub; the game copies the link there before
        // answering false.
        m_142416_(Button.m_253074_(Component.m_237115_("chat.copy"), b -> callback.accept(false))
                .m_252987_(f_96543_ / 2 - 50, f_96544_ / 6 + 96, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> callback.accept(false))
                .m_252987_(f_96543_ / 2 + 55, f_96544_ / 6 + 96, 100, 20).m_253136_());
    }
}
