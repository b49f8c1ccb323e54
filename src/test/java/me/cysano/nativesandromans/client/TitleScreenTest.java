/*
 * Checks on a booted client that opening the vanilla title screen yields the mod's
 * RomanTitleScreen, that each of its buttons leads to the expected screen, and that its release
 * line follows the calendar date. openTitle resets the screen before it sets a fresh TitleScreen,
 * so every click starts from a new title screen rather than from whatever the previous click
 * opened. close runs the same reset after each test. Both tests and both helpers share the one
 * host booted when the class loads.
 */
package me.cysano.nativesandromans.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import host.Runner;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraftforge.client.gui.ModListScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TitleScreenTest {
    static final Runner host = Runner.boot();

    static Screen openTitle() {
        Minecraft client = host.client();
        // The reset comes first, and the screen the client holds afterwards is returned. The tests
        // expect that screen to be the mod's replacement, not the TitleScreen passed in.
        client.m_91152_(null);
        client.m_91152_(new TitleScreen());
        return client.f_91080_;
    }

    /** Clicks the middle of the open screen's button with that label and returns the screen open afterwards. */
    static Screen click(String label) {
        Screen screen = openTitle();
        // Every child of the screen is cast to AbstractWidget, so a child of another type would
        // throw here. The first widget whose message text equals the label exactly is taken, and
        // orElseThrow fails the test when no widget carries that label.
        AbstractWidget button = screen.m_6702_().stream()
                .map(AbstractWidget.class::cast)
                .filter(w -> w.m_6035_().getString().equals(label))
                .findFirst().orElseThrow();
        // The click lands at the widget's centre, which is its position plus half its size on each
        // axis. For example, a button at x 100 that is 200 wide is clicked at x 200; the last
        // argument is mouse button 0.
        screen.m_6375_(button.m_252754_() + button.m_5711_() / 2.0, button.m_252907_() + button.m_93694_() / 2.0, 0);
        return host.client().f_91080_;
    }

    @AfterEach
    void close() {
        // Runs the same reset that openTitle begins with, so no screen from one test carries into
        // the next.
        host.client().m_91152_(null);
    }

    @Test
    void theTitleScreenIsReplacedAndItsButtonsOpenTheirScreens() {
        Screen title = assertInstanceOf(RomanTitleScreen.class, openTitle());
        // Esc does not leave it
        title.m_7933_(256, 0, 0);
        assertSame(title, host.client().f_91080_);

        // the stand-in ConnectScreen opens without connecting anywhere
        assertInstanceOf(ConnectScreen.class, click("Join Official Server"));
        assertInstanceOf(SelectWorldScreen.class, click("Singleplayer"));
        assertInstanceOf(JoinMultiplayerScreen.class, click("Multiplayer"));
        assertInstanceOf(OptionsScreen.class, click("Options"));
        assertInstanceOf(ModListScreen.class, click("Mods"));
        // Besides the screen type, the link screen must carry the configured invite address.
        assertEquals("https://community.example/invite", assertInstanceOf(ConfirmLinkScreen.class, click("Discord")).url());
        // Quit is expected to leave the replaced title screen open rather than close the client.
        assertInstanceOf(RomanTitleScreen.class, click("Quit"));
    }

    @Test
    void theReleaseLineChangesOnTheReleaseDate() {
        // Rendering into Drawn lets the test read back every string the screen drew from its texts
        // list.
        OverlaysTest.Drawn drawn = new OverlaysTest.Drawn();
        openTitle().m_88315_(drawn, 0, 0, 0.0F);
        // The expected line is computed for today in the Europe/Brussels zone, so this check holds
        // on either side of the release day.
        assertTrue(drawn.texts.contains(RomanTitleScreen.releaseAnnouncement(LocalDate.now(ZoneId.of("Europe/Brussels")))));
        assertTrue(drawn.texts.containsAll(java.util.List.of("Join Official Server", "Quit", "Join the Discord for more info.")));

        // The day before the release date gives the countdown line and the release day itself
        // gives the open line, so the switch falls exactly at the start of that day.
        assertEquals("ROTO: Rome releases July 20th, 2026", RomanTitleScreen.releaseAnnouncement(LocalDate.of(2026, 7, 19)));
        assertEquals("ROTO: Rome is now open!", RomanTitleScreen.releaseAnnouncement(LocalDate.of(2026, 7, 20)));
    }
}
